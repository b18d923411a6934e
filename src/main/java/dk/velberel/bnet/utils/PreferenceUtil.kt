/*
 * Reads and writes values in one private SharedPreferences file, named by shared_pref. Values are
 * keyed by the PreferenceType enum's key strings, except the help-center flag, which uses its own
 * key. The getters return null when a key was never stored, so callers can tell "unset" apart from
 * a stored false or string. Every save uses apply, so the value can be read back from memory at
 * once while the disk write happens in the background.
 */
package dk.velberel.bnet.utils

import android.content.Context

class PreferenceUtil {
    enum class PreferenceType(val key: String) {
        HAS_SHOWN_PROMINENTDISCLAIMER("has_shown_prominent_disclaimer"),
        HAS_SHOWN_PERMISSION_ADVICE("has_shown_permission_advice"),
        HAS_SHOWN_API29_PERMISSIONS("has_shown_api29_permissions"),
        TRANSLANTION_LANGUAGE_CODE("translation_language_code"),
        HAS_AUTO_TRANSLATED_PREVIOUSLY("has_auto_translated_previously"),
        HAS_SHOWN_ANDROID_12_BLUETOOTHSCAN("has_shown_bluetooth_scan");
    }
    companion object {
        /**
         * Every method opens this same file in MODE_PRIVATE, so all keys share one namespace.
         */
        val shared_pref = "nb_parent"
        val preference_has_shown_helpcenter = "preference_has_shown_helpcenter"

        fun getBool(type: PreferenceType, context: Context) : Boolean? {
            val preferenceManager = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE) ?: return null
            var value :Boolean? = null
            if(preferenceManager.contains(type.key))
                // The false default never applies, because contains has already confirmed the key
                // exists.
                value = preferenceManager.getBoolean(type.key, false)

            return value
        }

        fun getString(type: PreferenceType, context: Context) : String? {
            val preferenceManager = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE) ?: return null
            var value :String? = null
            if(preferenceManager.contains(type.key))
                // A key saved through saveString with a null value is removed, so it reads back as
                // null here as well.
                value = preferenceManager.getString(type.key, null)

            return value
        }

        /**
         * Unlike getBool, this returns false both when the flag is absent and when it is stored as
         * false.
         */
        fun hasShowHelpCenter(context: Context) :Boolean {
            val preferenceManager = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE) ?: return false

            return if(preferenceManager.contains(preference_has_shown_helpcenter))
                preferenceManager.getBoolean(preference_has_shown_helpcenter, false)
            else
                false
        }

        fun saveBool(value: Boolean, type: PreferenceType, context: Context) {
            val preferenceManager = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE) ?: return
            val editor = preferenceManager.edit()
            editor.putBoolean(type.key, value)
            // apply reports no success or failure; a failed disk write goes unnoticed.
            editor.apply()
        }

        fun saveHasShownHelpCenter(context: Context) {
            val preferenceManager = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE) ?: return
            val editor = preferenceManager.edit()
            // The flag can only be set to true; nothing in this class clears it.
            editor.putBoolean(preference_has_shown_helpcenter, true)
            editor.apply()
        }

        fun saveString(value: String?, type: PreferenceType, context: Context) {
            val preferenceManager = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE) ?: return
            val editor = preferenceManager.edit()
            // Passing null removes the key instead of storing an empty value.
            editor.putString(type.key, value)
            editor.apply()
        }
    }
}
