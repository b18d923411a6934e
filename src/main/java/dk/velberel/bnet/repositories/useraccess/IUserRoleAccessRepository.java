/*
 * Covers the userrole API, which lists, creates, links and ends role users for a child. Each
 * method returns a LiveData of RequestResponseResource, so callers observe loading, success or
 * error and get no direct value.
 */
package dk.velberel.bnet.repositories.useraccess;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IUserRoleAccessRepository {

    /**
     * Gives an existing role user a relation to one more child. The request carries the proxy,
     * role user, child and role type.
     */
    LiveData<RequestResponseResource<String>> attachRoleUserRelationToChild(AddAdditionalRelationToUserRequest request);

    LiveData<RequestResponseResource<String>> createUserRoleWithRelationToChildUser(CreateUserRoleRequest request);

    /**
     * endDate is a String, so the caller decides how it is formatted.
     */
    LiveData<RequestResponseResource<String>> endUserRole(int childId, int userRoleId, String endDate);

    LiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> getAvailableUserRoles();

    /**
     * Child-created roles are looked up by child id and existing role users by proxy id. Both give
     * full RoleUserModel lists.
     */
    LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedRolesByChildId(int childId);

    LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsersByProxyId(int proxyId);

    /**
     * Suggestions come as the lighter BasicRoleUserModel, scoped to a user and an organization.
     */
    LiveData<RequestResponseResource<List<BasicRoleUserModel>>> getSuggestedAccessRoleUsers(int userId, int organizationId);
}
