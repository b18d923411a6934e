package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.UserObjectModel;

/**
 * Called with the user whose row was tapped.
 */
public interface OnUserItemClickListener {
	void onUserItemClick(UserObjectModel<?> user);
}
