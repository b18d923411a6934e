/*
 * List entry linking a relay id to a child, sorted by the child's name as looked up in the Profile
 * singleton.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.Date;

public class RelayLog implements ListItem {
	public int RelayId, ChildId;
	public String RelayName;
	public boolean ConsentGiven;

	@Override
	public int compareTo(Object o) {
		// We need to sort this object by the child name
		Child relayLogChild = Profile.getInstance().getChildById(ChildId);
		RelayLog relayLogCompareTo = (RelayLog)o;
		Child compareToChild = Profile.getInstance().getChildById(relayLogCompareTo.ChildId);

		// Both lookups run on every comparison, so the sort depends on Profile holding both
		// children at that moment.
		return relayLogChild.name.compareTo(compareToChild.name);
	}

	@Override
	public Date getFrom() {
		return null;
	}

	@Override
	public int getId() {
		return RelayId;
	}

	@Override
	public type getType() {
		return type.RELAYLOG;
	}

	@Override
	public Date getUntil() {
		return null;
	}

}
