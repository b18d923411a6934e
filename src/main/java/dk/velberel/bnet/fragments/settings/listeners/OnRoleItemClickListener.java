package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.usermanagement.RoleUserModel;

/**
 * Called with the role user whose row was tapped and the row's position.
 */
public interface OnRoleItemClickListener {
	void onRoleItemClick(RoleUserModel selectedRole, int itemPosition);
}
