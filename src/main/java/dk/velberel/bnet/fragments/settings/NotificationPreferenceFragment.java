/*
 * Shows the notification preference screen and keeps its email-notification checkboxes in step
 * with the server. On creation, if any child of the profile has the mail-notification feature, it
 * fetches the server's settings for the profile id; on success it enables every checkbox in the
 * "email_notifications" category and sets each one from the response. Without the feature, the
 * whole category is removed instead. Each time the fragment pauses, it builds a setting object
 * from the shared preferences the checkboxes write to and puts it to the server under the same
 * feature check. Put replies and all network errors are ignored.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.EmailNotificationSetting;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.GeneralUtils;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationPreferenceFragment extends PreferenceFragment {

	/**
	 * Reads the values stored under the checkbox keys. A missing key gives a null email or a false
	 * flag, so a box that was never touched is sent as off.
	 */
	private EmailNotificationSetting getEmailNotificationObject() {
		EmailNotificationSetting setting = new EmailNotificationSetting();
		SharedPreferences sharedPref = 	getPreferenceManager().getSharedPreferences();  
		setting.NotificationEmail = sharedPref.getString("pref_profile_email", null);
		setting.ReceiveNewsNotifications = sharedPref.getBoolean("pref_notification_email_news", false);
		setting.ReceiveDairiesNotifications = sharedPref.getBoolean("pref_notification_email_diary", false);
		setting.ReceiveBulletinNotifications = sharedPref.getBoolean("pref_notification_email_bulletin", false);
		setting.ReceiveMediaNotifications = sharedPref.getBoolean("pref_notification_email_media", false);
		return setting;
	}

	/**
	 * Fetches only when the stored profile email passes isLegalEmail. Otherwise a toast is shown,
	 * and the checkboxes keep the checked and enabled state the XML resource gave them.
	 */
	private void getKnownSettings() {
		SharedPreferences sharedPref = getPreferenceManager().getSharedPreferences();
		String email = sharedPref.getString("pref_profile_email", null);
		if(GeneralUtils.isLegalEmail(email)) {
			VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
			volleyFeedHandles.getEmailNotificationSettings(Profile.getInstance().id, new NetworkListener<EmailNotificationSetting>() {
				@Override
				public void acceptResponse(EmailNotificationSetting response) {
					// The category is looked up again when the reply arrives. Every child is
					// enabled and handed to switchSetting, which casts it to CheckBoxPreference.
					PreferenceGroup pGroup = (PreferenceCategory) findPreference("email_notifications");  
					for(int i=0; i<pGroup.getPreferenceCount(); i++) {
						Preference pref = pGroup.getPreference(i);
						pref.setEnabled(true);
						switchSetting(pref, response);
					}	
				}
				@Override
				public void onError(String message, int statusCode, byte[] body) {}
			});
		} else {
			Toast.makeText(getActivity(),R.string.no_legal_email_found, Toast.LENGTH_LONG).show();
		}
	}

	private void hideEmailSettings() {
		PreferenceCategory prefCat = (PreferenceCategory) findPreference("email_notifications");
		PreferenceScreen root = getPreferenceScreen();
		root.removePreference(prefCat);
	}
	
	private void switchSetting(Preference pref, EmailNotificationSetting response) {
		CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;
		// A null response unchecks the box instead of leaving its stored value.
		if(response == null) {
			checkBoxPref.setChecked(false);
		} else {
			// A key not matched by any branch below leaves its box unchanged.
			if(checkBoxPref.getKey().equals("pref_notification_email_news")) {
				checkBoxPref.setChecked(response.ReceiveNewsNotifications);
			} else if(checkBoxPref.getKey().equals("pref_notification_email_diary")) {
				checkBoxPref.setChecked(response.ReceiveDairiesNotifications);
			} else if(checkBoxPref.getKey().equals("pref_notification_email_bulletin")) {
				checkBoxPref.setChecked(response.ReceiveBulletinNotifications);
			} else if(checkBoxPref.getKey().equals("pref_notification_email_media")) {
				checkBoxPref.setChecked(response.ReceiveMediaNotifications);
			} 
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_notifications);
		// onPause repeats this feature check before sending, so the fetch and the later put are
		// guarded the same way.
		if(Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.MAIL_NOTIFIATION))    {
			getKnownSettings();
		} else {
			hideEmailSettings();    		
		}
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up starts SettingsActivity with a new intent rather than popping the back stack.
			case android.R.id.home:
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, not only after a change, so the full set of stored values is sent
		// each time the fragment leaves the foreground.
		if(Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.MAIL_NOTIFIATION)){
			VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
			volleyFeedHandles.putEmailNotificationSettings(Profile.getInstance().id, getEmailNotificationObject(), new NetworkListener<JSONObject>() {
				@Override
				public void acceptResponse(JSONObject response) {}
				
				@Override
				public void onError(String message, int statusCode, byte[] body) {}
			});
		}
	}
}
