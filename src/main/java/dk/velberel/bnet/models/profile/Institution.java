package dk.velberel.bnet.models.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Institution implements Serializable {

	public int InstitutionId;

	@SerializedName(value = "InstitutionName")
	public String name;

	public double Longitude;
	public double Latitude;

	//Locations
	@SerializedName(value = "Locations")
	public List<CheckinGPSRegion> checkinGPSRegions;

	//Beacons - Checkin Beacons
	@SerializedName(value = "Beacons")
	public List<BeaconModel> checkinBeaconRegions;

	public String getName() {
		return name;
	}

	/**
	 * Falls back to a single region at the institution's coordinates when no regions are set.
	 *
	 * @return Valid checkin regions.
	 */
	public List<CheckinGPSRegion> getValidRegions() {
		// When Locations is present, only regions that report valid are kept, even if that leaves
		// none. The fallback is used only when the list itself is null.
		final List<CheckinGPSRegion> checkinGPSRegions = new ArrayList<>();
		if (this.checkinGPSRegions != null) {
			for (final CheckinGPSRegion region : this.checkinGPSRegions) {
				if (region.isValid()) {
					checkinGPSRegions.add(region);
				}
			}
		} else {
			if (isLatitudeAndLongitideValid()) {
				//Create arbitrary regionIdentifier
				final String regionIdentifier = "" + Latitude + Longitude;
				final CheckinGPSRegion checkinGPSRegion = new CheckinGPSRegion(regionIdentifier, InstitutionId, "", Latitude, Longitude, 100);
				checkinGPSRegions.add(checkinGPSRegion);
			}
		}
		return checkinGPSRegions;
	}

	//Can be used to check if the coordinates of the Institution model are valid.
	public Boolean isLatitudeAndLongitideValid() {

		// A coordinate of exactly 0 is treated as unset, so an institution on the equator or prime
		// meridian is rejected.
		if (Latitude == 0 || Longitude == 0) {
			return false;
		} else {
			return true;
		}
	}

}
