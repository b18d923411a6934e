/*
 * Reports the outcome of a platform BiometricPrompt authentication to the user only as short
 * toasts. It needs API 28, where android.hardware.biometrics.BiometricPrompt exists. Each callback
 * calls super and shows one message, and nothing is passed on to other code.
 */
package dk.velberel.bnet.biometrics

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.widget.Toast

import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.P)
class BiometricAuthHandler(private val appContext : Context) : BiometricPrompt.AuthenticationCallback() {
    companion object {

    }
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        // The toast appends the error text supplied by the system.
        Toast.makeText(appContext, "Authentication error: $errString", Toast.LENGTH_SHORT)
            .show()

    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        Toast.makeText(appContext, "Authentication failed", Toast.LENGTH_SHORT)
            .show()
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        Toast.makeText(appContext, "Authentication succeeded!", Toast.LENGTH_SHORT)
            .show()
    }
}
