/*
 * Holds the state of the form that creates a role user or a child login, with each input kept in
 * its own LiveData created on first set. init supplies the repository, the child being edited, an
 * optional existing role model and the form mode. The UI fills the fields through the setters and
 * loads the role choices via getAvailableUserRoleResource and setAvailableRoles, then picks one by
 * index. isValidInput checks the fields that the current mode needs, and
 * getBuiltUserRoleDataRequest turns the same fields into the request that createUserRole sends.
 */
package dk.velberel.bnet.viewmodels.usermanagement;

import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.repositories.useraccess.IUserRoleAccessRepository;
import dk.velberel.bnet.repositories.useraccess.UserRoleAccessRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserRoleFormViewModel extends ViewModel {
    /**
     * These three are set only through init; their getters throw if read before init has run.
     */
    private MutableLiveData<Child> formSelectedChildLiveData;
    private MutableLiveData<RoleUserModel> roleUserModelLiveData;

    private MutableLiveData<RoleAccessManagementType> roleAccessManagementTypeLiveData;

    private IUserRoleAccessRepository userRoleAccessRepository;

    /**
     * Each form field's LiveData is created on its first set. Until then the string getters return
     * "" and getSelectedRole returns null, but a field explicitly set to null is returned as null.
     */
    private MutableLiveData<String> firstNameLiveData;
    private MutableLiveData<String> lastNameLiveData;
    private MutableLiveData<TranslatedUserRoleTypeModel> selectedRoleLiveData;

    private MutableLiveData<Date> birthDateLiveData;
    private MutableLiveData<String> emailLiveData;
    private MutableLiveData<String> phoneLiveData;
    private MutableLiveData<Gender> selectedGenderLiveData;
    private MutableLiveData<List<TranslatedUserRoleTypeModel>> userRoleMutableLiveData;
    private MutableLiveData<String> usernameLiveData;
    private MutableLiveData<String> passwordLiveData;

    /**
     * Used for CHILD_ACCESS, which checks username, password, email and phone but not the names.
     * The email pattern runs on the untrimmed value, so surrounding spaces fail it. A field set to
     * null throws on trim.
     */
    private boolean isChildFormValidInput(){
        //All inputs are required, and the email address must be valid
        if(getUserName().trim().length()==0){
            return false;
        }

        if(getPassword().trim().length() == 0){
            return false;
        }

        if(getEmail().trim().length()==0 || !Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches()){
            return false;
        }

        if(getPhone().trim().length()==0){
            return false;
        }
        return true;
    }

    /**
     * Used for USER_ROLE_ACCESS, which requires first and last name where the child form requires
     * username and password.
     */
    private boolean isUserRoleValidInput() {
        //All inputs are required
        if(getFirstName().trim().length() == 0){
            return false;
        }

        if(getLastName().trim().length() == 0){
            return false;
        }

        if(getEmail().trim().length()==0 || !Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches()){
            return false;
        }

        if(getPhone().trim().length() == 0){
            return false;
        }

        return true;
    }

    /**
     * The three private setters create their LiveData on first use and are called only from init.
     */
    private void setFormSelectedChild(Child data) {
        if (formSelectedChildLiveData == null){
            formSelectedChildLiveData = new MutableLiveData<>();
        }
        formSelectedChildLiveData.setValue(data);
    }

    private void setRoleAccessTypeLiveData(RoleAccessManagementType data) {
        if (roleAccessManagementTypeLiveData == null){
            roleAccessManagementTypeLiveData = new MutableLiveData<>();
        }
        roleAccessManagementTypeLiveData.setValue(data);
    }

    private void setRoleModelLiveData(RoleUserModel data) {
        if (roleUserModelLiveData == null){
            roleUserModelLiveData = new MutableLiveData<>();
        }
        roleUserModelLiveData.setValue(data);
    }

    /**
     * Sends the given request to the repository unchanged and returns its result LiveData.
     */
    public LiveData<RequestResponseResource<String>> createUserRole(CreateUserRoleRequest request){
        return userRoleAccessRepository.createUserRoleWithRelationToChildUser(request);
    }

    /**
     * Needs init to have received a non-null role model and child; sends the model's object id
     * cast to int and its role type.
     */
    public LiveData<RequestResponseResource<String>> endUserRole() {
        return userRoleAccessRepository.endUserRole((int)getRoleModelData().getObjectId(), getFormSelectedChild().id, getRoleModelData().getRoleType());
    }

    /**
     * Keeps the order of the available roles, so a spinner built from these names gives positions
     * that setSelectedRole maps back to the same role.
     */
    public List<String> getAvailableRolesDisplayNamesLocal() {
        List<String> userRolesDisplayNames = new ArrayList<>();
        for (TranslatedUserRoleTypeModel data:
             getAvailableRolesLocal()) {
            userRolesDisplayNames.add(data.getDisplayName());
        }
        return userRolesDisplayNames;
    }

    public List<TranslatedUserRoleTypeModel> getAvailableRolesLocal() {
        // Throws if setAvailableRoles has not run yet, because the LiveData is created there.
        return userRoleMutableLiveData.getValue();
    }

    /**
     * The caller must store the loaded list with setAvailableRoles before getAvailableRolesLocal
     * or setSelectedRole can be used.
     */
    public LiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> getAvailableUserRoleResource() {
        return userRoleAccessRepository.getAvailableUserRoles();
    }

    public Date getBirthDay() {
        // Defaults to the current time when no birth date was ever set; a birth date set to null
        // is returned as null.
        Date result = new Date();
        if (birthDateLiveData != null) {
            result = birthDateLiveData.getValue();
        }
        return result;
    }

    /**
     * In child-access mode the request carries login credentials and the Child role type, and uses
     * the selected child's id as the model id. In user-role mode it carries the selected role's
     * type and the picked gender. Any other mode sends an empty role type. Modes without a gender
     * field send Male.
     */
    public CreateUserRoleRequest getBuiltUserRoleDataRequest(int userId){
        // The mode must have been set by init, or this call throws on null.
        boolean isChildForm = this.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS);

        RoleUserLoginCredentialsModel loginCredentialsModel = null;
        // These defaults are sent when a mode does not override them: child id 0, an empty role
        // type, Male and no credentials.
        int childId = 0;
        String roleType = "";
        Gender gender = Gender.Male;
        if (isChildForm){
            loginCredentialsModel = new RoleUserLoginCredentialsModel(this.getUserName(), this.getPassword());
            childId = getFormSelectedChild().id;
            roleType = UserRoleType.Child.toString();
        }else {
            if (this.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)){
                // User-role mode needs a role picked through setSelectedRole and a gender set;
                // otherwise the getters give null or throw.
                roleType = this.getSelectedRole().getUserRoleyType();
                gender = this.getSelectedGender();
            }
        }

        RoleUserModel roleUserModel = new RoleUserModel(childId, this.getFirstName(), this.getLastName(),"",
                this.getEmail(), this.getPhone(), this.getBirthDay(),gender, roleType,loginCredentialsModel);
        // The selected child's id goes into the request in every mode, so init must have received
        // a non-null child.
        return new CreateUserRoleRequest(userId, roleUserModel, getFormSelectedChild().id);
    }

    public String getEmail() {
        String result = "";
        if (emailLiveData != null) {
            result = emailLiveData.getValue();
        }
        return result;
    }

    public String getFirstName() {
        String result = "";
        if (firstNameLiveData != null) {
            result = firstNameLiveData.getValue();
        }
        return result;
    }

    public Child getFormSelectedChild() {
        return formSelectedChildLiveData.getValue();
    }

    public String getLastName() {
        String result = "";
        if(lastNameLiveData != null) {
            result = lastNameLiveData.getValue();
        }
        return result;
    }

    public String getPassword() {
        String result="";
        if(passwordLiveData != null){
            result=passwordLiveData.getValue();
        }
        return result;
    }

    public String getPhone() {
        String result = "";
        if(phoneLiveData != null){
            result = phoneLiveData.getValue();
        }
        return result;
    }

    public RoleAccessManagementType getRoleAccessManagementType() {
        return roleAccessManagementTypeLiveData.getValue();
    }

    public RoleUserModel getRoleModelData() {
        return roleUserModelLiveData.getValue();
    }

    public Gender getSelectedGender() {
        return selectedGenderLiveData.getValue();
    }

    public TranslatedUserRoleTypeModel getSelectedRole() {
        TranslatedUserRoleTypeModel result = null;
        if(selectedRoleLiveData != null){
            result = selectedRoleLiveData.getValue();
        }
        return result;
    }

    public String getUserName() {
        String result = "";
        if(usernameLiveData != null){
            result = usernameLiveData.getValue();
        }
        return result;
    }

    /**
     * Can be called again: each call replaces the child, role model and mode but leaves the
     * entered form fields as they are.
     */
    public void init(Child childData, RoleUserModel roleUserModel, RoleAccessManagementType type) {
        this.userRoleAccessRepository = UserRoleAccessRepository.getInstance();

        setFormSelectedChild(childData);
        setRoleModelLiveData(roleUserModel);
        setRoleAccessTypeLiveData(type);
    }

    public boolean isValidInput() {
        // A null mode throws here, and any mode other than these two returns false.
        if (this.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)){
            return this.isUserRoleValidInput();
        }
        else if (this.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)){
            return this.isChildFormValidInput();
        }
        return false;
    }

    public void setAvailableRoles(List<TranslatedUserRoleTypeModel> data){
        if(userRoleMutableLiveData == null){
            userRoleMutableLiveData = new MutableLiveData<>();
        }
        userRoleMutableLiveData.setValue(data);
    }

    public void setBirthDay(Date birthDay) {
        if (birthDateLiveData == null){birthDateLiveData = new MutableLiveData<Date>();}
        birthDateLiveData.setValue(birthDay);
    }

    public void setEmail(String email) {
        if (emailLiveData == null){emailLiveData = new MutableLiveData<>();}
        emailLiveData.setValue(email);
    }

    public void setFirstName(String firstName) {
        if(firstNameLiveData == null){firstNameLiveData = new MutableLiveData<>();}
        firstNameLiveData.setValue(firstName);
    }

    public void setLastName(String lastName) {
        if(lastNameLiveData == null){lastNameLiveData = new MutableLiveData<>();}
        lastNameLiveData.setValue(lastName);
    }

    public void setPassword(String password) {
        if (passwordLiveData == null){passwordLiveData = new MutableLiveData<>();}
        passwordLiveData.setValue(password);
    }

    public void setPhone(String phone) {
        if(phoneLiveData == null) {phoneLiveData = new MutableLiveData<>();}
        phoneLiveData.setValue(phone);
    }

    public void setSelectedGender(Gender selectedGender) {
        if(selectedGenderLiveData==null){selectedGenderLiveData = new MutableLiveData<>();}
        selectedGenderLiveData.setValue(selectedGender);
    }

    /**
     * The index is the role spinner position, which follows the order of the available roles.
     */
    public void setSelectedRole(int index) {
        if (selectedRoleLiveData == null)
            selectedRoleLiveData=new MutableLiveData<>();
        // setAvailableRoles must have run first, and the index must lie within that list, or get
        // throws.
        selectedRoleLiveData.setValue(getAvailableRolesLocal().get(index));
    }

    public void setUsername(String userName) {
        if(usernameLiveData == null){usernameLiveData = new MutableLiveData<>();}
        usernameLiveData.setValue(userName);
    }
}
