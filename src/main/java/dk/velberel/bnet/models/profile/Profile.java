/*
 * Holds the signed-in user's profile as Gson fills it: children, messenger threads, terms of use,
 * feature settings and badge counts. One shared instance is reached through getInstance and
 * replaced through setSelf. Most lookups walk childList, finding children by id, filtering them by
 * archive state or feature flag, and gathering their institutions and beacons. Feature flags are
 * read from string maps, where a value that parses as true turns a feature on.
 */
package dk.velberel.bnet.models.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.models.nemplads.NemPladsChild;
import dk.velberel.bnet.utils.ConfigUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Profile implements Serializable {

	/**
	 * getInstance creates an empty Profile on first use when setSelf has not stored one. Calling
	 * setSelf with null makes the next getInstance create a fresh one.
	 */
	private static Profile self;

	public static Profile getInstance() {
		if (self == null) {
			self = new Profile();
		}
		return self;
	}

	public static void setSelf(final Profile self) {
		Profile.self = self;
	}

	@SerializedName("Id")
	public int id;

	@SerializedName("Name")
	public String name;

	@SerializedName("DisplayName")
	public String displayName;

	@SerializedName("ProfileImageUrl")
	public String profileImageUrl;

	@SerializedName("Children")
	public List<Child> childList;

	@SerializedName("ChildrenNemPlads")
	public List<NemPladsChild> nemPladsChildList;

	@SerializedName("MessengerThreads")
	public List<ContactBookChildItem> messengerThreads;
	public boolean hasShownLocationSetupDialog = false;
	@SerializedName("ConditionsOfUseText")
	public String termsOfServiceText;

	@SerializedName("ConditionsOfUseId")
	public String termsOfServiceId;

	@SerializedName("ConditionsOfUseAcceptedStatus")
	public boolean conditionsOfUseAcceptedStatus;

    public String Username;

	@SerializedName("AppConfigurationSettings")
	public Map<String, String> appConfigurationSettings;

	@SerializedName("BadgeCounts")
	public ParentBadgeCountModel badgeCounts;

	public boolean customerFeature(ConfigUtils.CustomerFeatureType nemPladsSelfService) {

		boolean hasFeature = false;

		if (appConfigurationSettings != null) {
			String value = appConfigurationSettings.get(nemPladsSelfService.getConfigKey());
			if (!TextUtils.isEmpty(value)) {
				hasFeature = Boolean.parseBoolean(value);
			}
		}

		return hasFeature;
	}

	/**
	 * Keeps looping after a match; the result is true if any child's setting for the key parses as
	 * true.
	 */
	public boolean doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType messenger) {
		boolean doesAnyChildHasFeature = false;

		for (Child child : childList) {
			if (child.hasFeature(messenger.getConfigKey()))
				doesAnyChildHasFeature = true;
		}

		return doesAnyChildHasFeature;
	}

	/**
	 * Looks the child up on the shared instance self, not on this object, then reads that child's
	 * setting for the feature key.
	 */
	public boolean doesChildHasAccess(int childId, ConfigUtils.CustomerFeatureType messenger) {
		Child child = self.getChildById(childId);
		return child.hasFeature(messenger.getConfigKey());
	}

	/**
	 * Skips any child with no institution or a null beacon list. Beacons shared by several
	 * children appear more than once.
	 */
	public List<BeaconModel> getAllBeacons() {
		List<BeaconModel> allBeacons = new ArrayList<>();

		for (Child child : this.childList) {
			if (child.institution != null && child.institution.checkinBeaconRegions != null) {
				allBeacons.addAll(child.institution.checkinBeaconRegions);
			}
		}

		return allBeacons;
	}

	public List<Child> getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType messenger) {

		final List<Child> allChildren = new ArrayList<>();

		if (childList != null) {
			for (final Child child : this.childList) {
				if (child.hasFeature(messenger.getConfigKey()))
					allChildren.add(child);
			}
		}
		return allChildren;
	}

	/**
	 * Collects distinct child InstitutionId values in first-seen order, then maps each one through
	 * getInstitution, which drops ids with no matching institution object. For example, ids 7, 3,
	 * 7 give [7, 3] before sorting by name.
	 */
	public List<Institution> getAllUniqueSitesSorted() {
		final ArrayList<Integer> uniqueIds = new ArrayList<>();

		//Get a list of unique IDs
		for (final Child child : this.childList) {
			if (!uniqueIds.contains(child.InstitutionId)) {
				uniqueIds.add(child.InstitutionId);
			}
		}

		//Map the IDs to actual objects
		final ArrayList<Institution> institutions = new ArrayList<>();

		for (final Integer institutionId : uniqueIds) {
			final Institution inst = getInstitution(institutionId);

			if (inst != null) {
				institutions.add(inst);
			}
		}

		//Sort the institutions alphabetically
		Collections.sort(institutions, new Comparator<Institution>() {
			@Override
			public int compare(Institution inst1, Institution inst2) {
				// String.compareTo is case-sensitive, so names starting with capitals sort before
				// lowercase ones.
				return inst1.getName().compareTo(inst2.getName());
			}
		});

		return institutions;
	}

	public ParentBadgeCountModel getBadgeCounts() {
		return badgeCounts;
	}

	public synchronized Child getChildById(int childId) {

		for (final Child c : getChildList()) {
			if (c.id == childId) {
				return c;
			}
		}

		return null;
	}

	/**
	 * A null list is replaced by an empty one that is stored, so callers may add to the returned
	 * list.
	 */
	public List<Child> getChildList() {

		if (childList == null) {
			childList = new ArrayList<>();
		}

		return childList;
	}

	/**
	 * With onlyRunning, a new list of non-archived children is returned. Otherwise, or when the
	 * list was null, the stored list itself comes back.
	 */
	public List<Child> getChildList(final boolean onlyRunning) {
		if (childList == null) {
			childList = new ArrayList<>();
		} else if (onlyRunning) {
			final ArrayList<Child> runningChildren = new ArrayList<>();

			for (final Child child : childList) {
				if (!child.isArchived) {
					runningChildren.add(child);
				}
			}

			return runningChildren;
		}
		return childList;
	}

	/**
	 * Result order follows the child list, not selectedIds, and a child is added only once even if
	 * its id repeats. contains compares Child objects by equals.
	 */
	public List<Child> getChildListById(final int[] selectedIds) {
		final ArrayList<Child> selectedChildren = new ArrayList<>();

		for (final Child child : getChildList()) {
			for (final int selectedId : selectedIds) {
				if (selectedId == child.id) {
					if (!selectedChildren.contains(child)) {
						selectedChildren.add(child);
					}
				}
			}
		}

		return selectedChildren;
	}

	public String getDisplayName() {

		if (displayName != null && !displayName.isEmpty()) {
			return displayName;

		} else if (name != null && !name.isEmpty()) {
			return name;
		}

		return "";
	}

	/**
	 * Unlike Child.getInitials, name is not stored back here. A blank name returns an empty
	 * string.
	 */
	public String getInitials() {
		if (name == null) {
			return "";
		}

		// For example, " ada lovelace byron " trims and splits into three parts, giving "AB".
		String[] nameArr = name.trim().toUpperCase().split(" ");
		if (nameArr.length <= 0 || nameArr[0].isEmpty()) {
			return "";
		}

		if (nameArr.length == 1) {
			return nameArr[0].substring(0, 1);
		}

		//first letter of first name and of last name
		return nameArr[0].substring(0, 1) + nameArr[nameArr.length - 1].substring(0, 1);
	}

	public Institution getInstitution(final Integer institutionId) {
		if (childList != null) {
			for (final Child child : childList) {
				// A child whose institution id is 0 never matches, and the first child carrying
				// the id supplies the returned Institution.
				if (child.institution != null && child.institution.InstitutionId != 0 && child.institution.InstitutionId == institutionId) {
					return child.institution;
				}
			}
		}
		return null;
	}

	public ContactBookChildItem getMessengerThred(String threadId) {

		if(messengerThreads != null)
		{
			// Returns the first thread whose threadId equals the argument, or null when none
			// matches or the list is null.
			for (ContactBookChildItem thred : messengerThreads) {
				if (thred.threadId.equals(threadId)) {
					return thred;
				}
			}
		}
		return null;
	}

	public void setBadgeCounts(ParentBadgeCountModel badgeCounts) {
		this.badgeCounts = badgeCounts;
	}

	/**
	 * messengerThreads and hasShownLocationSetupDialog are left out of the text.
	 */
	@Override
	public String toString() {
		return "Profile{" +
				"id=" + id +
				", name='" + name + '\'' +
				", displayName='" + displayName + '\'' +
				", profileImageUrl='" + profileImageUrl + '\'' +
				", childList=" + childList +
				", termsOfServiceText='" + termsOfServiceText + '\'' +
				", termsOfServiceId='" + termsOfServiceId + '\'' +
				", conditionsOfUseAcceptedStatus=" + conditionsOfUseAcceptedStatus +
				", Username='" + Username + '\'' +
				", nemPladsChildList=" + nemPladsChildList +
				", appConfigurationSettings=" + appConfigurationSettings +
				", badgeCounts=" + badgeCounts +
				'}';
	}
}
