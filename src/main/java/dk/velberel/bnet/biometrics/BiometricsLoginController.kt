package dk.velberel.bnet.biometrics

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import dk.velberel.bnet.R
import dk.velberel.bnet.utils.Security
import java.util.concurrent.Executor
import javax.crypto.Cipher

/**
 *      Manages the display and operation of a fingerprint scanner prompt.
 *
 */
@RequiresApi(value = 23)
class BiometricsLoginController(biometricsState: BiometricsState, private val sharedPreferences: SharedPreferences,
                                private val context: FragmentActivity, biometricCallbackListener: IBiometricCallbackListener) {

    private val TAG = "login_activity"

    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    private lateinit var biometricManager: BiometricManager
    private lateinit var keyManager: BiometricsKeyManager
    private lateinit var executor: Executor
    private var biometricsCallbackHandler = BiometricsAuthCallbackHandler(context, biometricCallbackListener)

    /**
     * Runs from the constructor, so the prompt can be built and shown while the object is still
     * being created; the property initializers above have already run by then.
     */
    init {
        //Setup the Biometric Prompt.
        setupBiometrics(biometricsState)
    }

    /**
     *
     * Initializes a Cipher object using Biometrics.
     * Used for encrypting the users password.
     */
    private fun initCipher(): Cipher {
        // The alias is tied to the package name, so each install gets its own key entry under this
        // name.
        val keystoreAlias = context.packageName + ".storedPassword"
        keyManager = BiometricsKeyManager(keystoreAlias)
        var builder = KeyGenParameterSpec.Builder(keystoreAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
        builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        // With user authentication required, the cipher only works inside a successful biometric
        // prompt, which is why it is wrapped in a CryptoObject below.
        builder.setUserAuthenticationRequired(true)
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        val keyGenParams = builder.build()
        // Generates a key under the alias on every call, before the cipher is made ready for
        // encryption.
        keyManager.generateSecretKey(keyGenParams)
        var cipher = keyManager.cipher
        cipher.init(Cipher.ENCRYPT_MODE, keyManager.getSecretKey())
        return cipher
    }

    /**
     * Sets up the promptInfo objects.
     */
    fun buildBiometricAuthPrompt() {
        executor = ContextCompat.getMainExecutor(context)
        biometricPrompt = BiometricPrompt(context, executor, biometricsCallbackHandler)

        // Falls back to an empty string when no name is stored, so the prompt subtitle then shows
        // no user name.
        val username = sharedPreferences.getString("username_storage_new", "")

        //Build the content and title String for the Biometric Prompt.
        val title: String = String.format(context.getString(R.string.login_biometrics_fingerprint_dialog_prompt_title),
            context.getString(R.string.app_name))
        val content: String = String.format(context.getString(R.string.login_biometrics_fingerprint_dialog_prompt_content), username)

        //Setup the PromptInfo Object.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(content)
            .setNegativeButtonText(context.getString(R.string.login_biometrics_fingerprint_remove))
            .build()
    }

    /**
     *  Cancels the BiometricPrompt if it's set.
     */
    fun cancelBiometricAuthPrompt() {
        // The prompt is only built when biometrics can authenticate and the state is On, so it may
        // never have been set.
        if (this::biometricPrompt.isInitialized) {
            biometricPrompt.cancelAuthentication()
        }
    }

    /**
     * Removes the users data from storage.
     */
    fun clearLoginData() {
        val editor = sharedPreferences.edit()
        editor.remove("encrypted_password")
        editor.remove("username_storage_new")
        // The removals are staged before the cancel call and written afterwards; the saved
        // biometrics state is left unchanged.
        cancelBiometricAuthPrompt()
        editor.apply()
    }

    /**
     * Get's the Biometric Manager ability to authenticate the user. Certain states need to be accounted for,
     * User may not have hardware available etc.
     */
    val biometricManagerAuth: Int
        get() {
        // Throws if called before setupBiometrics has set biometricManager.
        return biometricManager.canAuthenticate()
    }

    /**
     * Sets up the biometric prompt if the users is ready to authorize the user.
     */
    fun setupBiometrics(biometricsState: BiometricsState) {
        biometricManager = BiometricManager.from(context)
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
            && biometricsState == BiometricsState.On) {
            buildBiometricAuthPrompt()
            showFingerprintPromptDialog()
        }
    }

    /**
     * Shows the BiometricsPrompt if it's ready to be shown.
     */
    fun showFingerprintPromptDialog() {
        // Reads the saved state, not the constructor argument, so both must be On for the prompt
        // to show. The !! is safe here because the default is never null, but a stored name that
        // is not an enum constant makes valueOf throw outside the try.
        val biometricsState = BiometricsState.valueOf(sharedPreferences.getString("biometrics_state_status", BiometricsState.FirstTime.name)!!)
        if (biometricsState == BiometricsState.On) {
            try {
                val cipher: Cipher = initCipher()
                biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
            } catch (e: Exception) {
                Toast.makeText(context, context.getString(R.string.login_biometrics_error_prompt_not_authenticated),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Stores the users credentials after encrypting the password. Sets up the biometrics to state ON
     *  To be used once the user has confirmed they want to use biometrics and once the users
     *  Biometric Prompt is up and available.
     */
    fun storeUserDetails(username: String?, password: String?) {
        val editor = sharedPreferences.edit()
        // The password is encrypted with the Security helper under "password_key", not with the
        // biometric keystore cipher from initCipher.
        editor.putString("encrypted_password",
            Security.getInstance(context).encryptString("password_key", password))
        editor.putString("username_storage_new", username)
        // Storing On means showFingerprintPromptDialog will attempt the prompt next time.
        editor.putString("biometrics_state_status", BiometricsState.On.name)
        editor.apply()
    }

}
