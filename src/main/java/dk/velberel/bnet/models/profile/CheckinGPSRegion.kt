/*
 * Holds a check-in region from JSON: a latitude, longitude and range in meters, tied to an
 * institution, with checks for missing values and an id that falls back to the institution.
 */
package dk.velberel.bnet.models.profile

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CheckinGPSRegion(
        @SerializedName("Id") var regionId: String,
        @SerializedName("InstitutionId") var institutionId: Int,
        @SerializedName("Name") var name: String,
        @SerializedName("Latitude") var latitude: Double,
        @SerializedName("Longitude") var longitude: Double,
        @SerializedName("RangeInMeters") var rangeInMeters: Int
) : Serializable {
    /**
     * A zero in any numeric field rejects the region, so a point exactly on the equator or prime
     * meridian also counts as invalid.
     */
    fun isValid(): Boolean {
        return !(latitude == 0.0 || longitude == 0.0 || institutionId == 0 || rangeInMeters == 0 || regionId == null
                || TextUtils.isEmpty(regionId))
    }

    // Falls back to the institution id when the region id is missing, empty or the nil UUID
    fun getSafeId() = if (regionId == null
            || regionId == "00000000-0000-0000-0000-000000000000"
            || regionId == "") {
        "" + institutionId
    } else {
        // With an empty or nil id and institutionId 42, the branch above returns "42" instead.
        regionId
    }
}
