/*
 * Keeps the latest messaging token: each time Firebase issues one, onNewToken stores it under
 * "firebaseToken" in default shared preferences, using a synchronous commit so it is written
 * before returning.
 */
package dk.velberel.bnet.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService
{
    @Override
    public void onNewToken(@NonNull String s)
    {
        super.onNewToken(s);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("firebaseToken", s);
        editor.commit();
    }
}
