package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values kept in the app's default SharedPreferences. Serializable objects are stored as Base64
 * of their Java serialization.
 */
public class PrefUtils {

    /**
     * Every method here reads and writes the app's default preferences file, so keys are shared
     * with values saved by other code in the app.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under the key; any other value is stored
     * as its string form, and null removes the key.
     */
    public static void saveToPrefs(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type comes back from getFromPrefs as a String, not as the object that was
            // saved.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk later, so an immediate
        // read in this process already sees the change.
        editor.apply();
    }

    /**
     * Returns the value stored under the key, or defaultValue when there is none or it has
     * another type than the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFromPrefs(Context context, String key, T defaultValue) {
        SharedPreferences sharedPrefs = prefs(context);
        if (!sharedPrefs.contains(key)) {
            return defaultValue;
        }
        Object value = sharedPrefs.getAll().get(key);
        if (value == null) {
            return defaultValue;
        }
        // A stored Integer 5 with a default of 0L returns 0L. With a null default, whatever type
        // is stored is returned as is.
        if (defaultValue != null && !defaultValue.getClass().isInstance(value)) {
            return defaultValue;
        }
        try {
            return (T) value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * A null object removes the key. On an IOException nothing is written, so any earlier value
     * stays.
     */
    public static void saveSerializeable(Context context, String key, Serializable object) {
        if (object == null) {
            deleteSerializable(context, key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffered bytes into the array before it is read.
            out.close();
            prefs(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the object stored with saveSerializeable, or null when there is none or it cannot
     * be read back.
     */
    public static Object getSerializeable(Context context, String key) {
        String encoded = prefs(context).getString(key, null);
        if (encoded == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This removes whatever is stored under the key, of any type.
     */
    public static void deleteSerializable(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
