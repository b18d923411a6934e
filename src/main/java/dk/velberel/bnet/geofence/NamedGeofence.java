/*
 * Pairs a child with its GPS check-in region, and Gson stores it as JSON. compareTo orders by the
 * region's safe id, and geofence() builds a circular Play services geofence whose request id is
 * that safe id, which lets LocationIntentService match events back to stored entries.
 */
package dk.velberel.bnet.geofence;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;

import dk.velberel.bnet.models.profile.CheckinGPSRegion;
import dk.velberel.bnet.models.profile.Child;

public class NamedGeofence implements Comparable {
    public Child child;
    public CheckinGPSRegion region;

    public NamedGeofence() {
    }

    @Override
    public int compareTo(@NonNull Object o) {
        NamedGeofence compareTo = (NamedGeofence) o;
        return this.region.getSafeId().compareTo(compareTo.region.getSafeId());
    }

    public Geofence geofence() {
        return new Geofence.Builder()
                .setRequestId(this.region.getSafeId())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setCircularRegion(this.region.getLatitude(), this.region.getLongitude(), this.region.getRangeInMeters())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(2000)
                .build();
    }
}
