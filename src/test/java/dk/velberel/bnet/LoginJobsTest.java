/*
 * Robolectric tests that drive the app's login, logout, password-reset, terms and session-resume
 * screens against the backend StandIn starts once for the whole class. Each test builds
 * activities, clicks their views and then polls with StandIn.await, which idles the main looper
 * until a condition holds or 20 s pass. It then checks the backend's State (users, sessions,
 * resets), the process-wide Profile and VolleySingleton token, and stored preferences. The
 * backend's state outlives each test, so a test that changes a shared user has to put it back.
 * Requests still under way are cancelled after every test.
 */
package dk.velberel.bnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.State;
import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.ResumeActivity;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.activities.login.NemIdActivity;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login jobs: NemID, password reset, terms in settings, logout, session resume, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * One backend serves every test in this class, so whatever a test stores in its State is still
     * there for the next test.
     */
    @BeforeClass
    public static void up() {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    /**
     * Without this, an answer to a request from the previous test could run against the screens
     * Robolectric is setting up for the next one.
     */
    @After
    public void dropPendingCalls() {
        StandIn.cancelPendingCalls();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so this waits until the expected text is the most
        // recent toast, not merely one that was shown at some point.
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // NemID button, the stand-in's NemID page, new credentials in the app's dialogs, main screen.
    @Test
    public void nemIdLoginSetsCredentialsAndOpensMainScreen() throws Exception {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        login.findViewById(R.id.textview_login_nemid).performClick();
        // StandIn.started consumes started intents until it finds one for NemIdActivity, so any
        // intents started before it are discarded.
        Intent nemIdIntent = StandIn.started(login, NemIdActivity.class);
        NemIdActivity nemId = Robolectric.buildActivity(NemIdActivity.class, nemIdIntent).setup().get();
        // The test is the web view: it opens the page NemIdActivity loaded and hands the redirect to its client.
        WebView web = nemId.findViewById(R.id.webview_nemid);
        // The Robolectric web view loads nothing itself, so the test fetches the URL the activity
        // asked it to load over a real connection.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects off, the redirect's target stays readable in the Location header instead
        // of being followed.
        page.setInstanceFollowRedirects(false);
        // Passing the redirect target to the activity's own web client is how NemIdActivity learns
        // the outcome. The next line shows it sets RESULT_OK before this call returns.
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
        assertEquals(Activity.RESULT_OK, shadowOf(nemId).getResultCode());
        // Hands NemIdActivity's result intent back to the login screen, as the system would on
        // finish.
        shadowOf(login).receiveResult(nemIdIntent, Activity.RESULT_OK, shadowOf(nemId).getResultIntent());

        String infoTitle = login.getString(R.string.login_activate_biometric_help_text_title);
        // The latest dialog must be an AlertDialog whose title is the biometric help title.
        // String.valueOf turns a missing title into text so equals never sees null.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && infoTitle.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button so the next dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_select_dialog_item)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The item at position 1 of the selection list leads to this dialog, which asks for a
        // username and password.
        AlertDialog credentials = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) credentials.findViewById(R.id.edittext_clearable)).setText("mette.nemid");
        ((EditText) credentials.findViewById(R.id.edittext_login_password)).setText("Lavender-7734");
        credentials.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The poll succeeds once the login screen has started BNetActivity, which happens after
        // the typed credentials have been sent.
        StandIn.await(() -> StandIn.started(login, BNetActivity.class) != null);
        // User 5 is the user behind StandIn.USER (logIn gives a Profile with id 5). The NemID flow
        // stored the typed credentials on that record.
        State.User user = StandIn.state().userById(5);
        assertEquals("mette.nemid", user.Username);
        assertEquals("Lavender-7734", user.Password);
        user.Username = StandIn.USER; // the other tests log in with the seeded login
        user.Password = StandIn.PASSWORD;
    }

    /**
     * Assumes the dialog opened by the forgot-password link is the latest one when it is read
     * right after the click.
     */
    private static void requestReset(NewLoginActivity login, String username) {
        login.findViewById(R.id.textview_login_forgot_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_input_dialog_input)).setText(username);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // A reset for a known user is recorded and confirmed; an unknown user gets the app's error and nothing is recorded.
    @Test
    public void passwordResetKnownAndUnknownUser() throws InterruptedException {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        requestReset(login, StandIn.USER);
        awaitToast(login.getString(R.string.RecoverPasswordEmailSentSucces));
        // Each accepted request for a known user adds one entry to passwordResets, and the entry
        // carries the requested Username. This count assumes no earlier test in the class
        // requested a reset.
        assertEquals(1, StandIn.state().passwordResets.size());
        assertEquals(StandIn.USER, StandIn.state().passwordResets.get(0).get("Username").getAsString());

        requestReset(login, "no.such.user");
        awaitToast(login.getString(R.string.RecoverPasswordEmailSentFailed));
        // The count is still 1 after the unknown user's request, which shows that the failed
        // request recorded nothing.
        assertEquals(1, StandIn.state().passwordResets.size());
    }

    // The terms accepted on the main screen show under Settings › terms of use.
    @Test
    public void settingsShowAcceptedTerms() throws InterruptedException {
        StandIn.logIn();
        // This static flag is set before the main screen is built and is never reset, so it stays
        // set for the tests that run after this one.
        Config.hasNewLogin = true;
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // The terms dialog the main screen showed on setup is the latest dialog, and its accept
        // button sends the acceptance.
        ShadowDialog.getLatestDialog().findViewById(R.id.terms_of_agreement_accept_button).performClick();
        // The Profile flag turns true only once the acceptance's answer has run on the main
        // looper.
        StandIn.await(() -> Profile.getInstance().conditionsOfUseAcceptedStatus);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, StandIn.started(main, SettingsActivity.class)).setup().get();
        ListAdapter headers = settings.getListAdapter();
        // Walks all headers and clicks the one with the terms id. If the id matched more than one
        // header, each would be clicked.
        for (int i = 0; i < headers.getCount(); i++) {
            if (((Header) headers.getItem(i)).id == R.id.pref_header_terms) settings.onHeaderClick((Header) headers.getItem(i), i);
        }
        // The terms fragment and its web view appear later and load their content later, so this
        // waits for both conditions before the cast below.
        StandIn.await(() -> settings.findViewById(R.id.terms_of_agreement_content) != null
                && shadowOf((WebView) settings.findViewById(R.id.terms_of_agreement_content)).getLastLoadDataWithBaseURL() != null);
        State.User user = StandIn.state().user(StandIn.USER);
        assertEquals(user.AcceptedConditionsOfUseText,
                shadowOf((WebView) settings.findViewById(R.id.terms_of_agreement_content)).getLastLoadDataWithBaseURL().data);
        String accepted = ((TextView) settings.findViewById(R.id.terms_of_agreement_accepted_time_text)).getText().toString();
        // Only the first four characters of the stored date are looked for, so the check holds
        // however the screen formats the rest of the date.
        assertTrue(accepted, accepted.contains(user.AcceptedConditionsOfUseDate.substring(0, 4)));
    }

    // Leaving settings before the accepted terms arrive: the late answer reaches no screen.
    @Test
    public void leavingSettingsBeforeTermsArrive() throws Exception {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile_settings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, StandIn.started(main, SettingsActivity.class)).setup();
        // The listener is registered before the steps run, so it catches the
        // AcceptedConditionsOfUse request that the header click sends.
        StandIn.awaitAnswerAfter("AcceptedConditionsOfUse", () -> {
            ListAdapter headers = settings.get().getListAdapter();
            for (int i = 0; i < headers.getCount(); i++) {
                if (((Header) headers.getItem(i)).id == R.id.pref_header_terms) settings.get().onHeaderClick((Header) headers.getItem(i), i);
            }
            // The screen is destroyed before the looper is idled, so the answer can only run
            // afterwards. The test passes if running it throws nothing.
            settings.pause().stop().destroy();
        });
    }

    // The drawer's log-out item clears the session on the device and shows the login screen.
    @Test
    public void drawerLogoutEndsSession() throws InterruptedException {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // Calls the drawer's handler directly with the log-out menu item instead of opening the
        // drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout));
        assertNotNull(StandIn.started(main, NewLoginActivity.class));
        assertTrue(main.isFinishing());
        assertEquals(0, Profile.getInstance().id);
        assertEquals("", VolleySingleton.getInstance().getToken());
        // isNullOrEmpty accepts a stored token that was either removed or emptied.
        assertTrue(ViewUtils.isNullOrEmpty(PrefUtils.getFromPrefs(main, "lastKnownToken", null)));
    }

    // When the stand-in no longer knows the session, the next call's 401 logs the user out to the login screen.
    // (The session ends once the main screen has loaded: a feed laid out after the logout has no profile to read.)
    @Test
    public void unknownSessionLogsOutOn401() throws InterruptedException {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // Badge counts arrive last among the main screen's loads, so clearing the sessions after
        // this avoids a feed being laid out with no profile.
        StandIn.await(() -> Profile.getInstance().getBadgeCounts() != null);
        // Locks the State object, as every other change to it in these tests does, because
        // requests are served off the test thread.
        synchronized (StandIn.state()) {
            // With no sessions left, the backend no longer knows the app's token, so the inbox's
            // request gets 401.
            StandIn.state().sessions.clear();
        }
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_inbox));
        StandIn.await(() -> StandIn.started(main, NewLoginActivity.class) != null);
        assertEquals(0, Profile.getInstance().id);
        assertEquals("", VolleySingleton.getInstance().getToken());
    }

    /**
     * Mimics a restart: Profile and token are empty. SettingsActivity, built in that state, starts
     * ResumeActivity, whose intent is then built and set up.
     */
    private static ResumeActivity resumeFromSettings() {
        Profile.setSelf(new Profile()); // the process was killed: no profile in memory
        VolleySingleton.getInstance().setToken(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return Robolectric.buildActivity(ResumeActivity.class, StandIn.started(settings, ResumeActivity.class)).setup().get();
    }

    // Start path: the token BNetActivity stored on pause restores the session; a stale one ends at the login screen.
    @Test
    public void resumeFromStoredToken() throws InterruptedException {
        StandIn.logIn();
        // Pausing BNetActivity stores the session token under lastKnownToken, which ResumeActivity
        // later reads.
        Robolectric.buildActivity(BNetActivity.class).setup().pause();
        ResumeActivity resume = resumeFromSettings();
        StandIn.await(resume::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(resume).getResultCode());
        assertEquals(5, Profile.getInstance().id);

        // Overwrites the stored token with one the backend has no session for, so the next resume
        // fails.
        PrefUtils.saveToPrefs(resume, "lastKnownToken", "stale-token");
        ResumeActivity stale = resumeFromSettings();
        StandIn.await(() -> StandIn.started(stale, NewLoginActivity.class) != null);
        assertEquals(0, Profile.getInstance().id);
    }

    // Error path: 403 on logon (app access closed) shows the app's message and opens nothing.
    @Test
    public void closedAppAccessShowsMessage() throws InterruptedException {
        NewLoginActivity login = StandIn.typeAndPressLogin("jonas.berg", "Birch-5520");
        // The expected message is the closed-access text with the app's solution name filled in.
        String message = String.format(login.getString(R.string.login_error_closed_app_access), login.getString(R.string.solution_name));
        // Waits until the latest dialog has a message view before casting it, so that other
        // dialogs shown in between are skipped.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // started returns null only after consuming every started intent without finding
        // BNetActivity.
        assertNull(StandIn.started(login, BNetActivity.class));
    }

    // Error path: a user type not valid for the app gets 403 on /users/me after the code; the app says so and opens nothing.
    @Test
    public void userTypeNotValidForAppShowsMessage() throws InterruptedException {
        NewLoginActivity login = StandIn.typeAndPressLogin("anne.holm", "Willow-8831");
        // This user's login asks for a code, so the test waits for a dialog with an input field.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edittext_input_dialog_input) != null);
        AlertDialog challenge = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) challenge.findViewById(R.id.edittext_input_dialog_input)).setText(StandIn.state().lastCodeSentTo("anne.holm").Code);
        challenge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(login.getString(R.string.login_alert_message_wrong_user_type));
        assertNull(StandIn.started(login, BNetActivity.class));
    }

    // Error path: a fingerprint login from a device instance the user has not approved (409) removes the stored login.
    @Test
    public void fingerprintLoginFromUnapprovedDeviceIsRemoved() throws InterruptedException {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // Seeds a stored password so that its removal can be observed. commit writes it before the
        // next line runs.
        PreferenceManager.getDefaultSharedPreferences(login).edit().putString("encrypted_password", "stored").commit();
        // Calling the success handler directly skips the biometric prompt that Robolectric cannot
        // show.
        login.handleBiometricSuccess(StandIn.USER, StandIn.PASSWORD); // what the biometric prompt hands on
        awaitToast(login.getString(R.string.login_error_invalid_fingerprint));
        assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString("encrypted_password", null));
        // The refused fingerprint login removes the stored password and sets the biometrics status
        // to Off.
        assertEquals("Off", PreferenceManager.getDefaultSharedPreferences(login).getString("biometrics_state_status", null));
        assertNull(StandIn.started(login, BNetActivity.class));
    }
}
