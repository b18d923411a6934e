/*
 * Lets the user edit the profile's phone number and email, checking each new value before it is
 * stored and sending both values to the server together. Each edit listener shows a toast and
 * returns false for invalid input, which keeps the old value. For valid input it updates the
 * summary and calls postUpdate with the new value plus the other field's current text. The
 * server's replies and errors are ignored.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.GeneralUtils;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProfilePreferenceFragment extends PreferenceFragment {

    /**
     * Phone and email always go in one request for the profile id, so changing one field resends
     * the other's stored text too.
     */
    private void postUpdate(String phone, String email) {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        volleyFeedHandles.putContactInfo(Profile.getInstance().id, phone, email, new NetworkListener<JSONObject>() {

            @Override
            public void acceptResponse(JSONObject response) {}

            @Override
            public void onError(String message, int statusCode, byte[] body) {}
        });
    }

    private EditTextPreference phone;
    private EditTextPreference email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_profile);
        setHasOptionsMenu(true);

        phone = (EditTextPreference) findPreference("pref_profile_phone");
        // The summary starts as the stored text, which is null when nothing has been saved. After
        // that, only accepted changes update it.
        phone.setSummary(phone.getText());
        phone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            String input = newValue.toString(); 
            if(GeneralUtils.isLegalPhoneNumber(input)) {
                phone.setSummary(input);
                // email is assigned later in this same onCreate, before any user edit can fire
                // this listener, so the field is set by the time it is read.
                postUpdate(input, email.getText());
                return true;
            } else {
                Toast.makeText(getActivity(),R.string.settings_pref_profile_alert_invalid_phone_number, Toast.LENGTH_LONG).show();
                // Returning false tells the preference framework not to persist the value, so the
                // stored phone number and the summary stay as before.
                return false;
            }
            }
        });

        email = (EditTextPreference) findPreference("pref_profile_email");
        email.setSummary(email.getText());
        email.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String input = newValue.toString(); 
                if (GeneralUtils.isLegalEmail(input)) {
                    email.setSummary(input);
                    // The new email is passed directly, because the preference has not yet stored
                    // it when this listener runs.
                    postUpdate(phone.getText(), input);
                    return true;
                } else {
                    Toast.makeText(getActivity(), R.string.settings_pref_profile_alert_invalid_email, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
