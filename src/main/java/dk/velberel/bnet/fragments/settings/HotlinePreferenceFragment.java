/*
 * Builds a two-entry preference screen in code, with no XML. The phone entry opens the dialer and
 * the email entry opens a mail app when tapped; each shows its number or address, read from string
 * resources, as its summary.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import dk.velberel.bnet.R;

/**
 * The support hotline: one entry to call it and one to write to it.
 */
public class HotlinePreferenceFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
		setPreferenceScreen(root);

		String phoneNumber = getString(R.string.settings_hotline_phone_number);
		Preference phone = new Preference(getActivity());
		phone.setTitle(R.string.settings_hotline_phone);
		phone.setSummary(phoneNumber);
		// Spaces are stripped only from the tel: Uri, while the summary keeps the number as
		// written; "12 34 56 78" dials "12345678".
		phone.setIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replace(" ", ""))));
		root.addPreference(phone);

		String emailAddress = getString(R.string.settings_hotline_email_address);
		Preference email = new Preference(getActivity());
		email.setTitle(R.string.settings_hotline_email);
		email.setSummary(emailAddress);
		email.setIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress)));
		root.addPreference(email);
	}
}
