/*
 * Forwards each LiveData value to one of five static result handlers on
 * UserRoleAccessListFragment, picked by the type code given at construction and cast to that
 * handler's payload type.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public final class UserRoleAccessObserver implements Observer {

    public final UserRoleAccessListFragment fragment;
    public final int type;

    public UserRoleAccessObserver(UserRoleAccessListFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object val) {
        // Codes match initObservers: 0 suggested roles, 1 end role, 2 first roles load, 3 reload,
        // and any other value (4 there) the attach result; a code paired with the wrong LiveData
        // would reach a handler expecting a different payload.
        switch (this.type) {
            case 0:
                UserRoleAccessListFragment.onSuggestedRolesResult(fragment, (RequestResponseResource<List<BasicRoleUserModel>>) val);
                break;
            case 1:
                UserRoleAccessListFragment.onEndUserRoleResult(fragment, (RequestResponseResource<String>) val);
                break;
            case 2:
                UserRoleAccessListFragment.onInitialRolesLoaded(fragment, (RequestResponseResource<List<RoleUserModel>>) val);
                break;
            case 3:
                UserRoleAccessListFragment.onRolesUpdated(fragment, (RequestResponseResource<List<RoleUserModel>>) val);
                break;
            default:
                UserRoleAccessListFragment.onRoleAttachedToChildResult(fragment, (RequestResponseResource<String>) val);
                break;
        }
    }
}
