package dk.velberel.bnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import backend.State;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.utils.Security;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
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

    // Password login with the SMS code (409 path), device approval, saved fingerprint login, BNetActivity, terms.
    @Test
    public void loginWithCodeOpensMainScreenAndAcceptsTerms() throws InterruptedException {
        NewLoginActivity login = StandIn.typeAndPressLogin(StandIn.USER, StandIn.PASSWORD);
        // The challenge dialog is recognised by its input field; the code typed is the one the
        // backend recorded as sent to this user.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edittext_input_dialog_input) != null);
        AlertDialog challenge = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) challenge.findViewById(R.id.edittext_input_dialog_input)).setText(StandIn.state().lastCodeSentTo(StandIn.USER).Code);
        challenge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The approval prompt is the next dialog of the appcompat kind; its positive button
        // approves the device.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] main = {null};
        StandIn.await(() -> (main[0] = StandIn.started(login, BNetActivity.class)) != null);
        State.User user = StandIn.state().user(StandIn.USER);
        // Approval left exactly one record, and its InstanceGuid was added to the approved
        // instances.
        assertEquals(1, user.Approvals.size());
        assertTrue(user.ApprovedInstances.contains(user.Approvals.get(0).get("InstanceGuid").getAsString()));
        // Login stored the password encrypted; decrypting under password_key must give it back.
        String stored = PreferenceManager.getDefaultSharedPreferences(login).getString("encrypted_password", null);
        assertEquals(StandIn.PASSWORD, Security.getInstance(login).decryptString("password_key", stored));

        // BNetActivity is started from the very intent login sent, and the terms dialog is the
        // latest one shown.
        Robolectric.buildActivity(BNetActivity.class, main[0]).setup();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.terms_of_agreement_accept_button).performClick();
        StandIn.await(() -> user.AcceptedConditionsOfUseId != null);
        assertEquals("conditions-2024-1", user.AcceptedConditionsOfUseId);
    }

    // Error path: a wrong password shows the app's error and opens nothing.
    @Test
    public void wrongPasswordShowsErrorAndStays() throws InterruptedException {
        NewLoginActivity login = StandIn.typeAndPressLogin(StandIn.USER, "wrong-password");
        String error = login.getString(R.string.login_error_wrong_credentials);
        // Waits until the latest toast shows the wrong-credentials text.
        StandIn.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // No BNetActivity intent may have been sent.
        assertNull(StandIn.started(login, BNetActivity.class));
    }

    // Fingerprint login rests on Security: text decrypts back only under its own key and untampered.
    @Test
    public void securityRoundTrip() {
        Security security = Security.getInstance(RuntimeEnvironment.getApplication());
        String encrypted = security.encryptString("password_key", StandIn.PASSWORD);
        assertEquals(StandIn.PASSWORD, security.decryptString("password_key", encrypted));
        // Another key must fail to decrypt and give null.
        assertNull(security.decryptString("other_key", encrypted));
        // Switching the first character between A and B changes the ciphertext, which must also
        // give null.
        assertNull(security.decryptString("password_key", (encrypted.charAt(0) == 'A' ? "B" : "A") + encrypted.substring(1)));
    }
}
