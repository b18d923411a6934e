/*
 * Encrypts and decrypts strings with AES-GCM, using one key per alias that getOrCreateKey looks up
 * or creates on first use. getInstance hands out one instance per process, which holds only the
 * context needed for the preference fallback. encryptString lets the cipher pick a fresh nonce and
 * puts it in front of the output. decryptString takes the first IV_LENGTH bytes back as the nonce
 * and lets GCM check the tag, so altered text or a different key ends in null.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings (the stored login password) with an AES key kept under an alias: in the
 * Android keystore, or, where the device offers no keystore, in the app's private preferences.
 * The result is Base64 of the GCM nonce followed by the cipher text; decryptString reverses it.
 */
public class Security {
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_PREFS = "security_keys";
    /**
     * GCM nonce length in bytes; decryptString expects the nonce that encryptString's cipher
     * produced to have this size.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Authentication tag length in bits, so the last 16 bytes of the cipher text are the tag.
     */
    private static final int TAG_LENGTH = 128;

    private static Security instance;
    private final Context context;

    private Security(Context context) {
        // The application context is kept when there is one, so the shared instance does not hold
        // on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that concurrent first calls create just one instance; later calls ignore
     * their context argument.
     */
    public static synchronized Security getInstance(Context context) {
        if (instance == null) {
            instance = new Security(context);
        }
        return instance;
    }

    /**
     * Returns null when there is nothing to encrypt or the key cannot be used.
     */
    public String encryptString(String keyAlias, String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(keyAlias));
            // Read after init: no IV was given, so the cipher generated a nonce, and it has to
            // travel with the text because decryption needs it.
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Nonce first, then cipher text with tag; an 8-byte password gives 12 + 8 + 16 = 36
            // bytes, which is 48 Base64 characters.
            ByteBuffer buffer = ByteBuffer.allocate(iv.length + encrypted.length);
            buffer.put(iv);
            buffer.put(encrypted);
            return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the text was not made by encryptString with the same alias on this device.
     */
    public String decryptString(String keyAlias, String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            // Input no longer than the nonce holds no cipher text; longer input that is still
            // missing part of the 16-byte tag fails in doFinal and also ends in null.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The nonce is read in place from the first twelve bytes, and the rest of the same
            // array is decrypted without copying.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(keyAlias), new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private SecretKey getOrCreateKey(String keyAlias) throws GeneralSecurityException, IOException {
        KeyStore keyStore;
        try {
            // Only a failure to get the keystore switches to the preference key; any failure after
            // this point goes to the caller, which returns null.
            keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        } catch (KeyStoreException e) {
            return getOrCreatePrivateKey(keyAlias);
        }
        // The Android keystore must be loaded, with no stream, before its aliases can be read.
        keyStore.load(null);
        if (keyStore.containsAlias(keyAlias)) {
            // Reusing the existing key keeps text that was encrypted earlier under this alias
            // readable.
            return (SecretKey) keyStore.getKey(keyAlias, null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
        // The key is limited to GCM with no padding, matching TRANSFORMATION; under the keystore's
        // defaults it also accepts only nonces that the cipher makes itself, which is why
        // encryptString never supplies one.
        keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return keyGenerator.generateKey();
    }

    private SecretKey getOrCreatePrivateKey(String keyAlias) throws GeneralSecurityException {
        // These keys live in their own preference file, apart from the default preferences, as
        // Base64 of the raw key bytes under the alias.
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(keyAlias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // A 256-bit key is 32 bytes, so the stored Base64 string has 44 characters.
        keyGenerator.init(256);
        SecretKey key = keyGenerator.generateKey();
        prefs.edit().putString(keyAlias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        return key;
    }
}
