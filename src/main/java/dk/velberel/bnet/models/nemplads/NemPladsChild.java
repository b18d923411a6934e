package dk.velberel.bnet.models.nemplads;

import java.io.Serializable;

/**
 * A child that the parent can manage places for; part of the profile.
 */
public class NemPladsChild implements Serializable {
	public int Id;
	public String Name;

	/**
	 * Returns only the name, so the child can be shown directly wherever toString is used.
	 */
	@Override
	public String toString() {
		return Name;
	}
}
