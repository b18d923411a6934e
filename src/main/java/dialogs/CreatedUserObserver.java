/*
 * Observes lifecycle response updates for the created-user list fragment and passes each one, cast
 * to a request response resource, to the users, resend or delete handler chosen by the type.
 */
package dialogs;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

public final class CreatedUserObserver implements Observer {
    // Selects which handler the change is forwarded to.
    public final int type;
    public final CreatedUserListFragment fragment;

    public CreatedUserObserver(CreatedUserListFragment createdUserListFragment, int i) {
        this.type = i;
        this.fragment = createdUserListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        CreatedUserListFragment createdUserListFragment = this.fragment;
        switch (i) {
            case 0:
                CreatedUserListFragment.onUsersResponse(createdUserListFragment, (RequestResponseResource) obj);
                return;
            case 1:
                CreatedUserListFragment.onResendResponse(createdUserListFragment, (RequestResponseResource) obj);
                return;
            // Every type other than 0 and 1 reaches the delete handler.
            default:
                CreatedUserListFragment.onDeleteResponse(createdUserListFragment, (RequestResponseResource) obj);
                return;
        }
    }
}
