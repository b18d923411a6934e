/*
 * Shows a list of children for the user to pick one, reusing ChildListFragment's list and
 * reporting the tapped child to a callback given at creation. newInstance stores the callback, the
 * title and the children before the view exists. onViewCreated later puts the title in the top
 * bar. A tap maps the list entry back to a Child through the Profile singleton.
 */
package dk.velberel.bnet.reuseable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.fragments.ChildListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChildPickerListFragment extends ChildListFragment {
    private OnChildPicked onPicked;
    private String title;

    /**
     * Left empty, replacing the inherited resume behavior.
     */
    @Override
    public void normalResume() {

    }

    public interface OnChildPicked {
        void onChildPicked(Child child);
    }

    /**
     * Called only from newInstance, right after construction.
     */
    private void init(OnChildPicked picked, String titleText, List<Child> children) {
        this.onPicked = picked;
        this.title = titleText;
        super.setChildrenToBePicked(children);
    }

    public static ChildPickerListFragment newInstance(OnChildPicked picked, String title, List<Child> children) {
        ChildPickerListFragment f = new ChildPickerListFragment();
        f.init(picked, title, children);
        return f;
    }

    @Override
    public Child getChildIfOnlyOne() {
        return super.getChildIfOnlyOne();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onUserItemClick(UserObjectModel child) {
        // The list holds UserObjectModel entries, so the Child is looked up by its id in the
        // Profile singleton.
        Child profileChild = Profile.getInstance().getChildById(child.getUserObjectId());
        // With no callback, the tap is ignored.
        if (onPicked != null) {
            onPicked.onChildPicked(profileChild);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTopbar(title, false, false);
    }

    @Override
    public void setupTopbar(@NotNull String title, boolean registerLeftClick, boolean showOK) {
        mTopBar.setTitle(title);
    }
}
