/*
 * Runs fingerprint authentication for the login screen and, on success, logs in with the username
 * and decrypted password saved in default shared preferences. startAuth creates a fresh
 * cancellation signal and starts the system scan with this object as callback, and cancelListening
 * uses that signal to stop it. The constructor's context must be a LoginBaseActivity, because the
 * success callback casts it to drive the login and show progress.
 */
package dk.velberel.bnet.biometrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.LoginBaseActivity;
import dk.velberel.bnet.utils.Security;

import java.util.Objects;

// Fingerprint API only available on from Android 6.0 (M)
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler
	extends FingerprintManager.AuthenticationCallback {
	private CancellationSignal cancellationSignal;
	private FingerprintManager.CryptoObject cryptoObject;
	private Context appContext;
	private String KEY_NAME;

	public FingerprintHandler(Context mContext) {
		appContext = mContext;
	}

	public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
		cancellationSignal = new CancellationSignal();
		// The signal is created before this check, so cancelListening stays usable even when
		// permission is missing and no scan starts.
		if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		//start fingerprint authentication
		manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
		this.cryptoObject = cryptoObject;
		KEY_NAME = appContext.getPackageName() + ".storedPassword";
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		Objects.toString(errString);
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		Objects.toString(helpString);
	}

	@Override
	public void onAuthenticationFailed() {
		// Reported for a finger that was read but not recognised; the toast uses the stored
		// context, so a retry can follow without a new startAuth.
		Toast.makeText(appContext,
			appContext.getString(R.string.login_biometrics_error_failed_to_login_with_fingerprint),
			Toast.LENGTH_LONG)
			.show();
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		LoginBaseActivity loginBaseActivity = ((LoginBaseActivity) appContext);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		String encryptedPassword = prefs.getString("encrypted_password", null);

		// Without a saved password nothing happens, so fingerprint login needs an earlier stored
		// login.
		if (encryptedPassword == null) {
			return;
		}

		// Decrypts with the key alias "password_key"; a null result or a missing stored username
		// stops the login below.
		String password = Security.getInstance(appContext).decryptString("password_key", encryptedPassword);
		String earlierUserName = prefs.getString("username_storage", null);

		if (earlierUserName != null && password != null) {
			// Shows progress and marks the login as fingerprint-based before starting it, so the
			// activity knows which path began the request.
			loginBaseActivity.showProgress(true);
			loginBaseActivity.setFingerprintLogin(true);
			loginBaseActivity.loginWithoutSms(earlierUserName, password);
		}
	}

	public void startListening() {
	}

	public void cancelListening() {
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
		}
	}
}
