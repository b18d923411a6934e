/*
 * Shows the roles tied to one child of the logged-in profile in a swipeable list and lets the user
 * add or remove role access. The child's id travels in the arguments; when the view is built the
 * view model loads the child's created roles, and the first result builds the adapter and swipe
 * helper. Removing a row, by swipe or by the action sheet on a row click, goes through a
 * confirmation dialog whose buttons reach onDeleteAccepted or onDeleteDenied through
 * DeleteDialogClickListener. The add button asks for suggested roles and either opens a picker or
 * goes straight to RoleAccessFormFragment; picking a suggested role calls attachUserRoleToChild
 * and, on success, reloads the list. Network results arrive through UserRoleAccessObserver
 * instances, which route by a type code to the static result handlers at the end, each of which
 * also drives the progress indicator.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.adapters.GenericSwipeableAdapter;
import dk.velberel.bnet.adapters.UserItemHolder;
import dk.velberel.bnet.area.genericform.fragments.ItemClickRouter;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.fragments.settings.listeners.OnRoleItemClickListener;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.GenericSimpleItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class UserRoleAccessListFragment extends BaseFragment implements OnRoleItemClickListener, View.OnClickListener {

    /**
     * Each observer is a UserRoleAccessObserver whose type code, set in initObservers, picks the
     * static handler it forwards to; they must exist before any LiveData is observed.
     */
    private Observer<RequestResponseResource<List<RoleUserModel>>> mRoleUserCreatedObserver;
    private Observer<RequestResponseResource<List<RoleUserModel>>> mRoleUserAttachedToChildObserver;
    private Observer<RequestResponseResource<List<BasicRoleUserModel>>> mChildSuggestedUserRolesObserver;
    private Observer<RequestResponseResource<String>> mRoleUserAttachedObserver;
    private Observer<RequestResponseResource<String>> mEndUserRoleObserver;

    private View mMainView;
    private RecyclerView mRecycleView;
    /**
     * Works on its own copy of the view model's role list; clearUserRole writes that copy back so
     * setEmptyStatus, which reads the view model, sees the removal.
     */
    private GenericSwipeableAdapter<RoleUserModel> mAdapter;
    private UserAccessViewModel mUserAccessViewModel;

    /**
     * Keeps the child's id in the arguments, so a fragment the system recreates finds the child
     * again on the profile.
     */
    private void init(Child child) {
        Bundle args = new Bundle();
        args.putInt("childId", child.id);
        setArguments(args);
    }

    /**
     * Resolved from the profile in initViewModel and used for every later reload and for the role
     * access form.
     */
    private Child mSelectedChild;

    /**
     * The child must be non-null; its id is kept in the arguments, and initViewModel looks the
     * child up by it as soon as the view is created.
     */
    public static Fragment newInstance(Child child) {
        UserRoleAccessListFragment userRoleAccessListFragment = new UserRoleAccessListFragment();
        userRoleAccessListFragment.init(child);
        return userRoleAccessListFragment;
    }

    @Override
    public View getRealView(LayoutInflater inflater,
                            ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_user_management_role_list, container, false);
        initToolbar();
        // initObservers has to run before initViewModel, which observes mRoleUserCreatedObserver
        // straight away; initViews sets mRecycleView, which initAdapter needs when the first roles
        // result is handled.
        initObservers();
        initViewModel();
        initViews();
        return mMainView;
    }

    private void initToolbar() {
        MenuTopbar topbar = mMainView.findViewById(R.id.toolbar_fragment_user_management);
        // The toolbar's add button reuses onClick with a null view, which works because onClick
        // never reads its argument.
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                onClick(null);
            }
        }, MenuTopbar.MenuButtonType.ADD);
    }

    /**
     * Called from onInitialRolesLoaded after initAdapter, because the callback is built from
     * mAdapter and would otherwise receive null.
     */
    private void initTouchHelper() {
        //attach our helper to the onSwipe
        GenericSimpleItemTouchHelperCallback helperCallback = new GenericSimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(helperCallback);
        itemTouchHelper.attachToRecyclerView(mRecycleView);
    }

    private void initAdapter() {
        // Copies the view model's list into a LinkedList, so rows the adapter removes leave the
        // view model's list alone until clearUserRole stores the copy back.
        LinkedList<RoleUserModel> items = new LinkedList<>(mUserAccessViewModel.getChildAssociatedRoles());
        mAdapter = new GenericSwipeableAdapter<RoleUserModel>(context, items) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // No drag directions, and swiping only toward the start edge.
                return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                UserItemHolder holder = ((UserItemHolder) viewHolder);
                // Only swipes are drawn: the row slides by dX and the background behind it is
                // sized to the uncovered width, for example dX of -120 gives a 120 px wide
                // background pinned to the parent's end edge.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    holder.getMainContainer().setTranslationX(dX);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (Math.abs(dX)), holder.getMainContainer().getHeight());
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    holder.getNegativeBackground().setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onItemClear(RecyclerView.ViewHolder holder) {
                ((UserItemHolder) holder).onItemClear();
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position, int direction) {
                // A swipe doesn't remove the row by itself; the dialog decides, and a denial
                // rebinds the row through onDeleteDenied.
                buildRoleUserDeleteDialog(position);
            }

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType) {
                View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_selection_item, parent, false);
                return new UserItemHolder(vh);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder vh, final RoleUserModel model, int position) {
                UserItemHolder userItemHolder = (UserItemHolder) vh;
                userItemHolder.getDisplayName().setText(model.getDisplayName());
                // The listener keeps the position given at bind time, which onRoleItemClick passes
                // on to the delete dialog.
                userItemHolder.getMainView().setOnClickListener(v -> onRoleItemClick(model, position));
                userItemHolder.getProfilePicture().setInitials(GeneralUtils.getInitials(model.getDisplayName()));
                userItemHolder.setArrowVisibility(false);
            }
        };
        mRecycleView.setAdapter(mAdapter);
    }

    private void initObservers() {
        // The codes 0 to 4 must match the switch in UserRoleAccessObserver.onChanged; 4 falls to
        // its default branch.
        mChildSuggestedUserRolesObserver = new UserRoleAccessObserver(this, 0);
        mEndUserRoleObserver = new UserRoleAccessObserver(this, 1);
        mRoleUserCreatedObserver = new UserRoleAccessObserver(this, 2);
        mRoleUserAttachedToChildObserver = new UserRoleAccessObserver(this, 3);
        mRoleUserAttachedObserver = new UserRoleAccessObserver(this, 4);
    }

    private void initViewModel() {
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();
        // Bundle.getInt gives 0 when childId is absent, so the lookup depends on the arguments set
        // in init.
        mSelectedChild = Profile.getInstance().getChildById(getArguments().getInt("childId"));
        mUserAccessViewModel.setSelectedChild(mSelectedChild);
        // These results go to onInitialRolesLoaded, which builds the adapter; later reloads use a
        // different observer so the adapter is only updated.
        mUserAccessViewModel.getChildCreatedUserRoles(
                mSelectedChild.id)
                .observe(getViewLifecycleOwner(), mRoleUserCreatedObserver);
    }

    @Override
    public void normalResume() {
    }

    private void initViews() {
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_user_management);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onClick(View v) {
        // v is not read; the suggested roles for the profile and the child set on the view model
        // go to onSuggestedRolesResult.
        mUserAccessViewModel.getSuggestedUserRoles(
                Profile.getInstance().id,
                mUserAccessViewModel.getSelectedChild().id)
                .observe(getViewLifecycleOwner(), mChildSuggestedUserRolesObserver);
    }

    @Override
    public void onRoleItemClick(RoleUserModel selectedRole, int itemPosition) {
        CustomMultipleChoiceDialog builderSingle = new CustomMultipleChoiceDialog(context);
        ArrayList<DialogItemModel> dialogItemModels = new ArrayList<>();

        DialogItemModel item = new DialogItemModel();
        item.setName(getString(R.string.more_menu_user_administration_action_sheet_role_actions_remove_access));
        item.setColorResource(context.getResources().getColor(R.color.closedRed));
        // The identifier is the localized name, which the click listener compares against the same
        // string resource.
        item.setIdentifier(item.getName());
        dialogItemModels.add(item);
        builderSingle.init(dialogItemModels, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        builderSingle.setListViewListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                DialogItemModel selectedItem = (DialogItemModel) parent.getItemAtPosition(which);
                if (selectedItem.getIdentifier().equals(getString(R.string.more_menu_user_administration_action_sheet_role_actions_remove_access))) {
                    buildRoleUserDeleteDialog(itemPosition);
                }
                // The sheet is dismissed whatever entry was tapped.
                builderSingle.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * The list starts with an add-new entry whose identifier is "0", followed by one entry per
     * suggested role identified by its object id, so dialog position i maps to items position i -
     * 1.
     */
    private void buildMultipleChoiceRoleDialog(final List<BasicRoleUserModel> items) {
        final CustomMultipleChoiceDialog builderSingle = new CustomMultipleChoiceDialog(context);
        ArrayList<DialogItemModel> dialogItemModels = new ArrayList<>();

        DialogItemModel item = new DialogItemModel();
        item.setColorResource(context.getResources().getColor(R.color.azure_blue));
        item.setIdentifier(String.valueOf(0));
        item.setName(getString(R.string.more_menu_user_administration_action_sheet_add_new));
        dialogItemModels.add(item);

        for (BasicRoleUserModel basicRoleUserModel : items) {
            DialogItemModel itemModel = new DialogItemModel();
            itemModel.setColorResource(context.getResources().getColor(R.color.azure_blue));
            itemModel.setName(basicRoleUserModel.getDisplayName());
            itemModel.setIdentifier(String.valueOf(basicRoleUserModel.getObjectId()));
            dialogItemModels.add(itemModel);
        }
        builderSingle.init(dialogItemModels, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        builderSingle.setListViewListener(new ItemClickRouter(this, items, builderSingle, 1));
        builderSingle.show();
    }

    /**
     * Identifier "0" marks the add-new entry and opens the role access form; any other pick is
     * looked up in items at which - 1, for example tapping the third row (which 2) uses items[1],
     * and its object id and role type go to attachUserRoleToChild, whose result reaches
     * onRoleAttachedToChildResult.
     */
    public static void onRoleChoiceSelected(UserRoleAccessListFragment frag, List items, CustomMultipleChoiceDialog dialog, AdapterView parent, View view, int which, long id) {
        DialogItemModel selectedItem = (DialogItemModel) parent.getItemAtPosition(which);
        if (selectedItem.getIdentifier().equals("0")) {
            frag.switchToRoleAccessFormFragment();
        } else {
            BasicRoleUserModel basicRoleUserModel = (BasicRoleUserModel) items.get(which - 1);
            String userRoleType = basicRoleUserModel.getUserRoleyType();
            frag.mUserAccessViewModel
                    .attachUserRoleToChild(Profile.getInstance().id, Integer.parseInt(selectedItem.getIdentifier()), userRoleType)
                    .observe(frag.getViewLifecycleOwner(), frag.mRoleUserAttachedObserver);
        }

        // The picker closes on both branches.
        dialog.dismiss();
    }

    private void switchToRoleAccessFormFragment() {
        // The form gets a new RoleUserModel with id 0, empty strings and credentials, the current
        // date, unknown gender and the Child role type, together with the selected child.
        RoleUserModel roleUserModel = new RoleUserModel(0L, "",
                "", "", "", "", new Date(), Gender.Unknown, UserRoleType.Child.toString(), new RoleUserLoginCredentialsModel("", "")); // fake role

        Fragment f = RoleAccessFormFragment.newInstance(roleUserModel, mSelectedChild, RoleAccessManagementType.USER_ROLE_ACCESS);
        activityCallback.switchFragment(f);
    }

    private void setEmptyStatus() {
        ImageView emptyView = mMainView.findViewById(R.id.imageview_presentation_empty);
        // Reads the view model's list rather than the adapter's, so callers must update the view
        // model first.
        if (mUserAccessViewModel.getChildAssociatedRoles().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The item is read before removeItem, since afterwards position would point at the next row;
     * the row leaves the list right away while the end request runs, and the view model then gets
     * the adapter's remaining items so setEmptyStatus counts them.
     */
    private void clearUserRole(GenericSwipeableAdapter<RoleUserModel> adapter, int position) {
        mUserAccessViewModel.endUserRole(adapter.getItem(position)).observe(getViewLifecycleOwner(), mEndUserRoleObserver);
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        mUserAccessViewModel.setChildAssociatedRoles(adapter.getItems());
        setEmptyStatus();
    }

    public static void onDeleteDenied(UserRoleAccessListFragment frag, int position, DialogInterface dialog, int which) {
        // Rebinding the swiped row brings it back into view, as nothing was removed.
        frag.mAdapter.notifyItemChanged(position);
    }

    public static void onDeleteAccepted(UserRoleAccessListFragment frag, int position, DialogInterface dialog, int which) {
        frag.clearUserRole(frag.mAdapter, position);
    }

    /**
     * Both buttons carry the same row position; type 0 on the positive button leads to
     * onDeleteAccepted and type 1 on the negative one to onDeleteDenied.
     */
    public void buildRoleUserDeleteDialog(final int position) {
        final String dialogTitle = getString(R.string.more_menu_user_administration_close_user_access);
        final String dialogDescription = context.getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_user_access);
        final String dialogOk = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_accept);
        final String dialogDeny = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_deny);
        AlertDialog.Builder builder = new CustomMessageDialog(context, dialogTitle, dialogDescription);
        builder.setPositiveButton(dialogOk, new DeleteDialogClickListener(this, position, 0));
        builder.setNegativeButton(dialogDeny, new DeleteDialogClickListener(this, position, 1));
        builder.show();

    }

    private void updateAdapter() {
        // Used after a reload; the adapter must already exist from onInitialRolesLoaded.
        mAdapter.updateData(mUserAccessViewModel.getChildAssociatedRoles());
        setEmptyStatus();
    }

    public static void onSuggestedRolesResult(UserRoleAccessListFragment frag, RequestResponseResource<List<BasicRoleUserModel>> suggestedRolesResponse) {
        // Each handler hides the progress indicator first and shows it again only for LOADING, so
        // every new value resets it; a null value just leaves it hidden.
        frag.activityCallback.setProgressVisibility(false);
        if (suggestedRolesResponse != null) {
            switch (suggestedRolesResponse.getStatus()) {
                case SUCCESS:
                    if (suggestedRolesResponse.getData() != null) {
                        List<BasicRoleUserModel> filteredBasicUserRoles = frag.mUserAccessViewModel.getBasicFilteredUserRoleData(suggestedRolesResponse.getData());
                        // With no suggested roles left after filtering, or no data at all, the
                        // user goes straight to the role access form instead of the picker.
                        if (filteredBasicUserRoles.size() == 0) {
                            frag.switchToRoleAccessFormFragment();
                        } else {
                            frag.buildMultipleChoiceRoleDialog(filteredBasicUserRoles);
                        }
                    } else {
                        frag.switchToRoleAccessFormFragment();
                    }
                    break;
                case LOADING:
                    frag.activityCallback.setProgressVisibility(true);
                    break;
                case ERROR:
                    UserAccessErrorHelper.handleErrorMessages(suggestedRolesResponse.getStatusCode(), frag.context);
                    break;
            }
        }
    }

    /**
     * The row was already removed in clearUserRole, so SUCCESS needs no work; ERROR only shows a
     * message for the status code and doesn't put the row back.
     */
    public static void onEndUserRoleResult(UserRoleAccessListFragment frag, RequestResponseResource<String> response) {
        frag.activityCallback.setProgressVisibility(false);
        if (response != null) {
            switch (response.getStatus()) {
                case LOADING:
                    frag.activityCallback.setProgressVisibility(true);
                    break;
                case ERROR:
                    UserAccessErrorHelper.handleErrorMessages(response.getStatusCode(), frag.context);
                    break;
                case SUCCESS:
                    break;
            }
        }
    }

    public static void onRoleAttachedToChildResult(UserRoleAccessListFragment frag, RequestResponseResource<String> response) {

        frag.activityCallback.setProgressVisibility(false);
        if (response != null) {
            switch (response.getStatus()) {
                case LOADING:
                    frag.activityCallback.setProgressVisibility(true);
                    break;
                case ERROR:
                    break;
                // Success reloads the child's roles through the type-3 observer, which routes to
                // onRolesUpdated and refreshes the existing adapter rather than building a new
                // one.
                case SUCCESS:
                    frag.mUserAccessViewModel.getChildCreatedUserRoles(
                            frag.mSelectedChild.id)
                            .observe(frag.getViewLifecycleOwner(), frag.mRoleUserAttachedToChildObserver);
                    break;
            }
        }
    }

    public static void onInitialRolesLoaded(UserRoleAccessListFragment frag, RequestResponseResource<List<RoleUserModel>> val) {
        frag.activityCallback.setProgressVisibility(false);
        if (val != null) {
            switch (val.getStatus()) {
                case LOADING:
                    frag.activityCallback.setProgressVisibility(true);
                    break;
                case SUCCESS:
                    // requireNonNull throws if a SUCCESS value carries no data. The order matters:
                    // initAdapter and setEmptyStatus both read the list just stored on the view
                    // model, and initTouchHelper needs the adapter just made.
                    List<RoleUserModel> filteredUsersData = frag.mUserAccessViewModel.getFilteredUserRoleData(Objects.requireNonNull(val.getData()));
                    frag.mUserAccessViewModel.setChildAssociatedRoles(filteredUsersData);
                    frag.initAdapter();
                    frag.setEmptyStatus();
                    frag.initTouchHelper();
                    break;
                case ERROR:
                    UserAccessErrorHelper.handleErrorMessages(val.getStatusCode(), frag.context);
                    break;
            }
        }
    }

    /**
     * Does the same work as onInitialRolesLoaded on SUCCESS, but keeps the existing adapter and
     * swipe helper and only swaps the adapter's data.
     */
    public static void onRolesUpdated(UserRoleAccessListFragment frag, RequestResponseResource<List<RoleUserModel>> val) {
        frag.activityCallback.setProgressVisibility(false);
        if (val != null) {
            switch (val.getStatus()) {
                case LOADING:
                    frag.activityCallback.setProgressVisibility(true);
                    break;
                case SUCCESS:
                    List<RoleUserModel> filteredUsersData = frag.mUserAccessViewModel.getFilteredUserRoleData(Objects.requireNonNull(val.getData()));
                    frag.mUserAccessViewModel.setChildAssociatedRoles(filteredUsersData);
                    frag.updateAdapter();
                    break;
                case ERROR:
                    UserAccessErrorHelper.handleErrorMessages(val.getStatusCode(), frag.context);
                    break;
            }
        }
    }
}
