/*
 * Checks ConfigUtils against the static Config fields and a Profile parsed with the app's Gson. A
 * config dictionary is applied twice, to show which keys overwrite an earlier value and which
 * leave it. Then per-child feature settings are queried through the profile and turned into the
 * settings header flags. Config fields are static and shared, so each test sets the ones it
 * asserts on before calling the code.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.SparseBooleanArray;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils.CustomerFeatureType;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    // The profile's config dictionary sets Config's client_/role_ settings; absent or empty entries keep the old value.
    @Test
    public void configDictionaryAppliesToConfig() {
        // Starting values are set first because Config is static and may still hold values from
        // another test in the same run.
        Config.client_help_center_url = "";
        Config.client_translation_key_contactbook = "contact_book_title";
        Config.client_has_about_html_version = false;
        Config.role_has_media_download = false;
        Map<String, String> settings = new HashMap<>();
        settings.put("client_help_center_url", "https://help.example/faq");
        // An empty value is expected to leave the starting value, contact_book_title, in place.
        settings.put("client_translation_key_contactbook", "");
        settings.put("client_has_about_html_version", "true");
        // Flags are read without regard to case: both "true" and "TRUE" set them.
        settings.put("role_has_media_download", "TRUE");
        // The sepa keys land in differently named fields, sepaIdentificationNumber and
        // sepaPaymentDeadline, and the deadline stays the string "5".
        settings.put("client_sepa_identification_number", "DK12ZZZ");
        settings.put("client_sepa_payment_deadline", "5");
        ConfigUtils.handleConfigParametersFromDisctionary(settings, RuntimeEnvironment.getApplication());
        assertEquals("https://help.example/faq", Config.client_help_center_url);
        assertEquals("contact_book_title", Config.client_translation_key_contactbook);
        assertTrue(Config.client_has_about_html_version);
        assertTrue(Config.role_has_media_download);
        assertEquals("DK12ZZZ", Config.sepaIdentificationNumber);
        assertEquals("5", Config.sepaPaymentDeadline);

        // The second dictionary lacks the help center URL and the about flag, which keep the first
        // call's values; the two keys it does have overwrite theirs, false included.
        Map<String, String> later = new HashMap<>();
        later.put("role_has_media_download", "false");
        later.put("client_translation_key_contactbook", "messenger_title");
        ConfigUtils.handleConfigParametersFromDisctionary(later, RuntimeEnvironment.getApplication());
        assertFalse(Config.role_has_media_download);
        assertEquals("messenger_title", Config.client_translation_key_contactbook);
        assertEquals("https://help.example/faq", Config.client_help_center_url);
        assertTrue(Config.client_has_about_html_version);
    }

    // Feature gates per child, read from the children's AppConfigurationSettings (keys as the stand-in sends them), and the settings headers built from them.
    @Test
    public void featureGatesPerChild() {
        // Child 101 turns on PLAYDATE ("true"), PROFILE_IMAGE ("TRUE") and contract_signing, but
        // VOUCHER "yes" counts as off. Child 102 has PLAYDATE "false", MESSENGER "True" and an
        // empty CHECKIN_OUT.
        Profile profile = GsonRequest.getGson().fromJson("{\"Id\":5,\"Children\":["
                + "{\"Id\":101,\"AppConfigurationSettings\":{\"PLAYDATE\":\"true\",\"VOUCHER\":\"yes\",\"PROFILE_IMAGE\":\"TRUE\",\"contract_signing\":\"true\"}},"
                + "{\"Id\":102,\"AppConfigurationSettings\":{\"PLAYDATE\":\"false\",\"MESSENGER\":\"True\",\"CHECKIN_OUT\":\"\"}}]}", Profile.class);
        // This profile is made the current one before the header list is built below from these
        // children's settings.
        Profile.setSelf(profile);
        assertTrue(profile.doesAnyChildHasAccess(CustomerFeatureType.PLAYDATE));
        assertTrue(profile.doesAnyChildHasAccess(CustomerFeatureType.contract_signing));
        assertFalse(profile.doesAnyChildHasAccess(CustomerFeatureType.VOUCHER));
        // No child lists GPS_CHECKIN, so it is off.
        assertFalse(profile.doesAnyChildHasAccess(CustomerFeatureType.GPS_CHECKIN));
        assertTrue(profile.doesChildHasAccess(101, CustomerFeatureType.PLAYDATE));
        assertFalse(profile.doesChildHasAccess(102, CustomerFeatureType.PLAYDATE));
        assertEquals(1, profile.getAllChildrenWithAccess(CustomerFeatureType.MESSENGER).size());
        // Only child 102 has MESSENGER, so the list holds one child, with id 102.
        assertEquals(102, profile.getAllChildrenWithAccess(CustomerFeatureType.MESSENGER).get(0).id);

        Config.client_help_center_url = "";
        // The header array is reset and the help center URL emptied, and the help center header is
        // then expected to be off.
        Config.headerBoolArray = new SparseBooleanArray();
        SparseBooleanArray headers = new SparseBooleanArray();
        ConfigUtils.prepareSettingsHeaderList(headers);
        // The array passed in is filled and that same instance is stored as
        // Config.headerBoolArray.
        assertSame(headers, Config.headerBoolArray);
        assertTrue(headers.get(R.id.pref_header_picture));
        // get(key, true) gives true for a missing key, so these checks pass only when the header
        // is stored as false.
        assertFalse(headers.get(R.id.pref_header_checkin_pincode, true));
        assertFalse(headers.get(R.id.pref_header_contact_permissions, true));
        assertFalse(headers.get(R.id.pref_header_help_center, true));
        assertFalse(headers.get(R.id.pref_header_terms, true));
    }
}
