/*
 * Shows the general preferences from XML and keeps the stored app language in step with the device
 * locale. On create it builds a device tag from the language, adding the country when there is
 * one, and compares it with the stored pref_locale. If they match, ignoring case, a listener is
 * installed that updates the summary, applies the chosen locale and recreates the activity.
 * Otherwise the stored value is reset to the device tag if it is a supported language code, or
 * else to "en". The activity is then recreated.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.utils.LocaleUtils;

import java.util.Arrays;
import java.util.List;

/**
 * This fragment shows general preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);

        // Set up a listener for locale changes
        final Preference pref = (Preference) findPreference("pref_locale");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String currentShpLocale = prefs.getString("pref_locale", null);
        String currentDeviceLocale = getResources().getConfiguration().locale.getLanguage();

        String deviceLocaleCountry;
        // API 24 and later read the first entry of the locale list; older versions read the single
        // locale field.
        if(Build.VERSION.SDK_INT >= 24) {
            //API 24 -> Locales
            deviceLocaleCountry = getResources().getConfiguration().getLocales().get(0).getCountry();

        } else {
            //API < 24 -> Locale
            deviceLocaleCountry = getResources().getConfiguration().locale.getCountry();
        }

        // The country is added only when it is non-empty; otherwise the bare language code is
        // compared.
        if (deviceLocaleCountry != null && !deviceLocaleCountry.isEmpty()) {
            currentDeviceLocale = LocaleUtils.concatLanguageWithCountry(currentDeviceLocale, deviceLocaleCountry);
        }

        // The listener is installed only on this matching path; a missing stored value always goes
        // to the else branch.
        if (currentShpLocale != null && currentDeviceLocale.equalsIgnoreCase(currentShpLocale)) {

            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);

                    // Set the summary from list
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                    // Update the app locale
                    ApplicationContext.getInstance().updateLocale(stringValue);
                    // Display the selected changes
                    getActivity().recreate();

                    return true;
                }
            });
        } else {
            List<String> languageCode = Arrays.asList(getResources().getStringArray(R.array.pref_language_code));

            if (languageCode.contains(currentDeviceLocale)) {
                // A supported device tag is only stored here; just the "en" fallback below also
                // calls updateLocale.
                pref.getEditor().putString("pref_locale", currentDeviceLocale).commit();

            } else {
                currentDeviceLocale = "en";
                ApplicationContext.getInstance().updateLocale(currentDeviceLocale);
                pref.getEditor().putString("pref_locale", currentDeviceLocale).commit();
            }
            getActivity().recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button starts the settings activity again rather than popping the back stack.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
