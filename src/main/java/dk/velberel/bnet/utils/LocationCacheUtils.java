/*
 * Records and reads per-location timestamps for three status types (entered, exited, notified) in
 * one private SharedPreferences file, each stored as epoch milliseconds under a key made from the
 * status type and the location id. The save methods stamp the current time, and the get methods
 * turn a stored value back into a Date or return null. cleanLocationSharedPreference prunes stored
 * entries whose key does not match any given location paired with one of the three status types.
 * One shared instance is created on first use.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import dk.velberel.bnet.geofence.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationCacheUtils {

    /**
     * Static, so the context passed to the first getInstance call is kept for the rest of the
     * process and contexts passed later are ignored.
     */
    private static LocationCacheUtils instance;

    private final Context mContext;
    /**
     * These three strings are the key prefixes and also the whole set that cleanup treats as
     * valid, so a new status type must also be added to getAllStatusTypeConstantsAsSet or cleanup
     * will delete its entries.
     */
    private final String ENTERED_LOCATION_PREFERENCE_KEY = "ENTERED_LOCATION";
    private final String EXIT_LOCATION_PREFERENCE_KEY = "EXIT_LOCATION";
    private final String NOTIFICATION_LOCATION_PREFERENCE_KEY = "NOTIFICATION_LOCATION";

    private LocationCacheUtils(final Context context) {
        this.mContext = context;
    }

    public static LocationCacheUtils getInstance(Context context) {
        if (instance == null)
            instance = new LocationCacheUtils(context);
        return instance;
    }

    public Date getLocationEnteredTime(String locationId) {
        return getFromSharedPreference(locationId, ENTERED_LOCATION_PREFERENCE_KEY);
    }

    public Date getLocationExitTime(String locationId) {
        return getFromSharedPreference(locationId, EXIT_LOCATION_PREFERENCE_KEY);
    }

    public Date getLocationNotificationTime(String locationId) {
        return getFromSharedPreference(locationId, NOTIFICATION_LOCATION_PREFERENCE_KEY);
    }

    /**
     * Keeps only keys equal to some location id combined with some status type. For example, with
     * ["A"] it keeps ENTERED_LOCATION_A, EXIT_LOCATION_A and NOTIFICATION_LOCATION_A and removes
     * ENTERED_LOCATION_B. An empty list removes every entry in the file.
     */
    public void cleanLocationSharedPreference(List<String> validLocations) {
        Set<String> allStatusTypeConsts = getAllStatusTypeConstantsAsSet();
        SharedPreferences prefs = mContext.getSharedPreferences(Constants.SharedPrefs.LOCATION_STATUS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The removals are queued on the editor rather than made in the map being iterated, and
        // they are all written together by apply, which persists asynchronously.
        for (Map.Entry<String,?> entry : prefs.getAll().entrySet()){
            boolean isValidKey = false;
            for (String locId: validLocations){
                for (String statTypeValue: allStatusTypeConsts){
                    String key = getPreferenceKey(locId, statTypeValue);
                    if(entry.getKey().equals(key))
                        isValidKey = true;
                }
            }
            if(!isValidKey)
                editor.remove(entry.getKey());
        }
        editor.apply();
    }

    public void saveLocationEnteredTime(String locationId) {
        saveAsSharedPreference(locationId, ENTERED_LOCATION_PREFERENCE_KEY);
    }

    public void saveLocationExitTime(String locationId) {
        saveAsSharedPreference(locationId, EXIT_LOCATION_PREFERENCE_KEY);
    }

    public void saveLocationNotificationTime(String locationId) {
        saveAsSharedPreference(locationId, NOTIFICATION_LOCATION_PREFERENCE_KEY);
    }

    /**
     * Returns null when nothing was saved for the pair, because 0 is the getLong default; a stored
     * value of exactly 0 also reads as null.
     */
    private Date getFromSharedPreference(String locationId, String statusType) {
        SharedPreferences prefs = this.mContext.getSharedPreferences(Constants.SharedPrefs.LOCATION_STATUS, Context.MODE_PRIVATE);
        String key = getPreferenceKey(locationId, statusType);
        long savedValue = prefs.getLong(key, 0L);
        if (savedValue == 0L)
            return null;
        return new Date(savedValue);
    }

    private void saveAsSharedPreference(String locationId, String statusType) {
        SharedPreferences prefs = this.mContext.getSharedPreferences(Constants.SharedPrefs.LOCATION_STATUS, Context.MODE_PRIVATE);
        String key = getPreferenceKey(locationId, statusType);
        // The value is wall-clock time in epoch milliseconds, and it overwrites any earlier time
        // saved for the same location and status.
        Long tsLong = Calendar.getInstance().getTime().getTime();
        prefs.edit().putLong(key, tsLong).apply();
    }

    private Set<String> getAllStatusTypeConstantsAsSet() {
        Set<String> allStatusTypeConstants = new HashSet<>();
        allStatusTypeConstants.add(ENTERED_LOCATION_PREFERENCE_KEY);
        allStatusTypeConstants.add(EXIT_LOCATION_PREFERENCE_KEY);
        allStatusTypeConstants.add(NOTIFICATION_LOCATION_PREFERENCE_KEY);
        return allStatusTypeConstants;
    }

    /**
     * For example, status "EXIT_LOCATION" with id "42" gives "EXIT_LOCATION_42". Cleanup compares
     * whole keys for equality, so ids that contain underscores still match.
     */
    private String getPreferenceKey(String locationId, String statusType) {
        return statusType + "_" + locationId;
    }
}
