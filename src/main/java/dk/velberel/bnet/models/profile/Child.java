/*
 * Models one child from the profile data as Gson fills it. It derives display text, a lazily built
 * Status, feature flags and beacon lookups from those fields. setStatus replaces the status and
 * tells every registered ChildStatusChangeListener at once.
 */
package dk.velberel.bnet.models.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Child implements Serializable {

	@SerializedName("Id")
	public int id;

	@SerializedName("Name")
	public String name;

	@SerializedName("DisplayName")
	public String displayName;

	@SerializedName("ProfileImageUrl")
	public String profileImageUrl;

	@SerializedName("State")
	public String state;

	@SerializedName(value = "Age")
	public int age;

	@SerializedName(value = "Gender")
	public String gender;

	@SerializedName(value = "Institution")
	public Institution institution;

	@SerializedName(value = "IsArchived")
	public boolean isArchived;

	@SerializedName(value = "AppConfigurationSettings")
	private Map<String, String> appConfigurationSettings;

    /**
     * Neither this field nor Type has a SerializedName, so Gson reads them under their own field
     * names.
     */
    public int InstitutionId;
	public ChildType Type;
	private Status status;
	private List<ChildStatusChangeListener> listeners;

	public void addChildStatusChangeListener(ChildStatusChangeListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<>();
		}
		this.listeners.add(listener);
	}

	/**
	 * Scans the institution's beacon list and returns the first beacon whose Uuid equals
	 * sourceUuid. A child with no institution or no beacon list gives null.
	 */
	public BeaconModel getBeaconFromUuid(UUID sourceUuid) {
		if (this.institution != null) {
			if (this.institution.checkinBeaconRegions != null) {
			    final List<BeaconModel> checkinBeaconRegions = this.institution.checkinBeaconRegions;
				for (final BeaconModel beacon : checkinBeaconRegions) {
					if (beacon.Uuid.equals(sourceUuid)) {
						return beacon;
					}
				}
			}
		}
		return null;
	}

	public String getDisplayName() {
		if (displayName != null && !displayName.isEmpty()) {
			return displayName;

		} else if (name != null && !name.isEmpty()) {
			return name;
		}

		return "";
	}

	public String getFirstName() {
		if (this.name == null || this.name.length() == 0) {
			return "";
		}

		// The name is split on single spaces without trimming, so "Anna Berg" gives "Anna", but a
		// leading space gives an empty string.
		return this.name.split(" ")[0];
	}

	public String getInitials() {
		if (name == null) {
			return "";
		}

		// The trimmed name is stored back into the field, so this getter changes the object.
		name = name.trim();
		if (name.equals("")) {
			return "";
		}

		// For example, "anne marie hansen" splits into three parts and yields "AH", while a single
		// part like "anne" yields "A".
		String[] nameArr = name.toUpperCase().split(" ");
		if (nameArr.length <= 0) {
			return "";
		}

		if (nameArr.length == 1) {
			return nameArr[0].substring(0, 1);
		}

		//first part of first name
		String firstLetter = nameArr[0].substring(0, 1);
		//first part of last name
		String lastLetter = nameArr[nameArr.length - 1].substring(0, 1);

		return firstLetter + lastLetter;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public Status getStatus() {
		// The status is built once from state on the first call. Later changes to state are not
		// seen until setStatus replaces it.
		if (this.status == null) {
			final Status status = new Status();
			status.status = state;
			this.status = status;
		}
		return status;
	}

	public boolean hasFeature(final String key) {

		boolean hasFeature = false;

		if (appConfigurationSettings != null) {
			String value = appConfigurationSettings.get(key);
			// A missing or empty value means false. Boolean.parseBoolean gives true only for
			// "true" in any letter case.
			if (!TextUtils.isEmpty(value)) {
				hasFeature = Boolean.parseBoolean(value);
			}
		}

		return hasFeature;
	}

	public void setStatus(final Status status) {
		this.status = status;
		if (listeners != null) {
			for (final ChildStatusChangeListener listener : this.listeners) {
				listener.onStatusChanged(this, status);
			}
		}
	}

	public enum ChildType {
		Child,
		Youth,
	}

	public interface ChildStatusChangeListener {
		public void onStatusChanged(final Child child, final Status status);
	}

}
