/*
 * Moves the old fingerprint login settings in SharedPreferences over to the biometrics keys in one
 * batched edit, and leaves the prefs untouched when the old asked flag was never set.
 */
package dk.velberel.bnet.utils.compatibility

import android.content.SharedPreferences
import dk.velberel.bnet.biometrics.BiometricsState

class LoginCompatibilityConverter {
  private val TAG = "login_activity"
  fun convertBiometricsStatusFromOldFingerprint(prefs: SharedPreferences) {
    val oldstorage: String? = prefs.getString("username_storage", "")
    val hasAskedForFingerPrint = prefs.getBoolean("fingerprintHasBeenAsked", false)
    if (hasAskedForFingerPrint) {
      val newPrefs = prefs.edit()
      // A stored username means biometrics On and is copied to the new key, while a null or empty
      // one means Off. Both branches drop the old keys, so a second call finds no flag and does
      // nothing.
      if (!oldstorage.isNullOrEmpty()) {
        //User has Fingerprint on.
        //Insert it into the new prefs.
        newPrefs.putString("username_storage_new", oldstorage)
        newPrefs.putString("biometrics_state_status", BiometricsState.On.name)
        newPrefs.remove("username_storage")
        newPrefs.remove("fingerprintHasBeenAsked")
      } else {
        //Fingerprint is off.
        newPrefs.putString("biometrics_state_status", BiometricsState.Off.name)
        newPrefs.remove("username_storage")
        newPrefs.remove("fingerprintHasBeenAsked")
      }
      newPrefs.apply()
    }
  }
}
