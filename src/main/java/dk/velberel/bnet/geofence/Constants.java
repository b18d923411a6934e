package dk.velberel.bnet.geofence;

public final class Constants {

    private Constants() {}

    /** Names of the SharedPreferences files the geofence and location code keeps. */
    public static final class SharedPrefs {
        /**
         * Renaming these points to new, empty files; values stored under the old names are no
         * longer read.
         */
        public static final String GEOFENCES = "SHARED_PREFS_GEOFENCES";
        public static final String LOCATION_STATUS = "SHARED_PREFS_LOCATION_STATUS";

        private SharedPrefs() {}
    }
}
