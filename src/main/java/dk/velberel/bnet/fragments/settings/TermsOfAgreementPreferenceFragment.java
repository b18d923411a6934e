/*
 * Shows the terms of agreement the profile accepted, fetched from the server each time the view is
 * created. The view is inflated and its web view and text view are kept in fields, then a request
 * for the profile id is sent. When the reply arrives, the web view gets the accepted HTML and the
 * text view gets the formatted acceptance date, or a no-terms message if either part is missing.
 * The view is returned before the reply arrives, so it starts empty, and an error leaves it that
 * way.
 */
package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementModel;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.Calendar;

public class TermsOfAgreementPreferenceFragment
		extends PreferenceFragment
{
	private TextView mTimeAcceptedText;
	private WebView mTermsOfAgreementText;
	/**
	 * The fields hold the latest inflated views so the asynchronous reply can fill them after
	 * onCreateView has returned.
	 */
	private View mainView;

	@Override
	public void onCreate(
			@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Implemented methods from superclasses and implemented interfaces.
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.terms_of_agreement_preference_settings_layout, container, false);
		mTermsOfAgreementText = mainView.findViewById(R.id.terms_of_agreement_content);
		mTimeAcceptedText = mainView.findViewById(R.id.terms_of_agreement_accepted_time_text);
		NBStyle.textView(mTimeAcceptedText, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_light_background);
		//network call to load TOA page
		new VolleyFeedHandles(getActivity()).getAcceptedTermsOfAgreement(Profile.getInstance().id, new NetworkListener<TermsOfAgreementModel>()
		{
			@Override
			public void onError(String message, int statusCode, byte[] body)
			{
			}

			@Override
			public void acceptResponse(TermsOfAgreementModel response)
			{
				// The reply can arrive after the fragment has detached. getActivity is then null
				// and getString or getResources would throw, so the reply is dropped.
				if (getActivity() == null)
				{
					return;
				}
				// Both the HTML and the date are needed. If either is null, only the message is
				// set and the web view stays blank.
				if ((response.AcceptedConditionsOfUse == null) || (response.AcceptedDate == null))
				{
					mTimeAcceptedText.setText(getString(R.string.setting_menu_terms_of_use_no_terms));
					return;
				}
				String dataString = response.AcceptedConditionsOfUse;
				// With a null base URL and history URL, the HTML loads as standalone content, with
				// UTF-8 declared both in the MIME type and as the encoding.
				mTermsOfAgreementText.loadDataWithBaseURL(null, dataString, "text/html; charset=utf-8", "UTF-8", null);
				Calendar localCalendar = Calendar.getInstance();
				localCalendar.setTime(response.AcceptedDate);
				// Calendar.getInstance uses the device's default time zone for the accepted
				// instant, while the formatting uses the app locale from LocaleUtils, not the
				// device locale.
				String timeString = DateUtil.getDeviceLocaleFormattedDateString(2, LocaleUtils.getAppLocale(), localCalendar);
				String formatString = getResources().getString(R.string.terms_of_agreements_time_accepted_placeholders);
				// String.format places timeString into the placeholder of the resource pattern,
				// using the default locale for any locale-sensitive conversions.
				String timeAcceptedString = String.format(formatString, timeString);
				mTimeAcceptedText.setText(timeAcceptedString);
			}
		});

		return mainView;
	}
}
