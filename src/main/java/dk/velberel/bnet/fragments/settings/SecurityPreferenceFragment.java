/*
 * Shows the security preference screen with a reset entry. Clicking it opens a yes/no question
 * dialog. A positive answer removes the stored password, username and prompt keys from the default
 * shared preferences, sets the biometrics state to Off and sets a reset flag. A negative answer
 * changes nothing. The Up menu item starts SettingsActivity.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.biometrics.BiometricsState;
import dk.velberel.bnet.utils.ViewUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SecurityPreferenceFragment extends PreferenceFragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_security);
		setHasOptionsMenu(true);
		
		final Preference resetFingerPrint = findPreference("pref_security_reset_fp");
		resetFingerPrint.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				ViewUtils.QuestionResponse questionResponse = new ViewUtils.QuestionResponse() {
					
					@Override
					public void positive() 
					{
						// The older flow's keys are cleared and hasBeenReset is set, presumably so the
						// login flow can see the reset; the current login's stored name goes and its
						// state turns Off, as its own removal does. Each commit writes synchronously.
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
						// Each commit on this shared editor applies its own change immediately, so
						// if the sequence stops partway, the earlier removals have already been
						// saved.
						editor.remove("encrypted_password").commit();
						editor.remove("username_storage").commit();
						editor.remove("fingerprintHasBeenAsked").commit();
						editor.remove("username_storage_new").commit();
						// The state is stored as the enum constant's name string, so readers must
						// compare or parse it by that name.
						editor.putString("biometrics_state_status", BiometricsState.Off.name()).commit();
						editor.putBoolean("hasBeenReset", true).commit();
					}
					
					@Override
					public void negative() {}
				};
				
				// The click returns true at once. The preference writes happen later, and only if
				// the dialog reports positive.
				ViewUtils.showQuestionDialog(getActivity(), getString(R.string.settings_pref_security_alert_reset_fingerprint), questionResponse);
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
