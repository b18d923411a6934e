/*
 * Displays a privacy-policy document whose HTML is read from an asset-style path chosen by the
 * device language and shown as spanned text in a TextView.
 */
package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.GeneralUtils;

public class PrivacyPolicyPreferenceFragment extends PreferenceFragment 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The options menu is enabled, but this class has no onOptionsItemSelected, so menu items
        // go to the default handling.
        setHasOptionsMenu(true);
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        TextView tv = (TextView) v.findViewById(R.id.privacy_textView);

        //Pull locale from device configuration
        String displayLang = this.getResources().getConfiguration().locale.getLanguage();
        //Build filename with locale to fetch correct Html file.
        String filename = "privacy_policy_html/Brugerbetingelser_"+ displayLang +".html";
        //Parse HTML and apply span.
        String dataString = GeneralUtils.getHtmlDataFromFile(getActivity(), filename, getString(R.string.app_name));
        // SPANNABLE keeps the text as a Spannable, so the spans produced by Html.fromHtml can
        // still be changed on the TextView.
        tv.setText(Html.fromHtml(dataString), TextView.BufferType.SPANNABLE);
        return v;
    }
}
