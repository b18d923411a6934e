/*
 * Builds and runs a form that either gives a child login access (username, password, email, phone,
 * plus a button to close existing access) or creates a user role (first and last name, role,
 * birthday, gender, email, phone), depending on the access type passed to newInstance. The
 * arguments are stored in a Bundle and read back in initViewModels, which hands them to
 * UserRoleFormViewModel. Text watchers, spinner listeners and the date picker push each edit into
 * that view model, and the top bar accept button asks it to validate and build the request.
 * Results of creating a role, ending access and loading the available roles arrive as
 * RequestResponseResource values and drive the progress indicator, toasts, error messages and the
 * return to the previous fragment.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MultiDialogClickListener;
import dk.velberel.bnet.activities.TargetedDialogClickListener;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomFormTextInputView;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.viewmodels.usermanagement.UserRoleFormViewModel;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener for the close access button and the birthday view, and as the
 * date listener for the birthday picker.
 */
public class RoleAccessFormFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Chooses which form getRealView builds and whether the available roles are loaded.
     */
    private RoleAccessManagementType mAccessType;
    private Button mBtnCloseUserAccess;
    /**
     * All three observers are created in initObservers and must exist before initViewModels or any
     * request attaches them.
     */
    private Observer<RequestResponseResource<String>> mCloseUserAccessObserver;

    private RoleUserModel mData;
    private CustomFormTextInputView mEmailView;

    private CustomFormTextInputView mFirstNameView;
    private CustomFormTextInputView mLastNameView;

    private LinearLayout mLayoutFormContainer;

    private View mMainView;
    private CustomFormTextInputView mPasswordView;
    private CustomFormTextInputView mPhoneView;
    /**
     * Exists only in the user role form, but onDateSet writes to it, so the date picker must only
     * be opened from this view.
     */
    private CustomFormSelectableTextHintView mSelectBirthday;
    private CustomFormSpinnerView mSelectGender;
    private CustomFormSpinnerView mSelectRole;
    /**
     * Resolved again from the Profile singleton by the child id stored in the arguments, not taken
     * from the Bundle itself.
     */
    private Child mSelectedChild;

    private Observer<RequestResponseResource<String>> mUserRoleCreateObserver;

    private Observer<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> mUserRoleTypeObserver;
    private CustomFormTextInputView mUsernameView;
    private UserRoleFormViewModel mViewModel;

    private MenuTopbar topbar;

    /**
     * Use this factory instead of the constructor. init() writes the arguments to a Bundle, so a
     * fragment the system recreates gets them back in initViewModels.
     */
    public static RoleAccessFormFragment newInstance(final RoleUserModel data, final Child selectedChild, final RoleAccessManagementType accessType) {
        RoleAccessFormFragment fragment = new RoleAccessFormFragment();
        fragment.init(data, selectedChild, accessType);
        return fragment;
    }

    /**
     * Closes the dialog and does nothing else; which button was pressed is ignored.
     */
    private static void dismissAccessDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sets up the child access form fields
     */
    private void buildChildAccessForm() {
        // Each field gets a resource id before it is added, because GenericTextWatcher picks the
        // view model setter by that id, and a field with any other id has its edits dropped.
        mUsernameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_username));
        mUsernameView.setId(R.id.customformitem_user_management_form_username);
        mUsernameView.setInputWatcher(new GenericTextWatcher(mUsernameView));
        mLayoutFormContainer.addView(mUsernameView);

        mPasswordView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setId(R.id.customformitem_user_management_form_password);
        mPasswordView.setInputWatcher(new GenericTextWatcher(mPasswordView));
        mLayoutFormContainer.addView(mPasswordView);
    }

    /**
     * Shared by both forms: getRealView calls it for child access, and buildUserRoleAccessForm
     * calls it as its last step.
     */
    private void buildBasicInfoForm() {
        mEmailView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmailView.setId(R.id.customformitem_user_management_form_email);
        mEmailView.setInputWatcher(new GenericTextWatcher(mEmailView));
        mLayoutFormContainer.addView(mEmailView);

        mPhoneView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_phone_number), InputType.TYPE_CLASS_PHONE);
        mPhoneView.setId(R.id.customformitem_user_management_form_phone);
        mPhoneView.setInputWatcher(new GenericTextWatcher(mPhoneView));
        mLayoutFormContainer.addView(mPhoneView);
    }

    private void buildBirthDateWheelPickerDialog() {
        // The picker always opens on today's date, not on a birthday chosen earlier.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Open the datepicker dialog
        DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
        dialog.show();
    }

    private void buildCloseAccessConfirmDialog() {
        String dialogTitle = getString(R.string.more_menu_user_administration_close_user_access);
        String dialogText = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete);
        String dialogTextAccept = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_accept);
        String dialogTextDeny = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_deny);

        // The accept button gets a listener built with this fragment and the code 2, and the deny
        // button one built with the code 3.
        AlertDialog.Builder builder = new CustomMessageDialog(context, dialogTitle, dialogText);
        builder.setPositiveButton(dialogTextAccept, new TargetedDialogClickListener(this, 2));
        builder.setNegativeButton(dialogTextDeny, new MultiDialogClickListener(3));
        builder.show();
    }

    /**
     * Sets up the form fields for the user role
     */
    private void buildUserRoleAccessForm() {
        mFirstNameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_firstname));
        mFirstNameView.setId(R.id.customformitem_user_management_form_firstname);
        mFirstNameView.setInputWatcher(new GenericTextWatcher(mFirstNameView));
        mLayoutFormContainer.addView(mFirstNameView);

        mLastNameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_lastname));
        mLastNameView.setId(R.id.customformitem_user_management_form_lastname);
        mLastNameView.setInputWatcher(new GenericTextWatcher(mLastNameView));
        mLayoutFormContainer.addView(mLastNameView);

        // The role spinner starts without values and is filled by setupRoleAccessViewValues once
        // the available roles have loaded.
        mSelectRole = new CustomFormSpinnerView(context, getString(R.string.more_menu_user_administration_create_user_role));
        mSelectRole.setId(R.id.customformitem_user_management_form_roletype);
        mLayoutFormContainer.addView(mSelectRole);

        // The fragment is passed as click listener, so a tap arrives in onClick under this view's
        // id and opens the date picker.
        mSelectBirthday = new CustomFormSelectableTextHintView(context, getString(R.string.more_menu_user_administration_create_user_birthday), this);
        mSelectBirthday.setId(R.id.customformitem_user_management_form_birthdate);
        mLayoutFormContainer.addView(mSelectBirthday);

        // Gender entries are localized strings. The selected index is mapped to a Gender for the
        // view model, in the order of getGenderList.
        mSelectGender = new CustomFormSpinnerView(context, getString(R.string.more_menu_user_administration_create_user_gender), getGenderList(), null);
        mSelectGender.setId(R.id.customformitem_user_management_form_gender);
        mLayoutFormContainer.addView(mSelectGender);

        // Setup basic info form
        buildBasicInfoForm();
    }

    /**
     * The order is a rule: index 0 is male and index 1 female, matching the gender spinner
     * listener, which maps position 0 to Male and any other position to Female.
     */
    private List<String> getGenderList() {
        List<String> genders = new ArrayList<>();
        genders.add(getString(R.string.more_menu_user_administration_create_user_gender_male));
        genders.add(getString(R.string.more_menu_user_administration_create_user_gender_female));
        return genders;
    }

    /**
     * Only stores the arguments, the child by its id. The view model receives them in
     * initViewModels.
     */
    private void init(final RoleUserModel data, final Child selectedChild, final RoleAccessManagementType accessType) {
        // selectedChild must not be null, because its id is read here.
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        // Only the id is kept, so when the form is built the child must still be found in Profile.
        args.putInt("childId", selectedChild.id);
        args.putSerializable("accessType", accessType);
        setArguments(args);
    }

    /**
     * Each observer gets the fragment and its own code, from 0 to 2, so one class serves the three
     * result streams.
     */
    private void initObservers() {
        mUserRoleCreateObserver = new RoleAccessFormObserver(this, 0);
        mCloseUserAccessObserver = new RoleAccessFormObserver(this, 1);
        mUserRoleTypeObserver = new RoleAccessFormObserver(this, 2);
    }

    private void initTopbar() {
        topbar = mMainView.findViewById(R.id.topbar_fragment_user_management_form);
        // The accept button runs validation, which sends the request only when the view model
        // accepts the input.
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                validateFormInput();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
    }

    private void initViewModels() {
        // The view model is scoped to this fragment, so it lives as long as the fragment does.
        mViewModel = ViewModelProviders.of(this).get(UserRoleFormViewModel.class);
        // getArguments() must be set, so the fragment must come from newInstance and not the bare
        // constructor.
        mSelectedChild = Profile.getInstance().getChildById(getArguments().getInt("childId"));
        mData = (RoleUserModel) getArguments().getSerializable("data");
        mAccessType = (RoleAccessManagementType) getArguments().getSerializable("accessType");
        mViewModel.init(mSelectedChild, mData, mAccessType);

        // Only the user role form needs the role list. It is observed with the view lifecycle
        // owner, so the observer stops when the view is destroyed.
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)) {
            mViewModel.getAvailableUserRoleResource().observe(getViewLifecycleOwner(), mUserRoleTypeObserver);
        }
    }

    private void initViews() {
        // Must run before any build method, because they all add their fields to this container.
        mLayoutFormContainer = mMainView.findViewById(R.id.linearlayout_container_fragment_user_management_form);

        mBtnCloseUserAccess = mMainView.findViewById(R.id.button_user_management_form_close_access);
        NBStyle.button(mBtnCloseUserAccess, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_negative);
    }

    /**
     * The dialog and button arguments go unused. Each call starts a new endUserRole request and
     * observes the LiveData it returns.
     */
    private void confirmEndUserRole(final DialogInterface dialog, final int witch) {
        mViewModel.endUserRole().observe(getViewLifecycleOwner(), mCloseUserAccessObserver);
    }

    /**
     * A null value is ignored. For any other value the activity progress is first hidden and then
     * shown again only for LOADING, so a LOADING then SUCCESS sequence shows the indicator and
     * then hides it.
     */
    private void handleUserRoleCreated(RequestResponseResource<String> value) {
        if (value != null) {
            activityCallback.setProgressVisibility(false);
            switch (value.getStatus()) {
                case SUCCESS:
                    // A toast is shown only for child access; both access types then clear the top
                    // bar progress and go back.
                    if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
                        String message = getString(R.string.more_menu_user_administration_alert_child_access_created);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)) {
                        // @todo handle success message
                    }
                    // Disable progress on topbar button
                    topbar.setProgressVisibleOnlyAccept(false);

                    // Toggle back to previous fragment
                    activityCallback.removeLastFragment();
                    break;
                case ERROR:
                    // Disable progress on topbar button
                    topbar.setProgressVisibleOnlyAccept(false);

                    // Handle error
                    UserAccessErrorHelper.handleErrorMessages(value.getStatusCode(), context);
                    break;
                case LOADING:
                    activityCallback.setProgressVisibility(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Works like handleUserRoleCreated but always shows a toast on success and leaves the top bar
     * progress alone.
     */
    private void handleChildAccessWithdrawn(RequestResponseResource<String> value) {
        if (value != null) {
            activityCallback.setProgressVisibility(false);
            switch (value.getStatus()) {
                case SUCCESS:
                    String message = getString(R.string.more_menu_user_administration_alert_child_access_withdrawn);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Toggle back to previous fragment
                    activityCallback.removeLastFragment();
                    break;
                case ERROR:
                    // Handle error
                    UserAccessErrorHelper.handleErrorMessages(value.getStatusCode(), context);
                    break;
                case LOADING:
                    activityCallback.setProgressVisibility(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On success the roles are stored in the view model first, because the spinner then reads the
     * display names from the view model and not from data.
     */
    private void handleAvailableRolesLoaded(RequestResponseResource<List<TranslatedUserRoleTypeModel>> data) {
        if (data != null) {
            activityCallback.setProgressVisibility(false);
            switch (data.getStatus()) {
                case SUCCESS:
                    mViewModel.setAvailableRoles(data.getData());
                    setupRoleAccessViewValues();
                    break;
                case ERROR:
                    // Handle error
                    UserAccessErrorHelper.handleErrorMessages(data.getStatusCode(), context);
                    break;
                case LOADING:
                    activityCallback.setProgressVisibility(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void normalResume() {

    }

    /**
     * Sets up event listeners for the child access form
     */
    private void setupChildAccessListeners() {
        // Only the close button needs a listener here, since the child form has no spinners or
        // birthday view.
        mBtnCloseUserAccess.setOnClickListener(this);
    }

    /**
     * Pre-fills the child form from the model the view model holds; getLoginCredentials() must not
     * return null.
     */
    private void setupChildAccessViewValues() {
        RoleUserModel mRoleUser = mViewModel.getRoleModelData();
        mUsernameView.setText(mRoleUser.getLoginCredentials().getUsername());
        mPasswordView.setText(mRoleUser.getLoginCredentials().getPassword());
        mEmailView.setText(mRoleUser.getEmail());
        mPhoneView.setText(mRoleUser.getPhoneNumber());

        // Toggle button visibility
        // If user has child access we show the delete button
        mBtnCloseUserAccess.setVisibility(mRoleUser.getHasAccess() ? View.VISIBLE : View.GONE);
    }

    private void setupRoleAccessViewValues() {
        // Replaces the spinner entries with the role names in the view model's order, which the
        // role listener relies on.
        mSelectRole.setSpinnerValues(mViewModel.getAvailableRolesDisplayNamesLocal());
    }

    /**
     * Sets up event listeners for the user role access form
     */
    private void setupUserRoleAccessListeners() {
        mSelectGender.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mViewModel.setSelectedGender(position == 0 ? Gender.Male : Gender.Female);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSelectRole.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw spinner position is passed on, so it must line up with the view model's
                // list of available roles.
                mViewModel.setSelectedRole(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only child access is pre-filled here; the user role form gets its role entries later, when
     * the roles load.
     */
    private void setupViewValues() {
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
            setupChildAccessViewValues();
        }
    }

    /**
     * Validity is decided entirely by the view model, from the values the listeners have pushed
     * into it.
     */
    private void validateFormInput() {
        // Validate inputs
        if (mViewModel.isValidInput()) {
            // Get data model
            int profileUuid = Profile.getInstance().id;
            CreateUserRoleRequest model = mViewModel.getBuiltUserRoleDataRequest(profileUuid);

            // Store data
            mViewModel.createUserRole(model).observe(getViewLifecycleOwner(), mUserRoleCreateObserver);
        } else {
            String errorMessage = getString(R.string.more_menu_user_administration_alert_error_in_inputs);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

            // Ensure that progress is disabled on the topbar
            topbar.setProgressVisibleOnlyAccept(false);
        }
    }

    /**
     * The steps run in a fixed order: observers before view models, the container before the
     * fields, the fields before pre-filling, and the top bar last.
     */
    @Override
    public View getRealView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.fragment_user_management_form, container, false);

        // Set up view and view models
        initObservers();
        initViewModels();
        initViews();

        // Set up child access form
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
            // The child form lists username and password first, then email and phone.
            buildChildAccessForm();
            buildBasicInfoForm();
            setupChildAccessListeners();
        } else {
            // Set up user role form
            buildUserRoleAccessForm();
            setupUserRoleAccessListeners();
        }

        // Setup pre values
        setupViewValues();

        //setup Topbar
        initTopbar();
        return mMainView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the close button and the birthday view send clicks here;
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.button_user_management_form_close_access:
                buildCloseAccessConfirmDialog();
                break;
            case R.id.customformitem_user_management_form_birthdate:
                buildBirthDateWheelPickerDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month comes from DatePicker, where January is 0, and is passed through unchanged to
        // DateUtil.
        Calendar calendar = DateUtil.getSetCalendar(year, month, day);
        // The date is formatted in the app locale and shown as the birthday view's hint, while the
        // view model gets the Date itself.
        String formattedDate = DateUtil.getDeviceLocaleFormattedDateString(3, LocaleUtils.getAppLocale(), calendar);
        mSelectBirthday.setButtonHint(formattedDate);
        mViewModel.setBirthDay(calendar.getTime());
    }

    /**
     * Static entry points that forward to the private handlers, so code outside the fragment can
     * reach them with a fragment reference.
     */
    public static void dismissDialog(DialogInterface dialog, int witch) {
        dismissAccessDialog(dialog, witch);
    }

    /**
     * value is a raw RequestResponseResource passed to a typed handler, so the types are not
     * checked here.
     */
    public static void onUserRoleCreated(RoleAccessFormFragment fragment, RequestResponseResource value) {
        fragment.handleUserRoleCreated(value);
    }

    public static void onChildAccessWithdrawn(RoleAccessFormFragment fragment, RequestResponseResource value) {
        fragment.handleChildAccessWithdrawn(value);
    }

    public static void onEndUserRoleConfirmed(RoleAccessFormFragment fragment, DialogInterface dialog, int witch) {
        fragment.confirmEndUserRole(dialog, witch);
    }

    public static void onAvailableRolesLoaded(RoleAccessFormFragment fragment, RequestResponseResource data) {
        fragment.handleAvailableRolesLoaded(data);
    }

    /**
     * An inner class, so it can reach mViewModel. One watcher is made per field, and the field's
     * id decides which setter afterTextChanged calls.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, so the view model always holds the full current text of the
            // field.
            String text = s.toString();
            switch (view.getId()) {
                case R.id.customformitem_user_management_form_username:
                    mViewModel.setUsername(text);
                    break;
                case R.id.customformitem_user_management_form_firstname:
                    mViewModel.setFirstName(text);
                    break;
                case R.id.customformitem_user_management_form_lastname:
                    mViewModel.setLastName(text);
                    break;
                case R.id.customformitem_user_management_form_email:
                    mViewModel.setEmail(text);
                    break;
                case R.id.customformitem_user_management_form_phone:
                    mViewModel.setPhone(text);
                    break;
                case R.id.customformitem_user_management_form_password:
                    mViewModel.setPassword(text);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
