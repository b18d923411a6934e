package dk.velberel.bnet.biometrics

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Keeps the AES key of the biometric prompt in the Android keystore under [keystoreAlias], and
 * makes the cipher (AES/CBC/PKCS7) that the prompt's CryptoObject wraps.
 */
@RequiresApi(value = 23)
class BiometricsKeyManager(private val keystoreAlias: String) {

    /**
     * Each read builds a new Cipher, which must still be initialised with the key before the
     * prompt uses it.
     */
    val cipher: Cipher
        get() = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7)

    /**
     * Creates a key under the alias with the given parameters, replacing any key stored there.
     */
    fun generateSecretKey(keyGenParameterSpec: KeyGenParameterSpec) {
        // The key is stored under the alias in keyGenParameterSpec. getSecretKey finds it only if
        // that alias equals keystoreAlias.
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        keyGenerator.init(keyGenParameterSpec)
        keyGenerator.generateKey()
    }

    fun getSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
        // The Android keystore must be loaded before entries can be read; it takes no input
        // stream.
        keyStore.load(null)
        // Throws if no key is stored under the alias, so generateSecretKey must have run first.
        return keyStore.getKey(keystoreAlias, null) as SecretKey
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
    }
}
