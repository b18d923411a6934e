/*
 * Button listener for the delete confirmation built in
 * UserRoleAccessListFragment.buildRoleUserDeleteDialog; it carries the list position of the row in
 * question to the fragment's static accept or deny handler.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.content.DialogInterface;

public final class DeleteDialogClickListener implements DialogInterface.OnClickListener {

    public final UserRoleAccessListFragment fragment;
    public final int position;
    public final int type;

    public DeleteDialogClickListener(UserRoleAccessListFragment fragment, int position, int type) {
        this.type = type;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Type 0 is set on the positive button and removes the row; any other value leaves the row
        // in place and rebinds it.
        switch(this.type) {
            case 0: UserRoleAccessListFragment.onDeleteAccepted(fragment, position, dialog, which); break;
            default: UserRoleAccessListFragment.onDeleteDenied(fragment, position, dialog, which); break;
        }
    }
}
