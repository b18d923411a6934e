package dk.velberel.bnet.activities.login;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.biometrics.FingerprintHandler;
import dk.velberel.bnet.forgotpassword.ForgotPasswordDialog;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Base of the older login screens (NewNemLoginActivity, SmsLoginActivity): username and password
 * first ask for a one-time code (loginUsernamePassword), then the code is sent with them
 * (sendSmsCode), and the profile fetched with getMe arrives in acceptResponse. A stored
 * fingerprint login logs on directly through loginWithoutSms.
 */
public abstract class LoginBaseActivity extends LoginFlatBase implements NetworkListener<Profile> {

    protected AutoCompleteTextView mUserView;
    protected EditText mPasswordView;
    protected EditText mSmsView;
    protected TextView mForgotPassword;
    protected TextView mSmsCodeSendEmail;
    protected ImageView mFPIcon;
    protected View mLoginFormView;
    protected View mProgressView;

    /** Usernames that have logged in on this device, for the dropdown and the guid check. */
    protected List<String> usernames = new ArrayList<>();
    protected ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog();

    /** Filled by checkInternetStatus. */
    protected NetworkInfo wifi;
    protected NetworkInfo mobile;

    /**
     * While true, a 401 from loginWithoutSms is reported as a failed fingerprint login rather than
     * wrong credentials.
     */
    private boolean fingerprintLogin = false;
    private FingerprintHandler fingerprintHandler;

    public abstract void resetFormWithError(String message);

    public abstract void resetViewToLoginPage(String message);

    /**
     * Asks the server for a one-time code for these credentials, by SMS or, with emailFlow, by email.
     */
    public abstract void loginUsernamePassword(String username, String password, Boolean emailFlow);

    public abstract void sendSmsCode(String username, String password, String smsCode);

    /**
     * Hides the form while a request runs and shows the progress view instead.
     */
    public void showProgress(boolean show) {
        // Either view may still be null if the subclass has not bound it.
        if (mProgressView != null) {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mLoginFormView != null) {
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Submits the form: with the code field showing, the code is sent with the credentials;
     * otherwise a code is requested for them. Empty fields get an error and nothing is sent.
     */
    protected void attemptLogin() {
        String username = mUserView.getText().toString();
        String password = mPasswordView.getText().toString();
        // Which step the form is in follows only from whether the code field is showing.
        boolean codeStep = mSmsView.getVisibility() == View.VISIBLE;

        // Fields are checked in order, and only the first empty one gets an error and the focus.
        if (TextUtils.isEmpty(username)) {
            mUserView.setError(getString(R.string.Du_mangler_lidt_endnu));
            mUserView.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.Du_mangler_lidt_endnu));
            mPasswordView.requestFocus();
            return;
        }
        if (codeStep && TextUtils.isEmpty(mSmsView.getText().toString())) {
            mSmsView.setError(getString(R.string.Du_mangler_lidt_endnu));
            mSmsView.requestFocus();
            return;
        }
        // Offline, no request is made and the form stays as it is.
        if (!isConnected()) {
            Toast.makeText(this, getString(R.string.login_error_no_internet), Toast.LENGTH_LONG).show();
            return;
        }

        showProgress(true);
        if (codeStep) {
            sendSmsCode(username, password, mSmsView.getText().toString());
        } else {
            loginUsernamePassword(username, password, false);
        }
    }

    /**
     * Fetches the logged-in user's profile; the answer goes to acceptResponse or onError.
     */
    protected void getMe() {
        new VolleyFeedHandles(this).getMe(this);
    }

    /**
     * Applies the configuration dictionary of the profile, if it has one.
     */
    protected void handleConfig(Map<String, String> appConfigurationSettings) {
        // A null or empty map leaves the configuration as it is.
        if (appConfigurationSettings != null && !appConfigurationSettings.isEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(appConfigurationSettings, this);
        }
    }

    /**
     * A login screen means the previous session is over: its token is dropped, so it cannot be
     * resumed.
     */
    protected void cleanPrefs() {
        // Both the stored and the in-memory token are cleared.
        PrefUtils.saveToPrefs(this, "lastKnownToken", null);
        VolleySingleton.getInstance().setToken(null);
    }

    /**
     * Returns the names without repeats, first occurrence first.
     */
    protected List<String> removeAllUnUnique(List<String> names) {
        // Example: [a, b, a, c] gives [a, b, c].
        return new ArrayList<>(new LinkedHashSet<>(names));
    }

    protected void checkInternetStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either may be null on a device without that network type.
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isConnected() {
        checkInternetStatus();
        // Connecting counts as connected, so a request may start while a link is still coming up.
        return (wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting());
    }

    /**
     * Shows the fingerprint icon and listens for a finger when a login was stored for fingerprint
     * use (encrypted_password and username_storage) and the device has an enrolled fingerprint.
     */
    protected void setupFingerprint() {
        // The icon stays hidden unless every check below passes.
        mFPIcon.setVisibility(View.GONE);
        // FingerprintManager exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both stored values are needed for a fingerprint login.
        if (prefs.getString("encrypted_password", null) == null || prefs.getString("username_storage", null) == null) {
            return;
        }
        mFPIcon.setVisibility(View.VISIBLE);
        fingerprintHandler = new FingerprintHandler(this);
        fingerprintHandler.startAuth(fingerprintManager, null);
    }

    public void setFingerprintLogin(boolean fingerprintLogin) {
        this.fingerprintLogin = fingerprintLogin;
    }

    /**
     * Logs on directly with the device's instance guid, without a one-time code (the fingerprint
     * path). If the server still wants a code (409), the code step starts for these credentials.
     */
    public void loginWithoutSms(final String username, final String password) {
        mUserView.setText(username);
        String instanceGuid = PrefUtils.getFromPrefs(this, "instanceguid", "");
        new VolleyFeedHandles(this).postLogin(username, password, instanceGuid, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                // The flag is cleared on success as well as on error.
                setFingerprintLogin(false);
                getMe();
            }

            @Override
            public void onError(String message, int statusCode, byte[] data) {
                // Read before it is cleared, because the 401 message depends on it.
                boolean wasFingerprintLogin = fingerprintLogin;
                setFingerprintLogin(false);
                // A 409 means a one-time code is still needed; the password is put back in the
                // form, because the code step reads it from there.
                if (statusCode == 409) {
                    mPasswordView.setText(password);
                    loginUsernamePassword(username, password, false);
                } else if (statusCode == 401) {
                    resetFormWithError(getString(wasFingerprintLogin
                            ? R.string.login_error_invalid_fingerprint
                            : R.string.login_error_wrong_credentials));
                } else {
                    resetFormWithError(getString(R.string.login_error_generic));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops listening for a finger once the screen goes away.
        if (fingerprintHandler != null) {
            fingerprintHandler.cancelListening();
        }
        super.onDestroy();
    }
}
