package dk.velberel.bnet.models.usermanagement;

import com.google.gson.annotations.SerializedName;

/**
 * Body of userrole/createuserinrole: the creating user, the new role user and the child it gets a
 * relation to.
 */
public class CreateUserRoleRequest {
    @SerializedName("UserId")
    private int userId;
    @SerializedName("UserRole")
    private RoleUserModel userRole;
    @SerializedName("ChildId")
    private int childId;

    /**
     * userId is the creating user, not the new role user; the new user's id is inside userRole.
     */
    public CreateUserRoleRequest(int userId, RoleUserModel userRole, int childId) {
        this.userId = userId;
        this.userRole = userRole;
        this.childId = childId;
    }
}
