/*
 * Callback for a tap on a site row, given that row's Institution.
 */
package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.profile.Institution;

public interface OnSiteItemClickListener {
	void onSiteItemClick(Institution institution);



}
