/*
 * Keeps a single, process-wide list of named geofences in step with two stores: a
 * SharedPreferences file, where each geofence is JSON keyed by its region's safe id, and the Play
 * services geofencing API. init must run first, since it sets the context, prefs and Gson and
 * loads the saved geofences sorted by safe id. Add and remove calls store their listener and
 * pending work in fields, then connect one shared GoogleApiClient with a one-shot callback. The
 * API result then updates memory and prefs and calls onGeofencesUpdated, or calls onError. A
 * successful add also starts high-accuracy location updates on the same client.
 */
package dk.velberel.bnet.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeofenceController implements LocationListener {
    /**
     * Created lazily by the first getInstance call and then shared, so every caller sees the same
     * lists and client.
     */
    private static GeofenceController INSTANCE = null;
    private final String TAG = GeofenceController.class.getName();
    /**
     * Milliseconds between location updates; the fastest interval is derived from it as 5000 / 4 =
     * 1250 ms.
     */
    private final int UPDATE_INTEVAL = 5000;

    private Context context;

    private List<NamedGeofence> namedGeofences;
    /**
     * Geofences queued for the next removal; each remove call replaces it, and the removal
     * callback reads it once the client connects.
     */
    private List<NamedGeofence> namedGeofencesToRemove;

    private SharedPreferences prefs;
    private Gson gson;

    /**
     * Only the listener from the latest add or remove call is kept, so results go to whoever
     * called last.
     */
    private GeofenceControllerListener listener;

    private GoogleApiClient googleApiClient;

    /**
     * Shared removal callback: it collects the safe ids of the queued geofences and asks Play
     * services to remove them; success drops them from prefs and memory, failure reports an error.
     */
    private GoogleApiClient.ConnectionCallbacks connectionRemoveListener = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // Unregisters itself first, so later connects made for other requests don't run this
            // removal again.
            googleApiClient.unregisterConnectionCallbacks(this);
            List<String> geofencesToRemove = new ArrayList<String>();
            for (NamedGeofence namedGeofence : namedGeofencesToRemove) {
                geofencesToRemove.add(namedGeofence.region.getSafeId());
            }
            // With an empty queue nothing is removed and the listener is never notified.
            if (geofencesToRemove.size() > 0) {
                LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofencesToRemove).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            removeSavedGeofences();
                        } else {
                            sendError();
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            sendError();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            sendError();
        }
    };

    public GeofenceController() {
    }

    public static GeofenceController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GeofenceController();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context so the singleton doesn't hold on to an activity.
        this.context = context.getApplicationContext();
        this.gson = new Gson();
        // Both lists start empty here, so calling init again reloads from prefs instead of adding
        // duplicates.
        this.namedGeofences = new ArrayList<>();
        this.namedGeofencesToRemove = new ArrayList<>();
        this.prefs = this.context.getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
        loadGeofences();
    }

    public List<NamedGeofence> getNamedGeofences() {
        return namedGeofences;
    }

    private void loadGeofences() {
        // Every entry in this prefs file is one geofence saved by saveGeofence, so all values are
        // parsed as NamedGeofence JSON.
        Map<String, ?> all = this.prefs.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String json = this.prefs.getString(entry.getKey(), null);
            NamedGeofence child = this.gson.fromJson(json, NamedGeofence.class);
            this.namedGeofences.add(child);
        }
        Collections.sort(this.namedGeofences);
    }

    private void removeSavedGeofences() {
        SharedPreferences.Editor editor = this.prefs.edit();
        for (NamedGeofence namedGeofence : this.namedGeofencesToRemove) {
            // NamedGeofence doesn't override equals, so indexOf matches by identity; the queued
            // objects must be the same instances held in namedGeofences, as returned by
            // getNamedGeofences.
            int index = this.namedGeofences.indexOf(namedGeofence);
            editor.remove(namedGeofence.region.getSafeId());
            this.namedGeofences.remove(index);
            editor.apply();
        }
        if (this.listener != null) {
            this.listener.onGeofencesUpdated();
        }
    }

    private void saveGeofence(NamedGeofence namedGeofence) {
        // Memory is updated and the listener told before the JSON is written to prefs under the
        // region's safe id.
        this.namedGeofences.add(namedGeofence);
        if (this.listener != null) {
            this.listener.onGeofencesUpdated();
        }
        String json = this.gson.toJson(namedGeofence);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(namedGeofence.region.getSafeId(), json);
        editor.apply();
    }

    public void removeGeofences(List<NamedGeofence> namedGeofences, GeofenceControllerListener listener) {
        // The caller's list is kept by reference, not copied.
        this.namedGeofencesToRemove = namedGeofences;
        this.listener = listener;
        connectWithCallbacks(this.connectionRemoveListener);
    }

    public void removeAllGeofences(GeofenceControllerListener listener) {
        // A separate copy is needed because removeSavedGeofences removes from namedGeofences while
        // iterating the queue.
        this.namedGeofencesToRemove = new ArrayList<>();
        // If init never ran, the list is null and the call does nothing, not even storing the
        // listener.
        if (this.namedGeofences != null) {
            for (NamedGeofence namedGeofence : this.namedGeofences) {
                this.namedGeofencesToRemove.add(namedGeofence);
            }
            this.listener = listener;
            connectWithCallbacks(this.connectionRemoveListener);
        }
    }

    public void addGeofence(final NamedGeofence namedGeofence, final GeofenceControllerListener listener) {
        this.listener = listener;
        connectWithCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                googleApiClient.unregisterConnectionCallbacks(this);

                // The PendingIntent routes transitions to LocationIntentService; FLAG_MUTABLE lets
                // Play services add the event extras, and request code 0 with FLAG_UPDATE_CURRENT
                // reuses one intent for every add.
                Intent intent = new Intent(context, LocationIntentService.class);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                try {
                    LocationServices.GeofencingApi.addGeofences(googleApiClient, getAddGeofencingRequest(namedGeofence), pendingIntent)
                            .setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    if (status.isSuccess()) {
                                        // The geofence is saved only after Play services accepts
                                        // it, and location updates start only then.
                                        saveGeofence(namedGeofence);
                                        createLocationRequest();
                                    } else {
                                        sendError();
                                    }
                                }
                            });
                } catch (IllegalArgumentException e) {
                    e.getMessage();
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                sendError();
            }
        });
    }

    private GeofencingRequest getAddGeofencingRequest(NamedGeofence namedGeofence) {
        List<Geofence> geofences = new ArrayList<>();
        geofences.add(namedGeofence.geofence());
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Initial triggers make Play services report enter, dwell or exit right away if the device
        // is already in that state when the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * The first call builds the client with the given callbacks and the failure listener, then
     * connects; later calls only register the new callbacks, which GoogleApiClient calls at once
     * if it is already connected.
     */
    private void connectWithCallbacks(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        if (this.googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(this.context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(this.connectionFailedListener)
                    .build();
            this.googleApiClient.connect();
        } else {
            this.googleApiClient.registerConnectionCallbacks(connectionCallbacks);
        }
    }

    private void sendError() {
        if (this.listener != null) {
            this.listener.onError();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Asks for fused updates every 5000 ms, accepting them as often as every 1250 ms; it relies on
     * googleApiClient having been connected by addGeofence, and the updates reach
     * onLocationChanged.
     */
    public void createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTEVAL);
        locationRequest.setFastestInterval(UPDATE_INTEVAL/4);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, locationRequest, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopLocationLogging() {
        // Stops the updates started by createLocationRequest; it needs googleApiClient to have
        // been built.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }


    /**
     * Receives the outcome of add and remove calls: onGeofencesUpdated after memory and prefs
     * change, onError when the connection or API call fails.
     */
    public interface GeofenceControllerListener {
        void onGeofencesUpdated();
        void onError();
    }
}
