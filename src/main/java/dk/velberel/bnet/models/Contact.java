/*
 * Sortable list entry grouping a child's name and id with its ContactParent entries; compareTo
 * orders by child name, and containsString matches search text, ignoring case, against the child
 * name or any parent name.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class Contact implements Serializable, ListItem {
	public String ChildName;
	public int ChildId;

	public ContactParent[] Contacts;

	@Override
	public int compareTo(Object o) {
		if (o instanceof Contact) {
			return ChildName.compareTo(((Contact) o).ChildName);
		}
		// Any argument that is not a Contact makes this entry sort after it.
		return 1;
	}

	public boolean containsString(String searchString) {
		boolean matches = false;
		// A null child name falls through to the parent search; searchString itself must not be
		// null.
		if (ChildName != null && ChildName.toLowerCase().contains(searchString.toLowerCase())) {
			matches = true;
		}
		else {
			if (Contacts != null) {
				for (ContactParent contactParent : Contacts) {
					if (contactParent != null && contactParent.Name != null && contactParent.Name.toLowerCase().contains(searchString.toLowerCase())) {
						matches = true;
						break;
					}
				}
			}
		}
		return matches;
	}

	@Override
	public Date getFrom() {
		return null;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public ListItem.type getType() {
		return ListItem.type.CONTACT;
	}

	@Override
	public Date getUntil() {
		return null;
	}

}
