/*
 * Base for fragments whose content depends on a logged-in profile. onCreateView asks the subclass
 * for its view through getRealView only when the Profile singleton has a nonzero id, and otherwise
 * returns no view. onAttach keeps the host activity and, when it implements
 * ActivityCallbackListener, the same object as the callback. onResume forwards to normalResume
 * only if the profile id is nonzero and the real view was built.
 */
package dk.velberel.bnet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dk.velberel.bnet.activities.ActivityCallbackListener;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

import org.jetbrains.annotations.NotNull;

abstract public class BaseFragment extends Fragment {
    public MenuTopbar topbar;
    public FragmentActivity context;
    public ActivityCallbackListener activityCallback;

    /**
     * Set in onCreateView; lets onResume skip normalResume when no view was created, even if a
     * profile has loaded since then.
     */
    private boolean hasGottenRealView;

    @Override
    public void onAttach(Context context) {
        // Casting to FragmentActivity throws ClassCastException for any other kind of host.
        this.context = (FragmentActivity)context;
        super.onAttach(context);
        if (context instanceof ActivityCallbackListener) {
            activityCallback = (ActivityCallbackListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (Profile.getInstance().id != 0) {
            hasGottenRealView = true;
            return getRealView(inflater, container, savedInstanceState);
        } else {
            hasGottenRealView = false;
            return null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (Profile.getInstance().id != 0 && hasGottenRealView) {
            normalResume();
        }
    }

    abstract public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate);

    abstract public void normalResume();

    /**
     * Uses the public topbar field, which this class never assigns, so a subclass must set it
     * before calling this.
     */
    public void setupTopbar(@NotNull String title,boolean dropShadow,boolean arrowBack){
        topbar.setTitle(title);
        topbar.setRightVisibility(dropShadow);
        topbar.setLeftVisibility(arrowBack);
    }
}
