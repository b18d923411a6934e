package dk.velberel.bnet.models.usermanagement;

import com.google.gson.annotations.SerializedName;

/**
 * A role type a new user can be created in, with its name in the user's language
 * (userrole/availableroles).
 */
public class TranslatedUserRoleTypeModel {
    /**
     * The value to send as the role type; displayName is only the localized label for it.
     */
    @SerializedName("UserRoleType")
    private String userRoleType;
    @SerializedName("DisplayName")
    private String displayName;

    public TranslatedUserRoleTypeModel(String userRoleType, String displayName) {
        this.userRoleType = userRoleType;
        this.displayName = displayName;
    }

    public String getUserRoleyType() {
        return userRoleType;
    }

    public String getDisplayName() {
        return displayName;
    }
}
