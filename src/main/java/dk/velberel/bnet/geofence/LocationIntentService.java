/*
 * Handles geofence events delivered through the PendingIntent that GeofenceController registers,
 * on IntentService's worker thread. Each intent first prunes stored geofences, then matches each
 * triggering geofence's request id against the safe ids stored in the shared prefs file. For each
 * match that has a child and institution, it adds or removes the institution as current on
 * ApplicationContext and broadcasts the LOCATIONUPDATE action with the transition and institution
 * id. A dwell is handled like an enter.
 */
package dk.velberel.bnet.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import dk.velberel.bnet.api.ApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationIntentService extends IntentService {
    /**
     * Broadcast action; receivers read the extras "transition", a Transition value, and
     * "institutionId".
     */
    public static String update = "LOCATIONUPDATE";
    private final String TAG = LocationIntentService.class.getName();
    private SharedPreferences prefs;
    private Gson gson;
    public enum Transition {ENTER, EXIT}

    public LocationIntentService() {
        super("LocationIntentService");
    }

    private void onEnteredGeofences(List<String> geofenceIds) {
        handleTransitionEvent(geofenceIds, Transition.ENTER);
    }

    private void onExitGeofences(List<String> geofenceIds) {
        handleTransitionEvent(geofenceIds, Transition.EXIT);
    }

    /**
     * For each id, all prefs entries are parsed again until one's safe id matches.
     */
    private void handleTransitionEvent(List<String> geofenceIds, Transition type) {
        if (geofenceIds != null) {
            for (String geofenceId : geofenceIds) {
                Map<String, ?> all = this.prefs.getAll();
                NamedGeofence namedGeofence = null;
                String id = "";
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    String json = this.prefs.getString(entry.getKey(), null);
                    namedGeofence = this.gson.fromJson(json, NamedGeofence.class);
                    if (namedGeofence != null) {
                        if (namedGeofence.region.getSafeId().equals(geofenceId)) {
                            id = namedGeofence.region.getSafeId();
                            break;
                        }
                    }
                }
                // Both checks are needed: without a match, id stays "" while namedGeofence still
                // holds the last entry parsed.
                if (!id.equals("") && namedGeofence != null) {
                    // Geofences without a child or institution change no state and send no
                    // broadcast.
                    if (namedGeofence.child != null && namedGeofence.child.institution != null) {
                        if (type == Transition.ENTER) {
                            ApplicationContext.getInstance().addCurrentInstitution(namedGeofence.child.institution.InstitutionId);
                        } else {
                            ApplicationContext.getInstance().removeCurrentInstitution(namedGeofence.child.institution.InstitutionId);
                        }
                        Intent intent = new Intent(LocationIntentService.update);
                        intent.putExtra("transition", type);
                        intent.putExtra("institutionId", namedGeofence.child.institution.InstitutionId);
                        sendBroadcast(intent);
                    }
                }
            }
        }
    }

    private void onError(int errorCode) {

    }

    /**
     * Deletes every stored entry whose JSON has no "RangeInMeters" field, then reopens the prefs
     * file for the lookups that follow.
     */
    public void cleanupAndLoadPref() {
        this.prefs = this.getApplicationContext().getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
        Map<String, ?> all = this.prefs.getAll();
        SharedPreferences.Editor editor = this.prefs.edit();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String json = this.prefs.getString(entry.getKey(), null);
            if (!json.contains("\"RangeInMeters\"")) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
        this.prefs = this.getApplicationContext().getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Pruning runs before any lookup, and gson is created here because handleTransitionEvent
        // parses with it.
        cleanupAndLoadPref();
        this.gson = new Gson();
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                int errorCode = geofencingEvent.getErrorCode();
                onError(errorCode);
            } else {
                int transition = geofencingEvent.getGeofenceTransition();
                // Any other transition value is ignored.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();

                    List<String> geofenceIds = new ArrayList<String>();
                    for (Geofence geofence : geofences) {
                        geofenceIds.add(geofence.getRequestId());
                    }

                    // Only EXIT means leaving; ENTER and DWELL both add the institution, so a
                    // dwell after an enter adds it again.
                    if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExitGeofences(geofenceIds);
                    } else {
                        onEnteredGeofences(geofenceIds);
                    }
                }
            }
        }
    }
}
