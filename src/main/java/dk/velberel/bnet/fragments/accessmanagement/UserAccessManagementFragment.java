/*
 * Shows the child list inherited from ChildListFragment and, when the user picks a child, opens
 * the role access list for that child. The view model is set up in onCreateView before the parent
 * builds the view. A click looks up the Child in the Profile singleton by the item's id, stores it
 * in the view model and switches to UserRoleAccessListFragment with the child read back from the
 * view model.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.ChildListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UserAccessManagementFragment extends ChildListFragment {
    private Observer<RequestResponseResource<List<RoleUserModel>>> mChildCreatedUserRoleObserver;
    private UserAccessViewModel mUserAccessViewModel;

    private void initViewModels() {
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();
    }

    public static UserAccessManagementFragment newInstance() {
        return new UserAccessManagementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is created before super.onCreateView builds the view.
        initViewModels();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onUserItemClick(UserObjectModel uom) {
        Profile profile = Profile.getInstance();
        // The list item's id is used as the child id, so the item must come from the profile's
        // children.
        Child foundChild = profile.getChildById(uom.getUserObjectId());
        mUserAccessViewModel.setSelectedChild(foundChild);

        // The child is read back from the view model, so the new fragment gets the child stored
        // just before.
        Fragment childAccessListFragment = UserRoleAccessListFragment.newInstance(mUserAccessViewModel.getSelectedChild());
        activityCallback.switchFragment(childAccessListFragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back and right button flags are passed, but the override below ignores them.
        setupTopbar(getString(R.string.more_menu_user_administration), false, false);
    }

    @Override
    public void setupTopbar(@NotNull String title, boolean backButton, boolean rightButton) {
        // Only sets the title; backButton and rightButton have no effect.
        mTopBar.setTitle(title);
    }
}
