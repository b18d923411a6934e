package dk.velberel.bnet.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.List;
import java.util.Map;

/**
 * Applies the configuration that comes with the profile: the features each child has (keys of
 * its AppConfigurationSettings), the settings headers shown, and the client settings of Config.
 */
public class ConfigUtils {

    /**
     * A feature a customer can switch on per child. The config key is the constant's name as
     * spelled (the server's keys: "PLAYDATE", "contract_signing").
     */
    public enum CustomerFeatureType {
        /**
         * getConfigKey returns name(), so every constant must keep its spelling exactly as it
         * stands; renaming one changes the key looked up.
         */
        AUTO_TROANSLATION,
        BULLITIN,
        CAPACITY_ENROLLMENT,
        CAPACITY_WAITING_LIST,
        CHECKIN_MESSAGE,
        CHECKIN_OUT,
        CHILD_CONTACT,
        CONTRACT_DIGITAL_SIGNATURE_ONLLY,
        CONTRACT_FEEDBACK,
        CONTRACT_HOURS,
        DOSSIER_REPORT,
        GALLERY,
        GPS_CHECKIN,
        INDEXCARD,
        MAIL_NOTIFIATION,
        MEALPLAN,
        MEDICAL_RESULT,
        MESSENGER,
        PERMISSION,
        PLAYDATE,
        PORTFOLIO,
        PROFILE_IMAGE,
        ROLLING_WEEK,
        SETTINGS,
        SETTINGS_CHECKIN,
        SURVEY,
        TERMINATION_CONTRACT,
        TIME_MANAGEMENT,
        USER_FEEDBACK,
        VACATION,
        VACCINATION_DOCUMENTATION,
        VOUCHER,
        /**
         * Lower case because the key name() must return is lower case.
         */
        contract_signing;

        public String getConfigKey() {
            return name();
        }
    }

    /**
     * Decides which settings headers are shown (true) or hidden (false) for the logged-in user,
     * fills the given array with it and makes it Config.headerBoolArray. The terms header keeps
     * the state the login or the terms check gave it.
     */
    public static void prepareSettingsHeaderList(SparseBooleanArray headers) {
        Profile profile = Profile.getInstance();
        // Each header is shown when at least one child has the feature.
        headers.put(R.id.pref_header_picture, anyChildHas(profile, CustomerFeatureType.PROFILE_IMAGE));
        headers.put(R.id.pref_header_contact_permissions, anyChildHas(profile, CustomerFeatureType.CHILD_CONTACT));
        headers.put(R.id.pref_header_checkin_notification, anyChildHas(profile, CustomerFeatureType.SETTINGS_CHECKIN));
        headers.put(R.id.pref_header_checkin_pincode, anyChildHas(profile, CustomerFeatureType.CHECKIN_OUT));
        // This reads Config as it is now, so client settings applied later do not change this
        // header until the next call.
        headers.put(R.id.pref_header_help_center, !TextUtils.isEmpty(Config.client_help_center_url));

        // indexOfKey is negative when the key is absent. A terms state already in Config wins over
        // the one derived from the profile.
        int termsIndex = Config.headerBoolArray.indexOfKey(R.id.pref_header_terms);
        if (termsIndex >= 0) {
            headers.put(R.id.pref_header_terms, Config.headerBoolArray.valueAt(termsIndex));
        } else {
            // With no earlier state, the header is shown when the terms were accepted or a terms
            // id exists.
            headers.put(R.id.pref_header_terms, profile.conditionsOfUseAcceptedStatus || !TextUtils.isEmpty(profile.termsOfServiceId));
        }
        // Config now refers to the caller's array itself, so later changes to it show through
        // Config.
        Config.headerBoolArray = headers;
    }

    /** Null-safe: a profile without children has no features. */
    private static boolean anyChildHas(Profile profile, CustomerFeatureType feature) {
        return !profile.getAllChildrenWithAccess(feature).isEmpty();
    }

    /**
     * Every child starts outside its geofences; the status is then kept up by the geofence
     * transitions.
     */
    public static void setGeofenceStatus(List<Child> children) {
        // A null list leaves any earlier statuses untouched.
        if (children == null) {
            return;
        }
        for (Child child : children) {
            // Children without GPS_CHECKIN get no entry at all.
            if (child.hasFeature(CustomerFeatureType.GPS_CHECKIN.getConfigKey())) {
                dk.velberel.bnet.api.ApplicationContext.addChildGeofencingStatus(child.id, false);
            }
        }
    }

    /**
     * Beacon monitoring is on when some child's institution has check-in beacon regions.
     */
    public static void setBeaconStatus(List<Child> children) {
        // A null or empty list turns monitoring off; one institution with regions is enough, so
        // the loop stops there.
        boolean hasBeacons = false;
        if (children != null) {
            for (Child child : children) {
                if (child.institution != null && child.institution.checkinBeaconRegions != null
                        && !child.institution.checkinBeaconRegions.isEmpty()) {
                    hasBeacons = true;
                    break;
                }
            }
        }
        Config.hasBeacons = hasBeacons;
    }

    /**
     * Applies the client_ and role_ entries of the profile's configuration dictionary to Config.
     * Missing entries leave Config as it is.
     */
    public static void handleConfigParametersFromDisctionary(Map<String, String> settings, Context context) {
        if (settings == null) {
            return;
        }
        String helpCenterUrl = settings.get("client_help_center_url");
        // A present but empty URL is stored, which hides the help center header; a missing key
        // keeps the old URL.
        if (helpCenterUrl != null) {
            Config.client_help_center_url = helpCenterUrl;
        }
        String contactBookKey = settings.get("client_translation_key_contactbook");
        // Unlike the URL, an empty key here is ignored and the old key stays.
        if (!TextUtils.isEmpty(contactBookKey)) {
            Config.client_translation_key_contactbook = contactBookKey;
        }
        String aboutHtml = settings.get("client_has_about_html_version");
        if (aboutHtml != null) {
            // parseBoolean gives true only for "true" in any case; "yes" or "1" give false.
            Config.client_has_about_html_version = Boolean.parseBoolean(aboutHtml);
        }
        String mediaDownload = settings.get("role_has_media_download");
        if (mediaDownload != null) {
            Config.role_has_media_download = Boolean.parseBoolean(mediaDownload);
        }
        String sepaId = settings.get("client_sepa_identification_number");
        // The SEPA values are stored exactly as given.
        if (sepaId != null) {
            Config.sepaIdentificationNumber = sepaId;
        }
        String sepaDeadline = settings.get("client_sepa_payment_deadline");
        if (sepaDeadline != null) {
            Config.sepaPaymentDeadline = sepaDeadline;
        }
    }
}
