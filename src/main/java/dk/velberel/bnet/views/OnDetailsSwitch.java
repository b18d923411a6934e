package dk.velberel.bnet.views;

import androidx.fragment.app.Fragment;

/**
 * Switches to the given details fragment.
 */
public interface OnDetailsSwitch {
	/**
	 * Called with the fragment to show as the details view.
	 */
	public void switchToDetails(Fragment details);
}
