/*
 * Robolectric tests for the settings screens reached from BNetActivity's drawer header; they check
 * each screen's views, the requests StandIn records, and the values in StandIn.state() and the
 * default shared preferences. openHeader builds a main activity, follows its settings intent into
 * SettingsActivity, keeps that activity's controller in the controller field and returns the
 * fragment for one header. clickPreference and enterText drive preference rows and their dialogs
 * much as a tap would. StandIn is started once for the class, so tests that change its shared
 * state or static Config fields put them back in finally blocks.
 */
package dk.velberel.bnet.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.State;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.BuildConfig;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.requests.RequestUtils;
import dk.velberel.bnet.fcm.MyFirebaseMessagingService;
import dk.velberel.bnet.fragments.settings.AboutPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinNotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinPinCodePreferenceFragment;
import dk.velberel.bnet.fragments.settings.ContactPermissionsPreferenceFragment;
import dk.velberel.bnet.fragments.settings.FaqPreferenceFragment;
import dk.velberel.bnet.fragments.settings.GeneralPreferenceFragment;
import dk.velberel.bnet.fragments.settings.HotlinePreferenceFragment;
import dk.velberel.bnet.fragments.settings.NotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.PrivacyPolicyPreferenceFragment;
import dk.velberel.bnet.fragments.settings.ProfilePreferenceFragment;
import dk.velberel.bnet.fragments.settings.SecurityPreferenceFragment;
import dk.velberel.bnet.menu.helpcenter.HelpCenterFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.LocationUtils;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class SettingsJobsTest {
    /**
     * Replaced by each openHeader call, so it always controls the most recently opened settings
     * activity; tests use it to pause or destroy that activity and to read the activities it
     * started.
     */
    private ActivityController<SettingsActivity> controller;

    @BeforeClass
    public static void up() {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        StandIn.cancelPendingCalls();
    }

    @Before
    public void logIn() throws InterruptedException {
        // Each test logs in afresh; the activities are built later, inside openHeader or the test
        // itself.
        StandIn.logIn();
    }

    // The profile header shows the stand-in's phone and e-mail; a new phone is put and shows next time.
    @Test
    public void profileShowsAndSavesContactInfo() throws Exception {
        ProfilePreferenceFragment profile = openHeader(R.id.pref_header_profile, ProfilePreferenceFragment.class);
        EditTextPreference phone = (EditTextPreference) profile.findPreference("pref_profile_phone");
        // The phone summary shows the value held for the user.
        assertEquals("+45 20 41 17 33", phone.getSummary());
        assertEquals("mette.lund@example.org", profile.findPreference("pref_profile_email").getSummary());

        // The phone is entered through the preference's own dialog; the test waits for the PUT,
        // then checks that the phone changed and the e-mail kept its value.
        enterText(profile, phone, "+4531526470");
        StandIn.await(() -> !StandIn.state().requests("PUT", "/users/5/contactinfo").isEmpty());
        assertEquals("+4531526470", StandIn.state().user(StandIn.USER).Phone);
        assertEquals("mette.lund@example.org", StandIn.state().user(StandIn.USER).Email);

        // Reopening builds a new main and settings activity, so the summary here comes from a
        // fresh read, not the old fragment.
        ProfilePreferenceFragment again = openHeader(R.id.pref_header_profile, ProfilePreferenceFragment.class);
        assertEquals("+4531526470", again.findPreference("pref_profile_phone").getSummary());
    }

    // The code's check: an invalid e-mail shows the app's message, is not stored and nothing is sent.
    @Test
    public void invalidEmailIsRefused() throws Exception {
        ProfilePreferenceFragment profile = openHeader(R.id.pref_header_profile, ProfilePreferenceFragment.class);
        // PUTs are counted first because requests made by earlier tests stay in the log.
        int puts = StandIn.state().requests("PUT", "/users/5/contactinfo").size();
        EditTextPreference email = (EditTextPreference) profile.findPreference("pref_profile_email");
        enterText(profile, email, "not an address");
        assertEquals(profile.getString(R.string.settings_pref_profile_alert_invalid_email), ShadowToast.getTextOfLatestToast());
        // The preference keeps its old text after the refused input.
        assertEquals("mette.lund@example.org", email.getText());
        assertEquals(puts, StandIn.state().requests("PUT", "/users/5/contactinfo").size());
    }

    // The levels per child come from the stand-in; a changed level is put when the screen closes.
    @Test
    public void contactPermissionsAreReadAndChanged() throws Exception {
        ContactPermissionsPreferenceFragment permissions = openHeader(R.id.pref_header_contact_permissions, ContactPermissionsPreferenceFragment.class);
        // The preference screen stays null until the levels are read, so the test waits for it
        // before looking at categories.
        StandIn.await(() -> permissions.getPreferenceScreen() != null);
        // The first category and its first preference hold the first child's address level.
        PreferenceCategory emil = (PreferenceCategory) permissions.getPreferenceScreen().getPreference(0);
        assertEquals("Emil", emil.getTitle());
        ListPreference address = (ListPreference) emil.getPreference(0);
        assertEquals("Staff", address.getSummary());

        clickPreference(permissions, address);
        // Item 2 of the level list is chosen, and the summary must change at once, before anything
        // is sent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Staff and parents", address.getSummary());
        // Closing the activity sends the levels: exactly one PUT for each of the two children.
        controller.pause().stop().destroy();
        StandIn.await(() -> StandIn.state().requests("PUT", "/users/5/101/ContactInfoPermissions").size() == 1
                && StandIn.state().requests("PUT", "/users/5/102/ContactInfoPermissions").size() == 1);
        JsonObject stored = StandIn.state().contactInfoPermissions.get(0);
        // Entry 0 must read "Parents" for both Adresse and Email after the PUT.
        assertEquals("Parents", stored.get("Adresse").getAsString());
        assertEquals("Parents", stored.get("Email").getAsString());
    }

    // The stand-in has no levels for Ida: the screen shows Emil's with the error, and closing after a change puts
    // only Emil's levels, none made up for Ida.
    @Test
    public void contactPermissionsShowWhenOneChildFails() throws Exception {
        // The second child's levels are removed before the screen opens and added back at the same
        // index in finally, so later tests see the original list.
        JsonObject ida = StandIn.state().contactInfoPermissions.remove(1);
        try {
            // PUT counts are taken first because earlier tests may already have logged some.
            int idaPuts = StandIn.state().requests("PUT", "/users/5/102/ContactInfoPermissions").size();
            int emilPuts = StandIn.state().requests("PUT", "/users/5/101/ContactInfoPermissions").size();
            ContactPermissionsPreferenceFragment permissions = openHeader(R.id.pref_header_contact_permissions, ContactPermissionsPreferenceFragment.class);
            StandIn.await(() -> permissions.getPreferenceScreen() != null);
            // Only one category is built, and the error toast tells of the child whose levels
            // failed.
            assertEquals(1, permissions.getPreferenceScreen().getPreferenceCount());
            PreferenceCategory emil = (PreferenceCategory) permissions.getPreferenceScreen().getPreference(0);
            assertEquals("Emil", emil.getTitle());
            assertEquals(permissions.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());

            clickPreference(permissions, emil.getPreference(0));
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
            StandIn.await(() -> StandIn.state().requests("PUT", "/users/5/101/ContactInfoPermissions").size() == emilPuts + 1);
            // The second child's PUT count must not change, so no levels are sent for a child that
            // was never read.
            assertEquals(idaPuts, StandIn.state().requests("PUT", "/users/5/102/ContactInfoPermissions").size());
        } finally {
            StandIn.state().contactInfoPermissions.add(1, ida);
        }
    }

    // A level the stand-in holds none for (never set) shows as Nobody.
    @Test
    public void unsetContactPermissionShowsNobody() throws Exception {
        // The Phone entry is removed from the second child's levels before the screen opens.
        StandIn.state().contactInfoPermissions.get(1).remove("Phone");
        ContactPermissionsPreferenceFragment permissions = openHeader(R.id.pref_header_contact_permissions, ContactPermissionsPreferenceFragment.class);
        StandIn.await(() -> permissions.getPreferenceScreen() != null);
        PreferenceCategory second = (PreferenceCategory) permissions.getPreferenceScreen().getPreference(1);
        // Index 3 in the second category is expected to show "Nobody" for the missing level.
        assertEquals("Nobody", ((ListPreference) second.getPreference(3)).getSummary());
    }

    // The e-mail notification choices come from the stand-in and are saved when the screen pauses.
    @Test
    public void emailNotificationsAreReadAndSaved() throws Exception {
        NotificationPreferenceFragment notifications = openHeader(R.id.pref_header_notifications, NotificationPreferenceFragment.class);
        CheckBoxPreference news = (CheckBoxPreference) notifications.findPreference("pref_notification_email_news");
        CheckBoxPreference media = (CheckBoxPreference) notifications.findPreference("pref_notification_email_media");
        // The test treats the news box becoming enabled as the sign that the choices have been
        // read.
        StandIn.await(news::isEnabled);
        assertTrue(news.isChecked());
        assertFalse(media.isChecked());

        clickPreference(notifications, media);
        // Pausing the activity triggers the save; the test then waits for the PUT.
        controller.pause();
        StandIn.await(() -> !StandIn.state().requests("PUT", "/users/5/mail/notification").isEmpty());
        JsonObject stored = StandIn.state().emailNotificationSettings.get(0);
        // Media is now on, news stays on, and the notification address is kept.
        assertTrue(stored.get("ReceiveMediaNotifications").getAsBoolean());
        assertTrue(stored.get("ReceiveNewsNotifications").getAsBoolean());
        assertEquals("mette.lund@example.org", stored.get("NotificationEmail").getAsString());
    }

    // The push switch, on by default, switched off on the notification screen stops the posting of a push message.
    @Test
    public void pushSwitchOffStopsPosting() throws Exception {
        NotificationPreferenceFragment notifications = openHeader(R.id.pref_header_notifications, NotificationPreferenceFragment.class);
        SwitchPreference push = (SwitchPreference) notifications.findPreference("pref_notification");
        assertTrue(push.isChecked());
        clickPreference(notifications, push);
        // The click writes false under "pref_notification"; the default of true given here means
        // only an explicit false can pass this check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(controller.get()).getBoolean("pref_notification", true));

        // The message is handed straight to the service's onMessageReceived, and no notification
        // may be posted afterwards.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("CloudMessageType", "News").addData("Count", "1")
                .addData("CloudMessageReceiver", "{\"Name\":\"Emil\",\"UserId\":101}").build());
        assertTrue(shadowOf(controller.get().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    // The PIN screen shows when the seeded code was made; a new code is made, shown, and its date shows.
    @Test
    public void pickupPinIsRegenerated() throws Exception {
        CheckinPinCodePreferenceFragment pin = openHeader(R.id.pref_header_checkin_pincode, CheckinPinCodePreferenceFragment.class);
        TextView date = pin.getView().findViewById(R.id.fragment_checkin_pincode_generation_date);
        // The generation date starts empty and is filled once the code is read.
        StandIn.await(() -> date.getText().length() > 0);
        String seeded = date.getText().toString();

        pin.getView().findViewById(R.id.fragment_checkin_pincode_generate_pincode_button_container).performClick();
        // A changed date marks that the new code has arrived.
        StandIn.await(() -> !date.getText().toString().equals(seeded));
        // The code is read from the first pinCodes entry as a number and turned into text to
        // search the dialog's message.
        String code = String.valueOf(StandIn.state().pinCodes.get(0).get("PinCode").getAsInt());
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.new_pin_code_alert_message)).contains(code));
        assertFalse(code.equals("4821"));
    }

    // Resetting the fingerprint clears the stored login the fingerprint login uses, and the next
    // login screen offers fingerprint login afresh.
    @Test
    public void fingerprintResetClearsStoredLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the stored login and the "On" status are in place
        // before the security screen opens.
        prefs.edit().putString("encrypted_password", "x1y2").putString("username_storage", StandIn.USER)
                .putString("username_storage_new", StandIn.USER).putString("biometrics_state_status", "On").commit();
        // A secure keyguard, the fingerprint permission, detected hardware and one enrolled
        // fingerprint are all set up before the security screen opens.
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        SecurityPreferenceFragment security = openHeader(R.id.pref_header_security, SecurityPreferenceFragment.class);
        clickPreference(security, security.findPreference("pref_security_reset_fp"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the reset the confirm button posts before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored password and both user names are removed, hasBeenReset is set, and the
        // biometrics status becomes "Off".
        assertNull(prefs.getString("encrypted_password", null));
        assertNull(prefs.getString("username_storage", null));
        assertTrue(prefs.getBoolean("hasBeenReset", false));
        assertNull(prefs.getString("username_storage_new", null));
        assertEquals("Off", prefs.getString("biometrics_state_status", null));

        // A freshly built login screen must show the fingerprint toggle with its activate text.
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        TextView toggle = login.findViewById(R.id.textview_login_fingerprint_toggle);
        assertEquals(android.view.View.VISIBLE, toggle.getVisibility());
        assertEquals(login.getString(R.string.login_biometrics_fingerprint_activate), toggle.getText().toString());
    }

    // A new language becomes the app's locale, goes with each call, and is read again at a restart.
    @Test
    public void languageChangeReachesCallsAndSurvivesRestart() throws Exception {
        // Starting from "en" makes the choice of item 0, giving "da", a real change.
        ApplicationContext.getInstance().updateLocale("en");
        GeneralPreferenceFragment general = openHeader(R.id.pref_header_general, GeneralPreferenceFragment.class);
        ListPreference language = (ListPreference) general.findPreference("pref_locale");
        clickPreference(general, language);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Idling lets the locale change posted by the choice finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("da", ApplicationContext.getInstance().getLocale().getLanguage());
        assertEquals("da", LocaleUtils.getAppLanguage(ApplicationContext.getInstance()));
        Map<String, String> headers = new HashMap<>();
        // addStandartHeaders fills the map; its Assemble-Metadata value must contain the quoted
        // language code.
        RequestUtils.addStandartHeaders(headers);
        assertTrue(headers.get("Assemble-Metadata").contains("\"da\""));
        assertEquals("da", PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getInstance()).getString("pref_locale", null));
        // Running onCreate again reads the stored language back, the same path an app restart
        // takes.
        ApplicationContext.getInstance().onCreate();
        assertEquals("da", ApplicationContext.getInstance().getLocale().getLanguage());
    }

    // The check-in screen lists the institution's location with what the geofence code stored,
    // and its location row opens the system's location settings.
    @Test
    public void checkinLocationsShowWhatGeofenceStored() throws Exception {
        // The check-in feature is switched on for child 101, then the login is repeated so the new
        // setting is read; finally switches it back off.
        Map<String, String> features = StandIn.state().child(101).AppConfigurationSettings;
        features.put("SETTINGS_CHECKIN", "true");
        try {
            StandIn.logIn();
            // An entered time is saved for the geofence key of child 101 and 11 before the screen
            // opens, and must still be there after the screen lists the location.
            LocationCacheUtils.getInstance(RuntimeEnvironment.getApplication()).saveLocationEnteredTime(LocationUtils.getGeofenceKey(101, 11));
            CheckinNotificationPreferenceFragment checkin = openHeader(R.id.pref_header_checkin_notification, CheckinNotificationPreferenceFragment.class);
            RecyclerView locations = checkin.getView().findViewById(R.id.fragment_checkin_notification_recycleview_location_data);
            // The wait ensures the RecyclerView has at least one laid-out row before the first is
            // read.
            StandIn.await(() -> locations.getChildCount() > 0);
            TextView region = locations.getChildAt(0).findViewById(R.id.fragment_checkin_notification_textview_region_name);
            assertEquals("55.6761 - 12.5683", region.getText().toString());
            assertNotNull(LocationCacheUtils.getInstance(RuntimeEnvironment.getApplication()).getLocationEnteredTime(LocationUtils.getGeofenceKey(101, 11)));

            checkin.getView().findViewById(R.id.fragment_checkin_notification_location_settings_container).performClick();
            // The location settings row must start an activity with the system's location-source
            // settings action.
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        } finally {
            features.put("SETTINGS_CHECKIN", "false");
        }
    }

    // With a help centre configured, the first main screen after login opens it once with the page
    // in the app's language, which the stand-in serves.
    @Test
    public void helpCentreOpensOnceAfterLogin() throws Exception {
        // The help-centre URL holds a [LANGUAGECODE] token, and the accepted conditions id is set
        // to the current conditions' Id.
        State.User user = StandIn.state().user(StandIn.USER);
        user.AppConfigurationSettings.put("client_help_center_url", "https://api.daycare-portal.example/helpcenter/[LANGUAGECODE]");
        user.AcceptedConditionsOfUseId = StandIn.state().conditionsOfUse.get("Id").getAsString();
        try {
            StandIn.logIn();
            // hasNewLogin is set and the profile's settings are applied to Config before the main
            // activity is built, so its setup sees both.
            Config.hasNewLogin = true;
            ConfigUtils.handleConfigParametersFromDisctionary(Profile.getInstance().appConfigurationSettings, RuntimeEnvironment.getApplication());
            BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
            // The main screen must start an activity for result whose EXTRA_SHOW_FRAGMENT names
            // HelpCenterFragment.
            Intent help = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(HelpCenterFragment.class.getName(), help.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
            // The settings activity is built from that same intent, so it opens the help centre
            // directly.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, help).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = settings.findViewById(R.id.help_center_webview);
            // The [LANGUAGECODE] token must be replaced by "en", the app's language here.
            assertEquals("https://api.daycare-portal.example/helpcenter/en", shadowOf(page).getLastLoadedUrl());
            // The loaded URL is fetched over HTTP to check it is served as text/html with the
            // expected heading.
            HttpURLConnection served = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
            assertTrue(served.getContentType().startsWith("text/html"));
            assertTrue(new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Help centre</h1>"));

            // A second main activity starts nothing for result, so the help centre opens only once
            // per login.
            BNetActivity again = Robolectric.buildActivity(BNetActivity.class).setup().get();
            assertNull(shadowOf(again).getNextStartedActivityForResult());
        } finally {
            // The user's settings and the static Config fields are restored, since they outlive
            // this test.
            user.AppConfigurationSettings.remove("client_help_center_url");
            user.AcceptedConditionsOfUseId = null;
            Config.client_help_center_url = "";
            Config.hasNewLogin = false;
        }
    }

    // About, privacy policy, FAQ (from the app's assets) and hotline open from their headers.
    @Test
    public void infoPagesOpen() throws Exception {
        AboutPreferenceFragment about = openHeader(R.id.pref_header_about, AboutPreferenceFragment.class);
        // The version line must end with ": " and the build's VERSION_NAME.
        assertTrue(((TextView) about.getView().findViewById(R.id.about_version)).getText().toString().endsWith(": " + BuildConfig.VERSION_NAME));
        PrivacyPolicyPreferenceFragment privacy = openHeader(R.id.pref_header_privacy_policy, PrivacyPolicyPreferenceFragment.class);
        assertTrue(((TextView) privacy.getView().findViewById(R.id.privacy_textView)).getText().toString().startsWith("Privacy policy"));
        FaqPreferenceFragment faq = openHeader(R.id.pref_header_faq, FaqPreferenceFragment.class);
        ExpandableListView questions = faq.getView().findViewById(R.id.faq_expandableListView);
        // The FAQ read from the app's assets must hold exactly two question groups.
        assertEquals(2, questions.getExpandableListAdapter().getGroupCount());
        assertEquals("How do I change my phone number?", questions.getExpandableListAdapter().getGroup(0));
        HotlinePreferenceFragment hotline = openHeader(R.id.pref_header_hotline, HotlinePreferenceFragment.class);
        // The hotline's first preference shows the phone number string resource.
        assertEquals(hotline.getString(R.string.settings_hotline_phone_number), hotline.getPreferenceScreen().getPreference(0).getSummary());
    }

    // With Dansk or Deutsch chosen under language, privacy opens in that language.
    @Test
    public void privacyPolicyOpensInChosenLanguage() throws Exception {
        // Starting from "en" makes each choice in the loop a change of language.
        ApplicationContext.getInstance().updateLocale("en");
        String[] headings = {"Privatlivspolitik", "Datenschutzerkl\u00e4rung"};
        for (int i = 0; i < 2; i++) {
            GeneralPreferenceFragment general = openHeader(R.id.pref_header_general, GeneralPreferenceFragment.class);
            clickPreference(general, general.findPreference("pref_locale"));
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2 * i); // Dansk, Deutsch
            shadowOf(Looper.getMainLooper()).idle();
            PrivacyPolicyPreferenceFragment privacy = openHeader(R.id.pref_header_privacy_policy, PrivacyPolicyPreferenceFragment.class);
            // The privacy text must open with the heading in the language just chosen.
            assertTrue(((TextView) privacy.getView().findViewById(R.id.privacy_textView)).getText().toString().startsWith(headings[i]));
        }
    }

    /** The settings button of the main screen's drawer header, then the header's fragment. */
    private <F extends Fragment> F openHeader(int headerId, Class<F> type) throws InterruptedException {
        // Each call builds a new main activity, so every opened screen reads its data afresh.
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.profile_settings).performClick();
        // The settings activity is built from the intent the profile settings button started, and
        // its controller replaces the previous one.
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        SettingsActivity settings = controller.get();
        // The profile e-mail appearing in the default preferences is taken as the sign that the
        // settings data has loaded.
        StandIn.await(() -> PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_profile_email", null) != null);
        ListAdapter headers = settings.getListAdapter();
        // Headers are matched by id; the first fragment of the asked type after the click is
        // returned, and AssertionError is thrown if no header matches.
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            if (header.id == headerId) {
                settings.onHeaderClick(header, i);
                // Idling runs the fragment transaction the header click posts before the fragments
                // are searched.
                shadowOf(Looper.getMainLooper()).idle();
                for (Fragment f : controller.get().getFragmentManager().getFragments()) {
                    if (type.isInstance(f)) return type.cast(f);
                }
            }
        }
        throw new AssertionError("no header " + type.getSimpleName());
    }

    /** A tap on the preference's row of its screen. */
    private static void clickPreference(PreferenceFragment fragment, Preference preference) {
        // Rows are matched by identity in the root adapter, which lists the preferences inside
        // categories as rows too; a preference not found there is never clicked.
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // onItemClick is given null views and the row position, which is how the screen
            // handles a tapped row.
            if (rows.getItem(i) == preference) screen.onItemClick(null, null, i, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterText(PreferenceFragment fragment, EditTextPreference preference, String text) {
        // The text is set in the dialog's EditText and confirmed with the positive button, so the
        // preference's change handling runs as for a user.
        clickPreference(fragment, preference);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(android.view.View view) {
        // A view that is not a TextView is turned into text with String.valueOf, so a null view
        // gives "null" and contains() checks fail rather than throw.
        return view instanceof TextView ? ((TextView) view).getText().toString() : String.valueOf(view);
    }
}
