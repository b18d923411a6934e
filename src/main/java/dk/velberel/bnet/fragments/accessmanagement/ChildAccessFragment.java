/*
 * Lists the profile's children, marks whether each already has a role user, and opens a role
 * access form for the child that is tapped. getRealView sets up the topbar, the RecyclerView, the
 * two observers and the view model, in that order, because the view model step observes with an
 * observer that must already exist. On success, the existing role users for the profile id are
 * mapped to one list row per child. A tap stores the selected child in the view model and observes
 * that child's created roles. On success, the matching role, or a blank one, goes to
 * RoleAccessFormFragment through activityCallback.switchFragment.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.adapters.GenericAdapter;
import dk.velberel.bnet.adapters.UserItemHolder;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;
import dk.velberel.bnet.models.UserDescriptionModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChildAccessFragment extends BaseAccessManagementFragment implements OnUserItemClickListener {
    private View mMainView;
    private RecyclerView mRecycleView;
    /**
     * Each observer is built once in initObservers and then passed to each observe call.
     */
    private Observer<RequestResponseResource<List<RoleUserModel>>> mExistingRoleUserObserver, mChildCreatedUserRoleObserver;
    private UserAccessViewModel mUserAccessViewModel;

    private List<UserObjectModel> getChildRoleList(List<Child> childList, List<RoleUserModel> existingRoleUsers) {
        return parseToUserModel(childList, existingRoleUsers);
    }

    /**
     * Returns the first user whose object id equals the selected child's id and marks it as having
     * access. If the list is null or nothing matches, it returns a placeholder with the child's
     * id, empty strings, the current date, Gender.Unknown, the Child role and empty credentials.
     * It reads getSelectedChild, which onUserItemClick sets before the observation starts.
     */
    private RoleUserModel getSelectedChildRole(List<RoleUserModel> userList) {
        if(userList != null) {
            for (RoleUserModel user : userList) {
                if (user.getObjectId() == mUserAccessViewModel.getSelectedChild().id) {
                    user.setHasAccess(true);
                    return user;
                }
            }
        }
        return new RoleUserModel(mUserAccessViewModel.getSelectedChild().id, "", "", "", "", "", new Date(),
                Gender.Unknown, UserRoleType.Child.toString(), new RoleUserLoginCredentialsModel("", ""));
    }

    private void initAdapter(List<UserObjectModel> items) {
        GenericAdapter adapter = new GenericAdapter<UserObjectModel>(context, items) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_selection_item, parent, false);
                return new UserItemHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, UserObjectModel model, int pos) {
                UserItemHolder userHolder = (UserItemHolder) holder;
                userHolder.getDisplayName().setText(model.getName());
                // Each click passes the model bound at that moment, so a recycled holder reports
                // its current row.
                userHolder.getMainView().setOnClickListener(v -> onUserItemClick(model));
                userHolder.getProfilePicture().setInitials(GeneralUtils.getInitials(model.getName()));
                userHolder.getProfilePicture().setImageUrl(model.getProfileImageUrl(), VolleySingleton.getInstance().getImageLoader());
                userHolder.getDescription().setText(model.getDescription().getDescriptionText());
                // getColor expects a color resource id, which is what UserDescriptionModel is
                // given in parseToUserModel.
                userHolder.getDescription().setTextColor(context.getResources().getColor(model.getDescription().getColorResource()));
            }
        };

        // Each successful emission builds a new adapter and replaces the previous one rather than
        // updating it.
        mRecycleView.setAdapter(adapter);
    }

    private void initObservers() {
        mChildCreatedUserRoleObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> userList) {
                // Progress is hidden first, so a null value or any status other than LOADING ends
                // the spinner. LOADING turns it back on below.
                activityCallback.setProgressVisibility(false);
                if (userList != null) {
                    switch (userList.getStatus()) {
                        case SUCCESS:
                            // The form receives the role chosen by getSelectedChildRole, the
                            // selected child and the CHILD_ACCESS mode.
                            RoleAccessFormFragment fragment = RoleAccessFormFragment.newInstance(getSelectedChildRole(userList.getData()), mUserAccessViewModel.getSelectedChild(), RoleAccessManagementType.CHILD_ACCESS);
                            activityCallback.switchFragment(fragment);
                            break;
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(userList.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };

        mExistingRoleUserObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> userList) {
                activityCallback.setProgressVisibility(false);
                if (userList != null) {
                    switch (userList.getStatus()) {
                        case SUCCESS:
                            // The profile's child list is read when the data arrives, not when the
                            // observer is built.
                            initAdapter(getChildRoleList(Profile.getInstance().childList, userList.getData()));
                            break;
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(userList.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };
    }

    private void initTopbar() {
        MenuTopbar topbar = mMainView.findViewById(R.id.topbar_fragment_user_management);
        topbar.setTitle(getString(R.string.more_menu_child_access_management));
    }

    private void initViewModels() {
        // The view model is scoped to this fragment, and init runs each time the view is created.
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();
        // getViewLifecycleOwner ends the observation when the fragment's view is destroyed.
        // mExistingRoleUserObserver must already be built, which is why initObservers runs before
        // initViewModels.
        mUserAccessViewModel.getExistingRoleUsers(Profile.getInstance().id).observe(getViewLifecycleOwner(), mExistingRoleUserObserver);
    }

    private void initViews() {
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_user_management);
        // context is the field inherited from the base class, also used by the adapter and the
        // error helper.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(linearLayoutManager);
    }

    public static ChildAccessFragment newInstance() {
        ChildAccessFragment fragment = new ChildAccessFragment();
        fragment.init();
        return fragment;
    }

    /**
     * This method iterates through a list of children and maps each child to a user model.
     * Note that the existing role user list is non-mappable and simply used to identify if access exists for the given child id.
     *
     * @param childList A list of children.
     * @param existingRoleUsers A list of existing role users
     * @return A list of userModel mapped from the childList.
     */
    private List<UserObjectModel> parseToUserModel(List<Child> childList, List<RoleUserModel> existingRoleUsers) {
        // Both lists must be non-null, and children keep their order. Every child starts as "no
        // access" and switches to "has access" when any existing user has the same object id. For
        // example, with children 3 and 5 and existing users [5], child 3 reads no access and child
        // 5 reads has access.
        List<UserObjectModel> userList = new ArrayList<>();
        for (Child child : childList) {
            UserObjectModel userModel = new UserObjectModel<>(child.id, child.name, child.profileImageUrl);
            // This replaces the image URL given to the constructor with the value returned by the
            // child's getter.
            userModel.setProfileImageUrl(child.getProfileImageUrl());
            // The model is added before its description is set. Later setDescription calls change
            // this same object, so the list entry shows the final description.
            userList.add(userModel);
            userModel.setDescription(new UserDescriptionModel(getString(R.string.more_menu_child_access_management_no_access), R.color.grayed_out_text));
            for(RoleUserModel existingUser : existingRoleUsers) {
                if(child.id == existingUser.getObjectId()) {
                    // Without a break the loop continues, so duplicate matches just set the same
                    // description again.
                    userModel.setDescription(new UserDescriptionModel(getString(R.string.more_menu_child_access_management_has_access), R.color.grayed_out_text));
                }
            }
        }
        return userList;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be inflated before the init steps, because each of them looks up views
        // through mMainView.
        mMainView = inflater.inflate(R.layout.fragment_user_management, container, false);
        initTopbar();
        initViews();
        initObservers();
        initViewModels();
        return mMainView;
    }

    private void init() {
    }

    @Override
    public void normalResume() { }

    @Override
    public void onUserItemClick(UserObjectModel user) {
        // The selected child is stored before observing, because the success handler reads it
        // through getSelectedChildRole and newInstance.
        mUserAccessViewModel.setSelectedChild(Profile.getInstance().getChildById(user.getUserObjectId()));
        mUserAccessViewModel.getChildCreatedUserRoles(user.getUserObjectId()).observe(getViewLifecycleOwner(), mChildCreatedUserRoleObserver);
    }
}
