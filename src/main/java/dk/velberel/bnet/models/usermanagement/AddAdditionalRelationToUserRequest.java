package dk.velberel.bnet.models.usermanagement;

import com.google.gson.annotations.SerializedName;

/**
 * Body of userrole/addrelationtouser: gives an existing role user a relation to one more child.
 */
public class AddAdditionalRelationToUserRequest {
    @SerializedName("ProxyId")
    private int proxyId;
    @SerializedName("UserRoleId")
    private int userRoleId;
    @SerializedName("ChildId")
    private int childId;
    @SerializedName("UserRoleType")
    private String userRoleType;

    /**
     * There are no getters, so these values only reach the server through Gson. userRoleType is
     * the server's role type name.
     */
    public AddAdditionalRelationToUserRequest(int proxyId, int userRoleId, int childId, String userRoleType) {
        this.proxyId = proxyId;
        this.userRoleId = userRoleId;
        this.childId = childId;
        this.userRoleType = userRoleType;
    }
}
