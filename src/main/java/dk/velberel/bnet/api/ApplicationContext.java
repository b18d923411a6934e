/*
 * Sets itself as the static instance in onCreate, reads the stored language into both its locale
 * field and Config.locale, and loads the brand styling. Location state lives in two stores.
 * Per-child geofence and beacon flags sit in static maps reset by initLocationListsWithChildren,
 * while entry, exit and notification times are written through LocationCacheUtils. The institution
 * set and the activity-visible flag are held in memory only and start empty and false on each
 * process start.
 */
package dk.velberel.bnet.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's Application: holds the chosen locale (pref "pref_locale"), whether an activity is
 * visible, the institutions the user is inside and each child's geofence and beacon status.
 */
public class ApplicationContext extends Application {

    /**
     * Null until onCreate runs; getInstance returns null before then and getAppContext throws
     * NullPointerException.
     */
    private static ApplicationContext instance;
    private static boolean activityVisible;
    /**
     * Static and shared by all callers; for a child id that was never put, the getters return null
     * rather than false.
     */
    private static final Map<Integer, Boolean> childGeofencingStatus = new HashMap<>();
    private static final Map<Integer, Boolean> childBeaconStatus = new HashMap<>();

    /**
     * A set, so adding an id twice stores it once and a single remove clears it.
     */
    private final Set<Integer> currentInstitutions = new HashSet<>();
    private Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_locale", null);
        // Example: a stored "da" gives a Danish locale, and no stored value falls back to the
        // device default.
        locale = language != null ? new Locale(language) : Locale.getDefault();
        Config.locale = locale;
        NBStyle.Companion.loadBrand(this);
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public Locale getLocale() {
        return locale;
    }

    /** Stores the language code as "pref_locale" and makes it the app's locale. */
    public void updateLocale(String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // apply writes the preference in the background, while the locale fields below change at
        // once.
        editor.putString("pref_locale", language).apply();
        locale = new Locale(language);
        Config.locale = locale;
    }

    public void addCurrentInstitution(int institutionId) {
        currentInstitutions.add(institutionId);
    }

    public void removeCurrentInstitution(int institutionId) {
        currentInstitutions.remove(institutionId);
    }

    public boolean isInInstitution(int institutionId) {
        return currentInstitutions.contains(institutionId);
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /** Every child starts outside its geofence and beacon regions. */
    public static void initLocationListsWithChildren(List<Child> children) {
        childGeofencingStatus.clear();
        childBeaconStatus.clear();
        for (Child child : children) {
            childGeofencingStatus.put(child.id, false);
            childBeaconStatus.put(child.id, false);
        }
    }

    public static void addChildGeofencingStatus(int childId, boolean inRange) {
        childGeofencingStatus.put(childId, inRange);
    }

    public static Boolean getChildGeofencingStatus(int childId) {
        return childGeofencingStatus.get(childId);
    }

    public static void addChildBeaconStatus(int childId, boolean inRange) {
        childBeaconStatus.put(childId, inRange);
    }

    public static Boolean getChildBeaconStatus(int childId) {
        return childBeaconStatus.get(childId);
    }

    /** Records when a geofence was entered or left. */
    public static void addGeofencingTime(String locationId, boolean entered) {
        // Same as addLocationTime, with the arguments in the other order.
        addLocationTime(entered, locationId);
    }

    /** Records when a location (geofence or beacon region) was entered or left. */
    public static void addLocationTime(boolean entered, String locationId) {
        LocationCacheUtils cache = LocationCacheUtils.getInstance(getAppContext());
        if (entered) cache.saveLocationEnteredTime(locationId);
        else cache.saveLocationExitTime(locationId);
    }

    public static void addLocationNotification(String locationId) {
        LocationCacheUtils.getInstance(getAppContext()).saveLocationNotificationTime(locationId);
    }
}
