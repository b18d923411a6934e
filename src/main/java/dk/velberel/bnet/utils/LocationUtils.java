/*
 * Builds string keys by joining fields with underscores: a beacon's name, UUID, major and minor,
 * or a geofence's content and request ids.
 */
package dk.velberel.bnet.utils;

import dk.velberel.bnet.models.profile.BeaconModel;

public class LocationUtils {
    public static String getBeaconModelKey(final BeaconModel beaconModel) {
        return beaconModel.Name + "_" + beaconModel.Uuid.toString() + "_" + String.valueOf(beaconModel.Major) + "_" + String.valueOf(beaconModel.Minor);
    }

    /**
     * For example, contentId 7 with requestId 3 gives "7_3".
     */
    public static String getGeofenceKey(int contentId, int requestId) {
        return String.valueOf(contentId) + "_" + String.valueOf(requestId);
    }
}
