/*
 * Forwards each LiveData value to one of three static handlers on RoleAccessFormFragment, chosen
 * by the type code fixed at construction, casting the value to a RequestResponseResource on the
 * way.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

public final class RoleAccessFormObserver implements Observer {

    public final RoleAccessFormFragment fragment;
    public final int type;

    public RoleAccessFormObserver(RoleAccessFormFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object val) {
        // Code 0 routes a user role creation result, 1 a child access withdrawal, and any other
        // code the available roles load; the String payload cast for 0 and 1 is unchecked, so a
        // code paired with the wrong LiveData reaches a handler expecting another payload.
        switch (this.type) {
            case 0:
                RoleAccessFormFragment.onUserRoleCreated(fragment, (RequestResponseResource<String>) val);
                break;
            case 1:
                RoleAccessFormFragment.onChildAccessWithdrawn(fragment, (RequestResponseResource<String>) val);
                break;
            default:
                RoleAccessFormFragment.onAvailableRolesLoaded(fragment, (RequestResponseResource) val);
                break;
        }
    }
}
