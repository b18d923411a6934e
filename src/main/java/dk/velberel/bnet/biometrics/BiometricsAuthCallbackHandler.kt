/*
 * Turns androidx BiometricPrompt callbacks into calls on an IBiometricCallbackListener and, on
 * success, recovers stored login credentials. Errors are mapped by code: user cancel and the
 * negative button mean cancellation, temporary and permanent lockout each have their own handler,
 * and every other code is a generic error. A biometric that does not match calls
 * handleBiometricFail. On success, an encrypted password and a username are read from the default
 * shared preferences, the password is decrypted with Security, and both are handed to the
 * listener.
 */
package dk.velberel.bnet.biometrics

import android.content.Context
import android.preference.PreferenceManager

import androidx.biometric.BiometricPrompt

import dk.velberel.bnet.utils.Security

import java.util.Objects

class BiometricsAuthCallbackHandler(private val context: Context, private val biometricCallbackListener: IBiometricCallbackListener) : BiometricPrompt.AuthenticationCallback() {
    private val TAG = "login_activity"

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        Objects.toString(errString)
        super.onAuthenticationError(errorCode, errString)
        when (errorCode) {
            BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> biometricCallbackListener.handleBiometricsCancelled()
            BiometricPrompt.ERROR_LOCKOUT -> biometricCallbackListener.handleBiometricsUserLockout()
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> biometricCallbackListener.handleBiometricsUserLockoutPermanent()
            else -> biometricCallbackListener.handleBiometricError()
        }
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        biometricCallbackListener.handleBiometricFail()
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // With no stored encrypted password, the method returns without notifying the listener.
        val encryptedValueFromStorage = prefs.getString("encrypted_password", null) ?: return
        val password: String? = Security.getInstance(context).decryptString("password_key", encryptedValueFromStorage)
        val username = prefs.getString("username_storage_new", null)

        // If the username is missing or decryption gives null, the listener gets no callback at
        // all, neither success nor error.
        if (username != null && password != null) {
            biometricCallbackListener.handleBiometricSuccess(username, password)

        }
    }
}
