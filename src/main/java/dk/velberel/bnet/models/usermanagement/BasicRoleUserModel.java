package dk.velberel.bnet.models.usermanagement;

import com.google.gson.annotations.SerializedName;

/**
 * A suggested role user that can be given a relation to a child (userrole/suggesteduserroles).
 */
public class BasicRoleUserModel {
    @SerializedName("ObjectId")
    private int objectId;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("UserRoleType")
    private String userRoleType;

    public int getObjectId() {
        return objectId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the server's role type name; compare it with the toString of UserRoleType, not with
     * the enum constant.
     */
    public String getUserRoleyType() {
        return userRoleType;
    }
}
