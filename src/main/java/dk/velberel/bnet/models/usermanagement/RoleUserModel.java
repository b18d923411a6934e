/*
 * Gson maps each field to the key in its SerializedName, both when role users are read from the
 * userrole API and when one is sent inside CreateUserRoleRequest. The constructor sets every field
 * except hasAccess. First name, last name, birthday and gender have no getters here, so they are
 * only filled by the constructor or by Gson.
 */
package dk.velberel.bnet.models.usermanagement;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A user holding a role towards a child (a relative, or the child's own login), as listed and
 * created through the userrole API. The object id is the role user's id; for a child's own login
 * it is the child's id.
 */
public class RoleUserModel implements Serializable {
    /**
     * A long, while the request bodies in this package carry their ids as int.
     */
    @SerializedName("ObjectId")
    private long objectId;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("Email")
    private String email;
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("Birthday")
    private Date birthday;
    @SerializedName("Gender")
    private Gender gender;
    @SerializedName("UserRoleType")
    private String roleType;
    @SerializedName("LoginCredentials")
    private RoleUserLoginCredentialsModel loginCredentials;
    /**
     * Not a constructor argument, so a model built in code starts with false until Gson or
     * setHasAccess sets it.
     */
    @SerializedName("HasAccess")
    private boolean hasAccess;

    public RoleUserModel(long objectId, String firstName, String lastName, String displayName, String email,
                         String phoneNumber, Date birthday, Gender gender, String roleType,
                         RoleUserLoginCredentialsModel loginCredentials) {
        this.objectId = objectId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.birthday = birthday;
        this.gender = gender;
        this.roleType = roleType;
        this.loginCredentials = loginCredentials;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRoleType() {
        return roleType;
    }

    public RoleUserLoginCredentialsModel getLoginCredentials() {
        return loginCredentials;
    }

    public boolean getHasAccess() {
        return hasAccess;
    }

    /**
     * Lets a caller change the access flag on a model it already holds, without building a new
     * one.
     */
    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }
}
