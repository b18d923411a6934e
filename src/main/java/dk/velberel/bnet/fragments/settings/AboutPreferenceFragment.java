/*
 * Builds the About screen from a layout rather than from preferences: a header, an HTML about text
 * with clickable links, and the app version. Config.client_has_about_html_version chooses between
 * two variants. One is a single HTML resource with name placeholders, which hides the header. The
 * other is an older text resource formatted with web and mail links under a header line.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;

public class AboutPreferenceFragment extends PreferenceFragment {
    private TextView headerTextView;
	private TextView aboutTextView;
	private TextView versionTextView;

    /**
     * Get the application version name
     * @return Application version name
     */
    private String GetAppVersionName(ApplicationContext context)
    {
        String result = null;

        try {
            // Asks the package manager for this package's own info; on NameNotFoundException the
            // result stays null, which onCreateView then prints as "null" after the version label.
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void setAboutTextHtml(String appName, String customerName) {
        headerTextView.setVisibility(View.GONE);

        String aboutText = getString(R.string.more_menu_about_html_text);
        // The {APP_NAME} and {CUSTOMER_NAME} placeholders are filled by plain string replacement
        // before the text is parsed as HTML.
        String aboutTextFormatted = aboutText.replace("{APP_NAME}", appName).replace("{CUSTOMER_NAME}", customerName);
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
        aboutTextView.setText(Html.fromHtml(aboutTextFormatted));
    }

	@SuppressWarnings("deprecation")
    private void setAboutTextOld(String solutionName) {
        // Newlines become <br> because Html.fromHtml ignores plain line breaks; the resource's
        // format slots then receive, in order, the name, the web link and the mail link.
        String aboutText = getString(R.string.more_menu_settings_about_text).replace("\n", "<br>");
        String headerPrefix = getString(R.string.settings_menuitem_about_detail_header_about);
        String mail = String.format("<a href=\"mailto:%1$s\">%1$s</a>", "info@company.example");
        String web = String.format("<a href=%1$s>%1$s</a>", "http://company.example");

        headerTextView.setText(headerPrefix + " " + solutionName);
        aboutTextView.setText(Html.fromHtml(String.format(aboutText, solutionName, web, mail)));
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        headerTextView = (TextView) rootView.findViewById(R.id.about_header);
		aboutTextView = (TextView) rootView.findViewById(R.id.about_text);
        versionTextView = (TextView) rootView.findViewById(R.id.about_version);

        String appName = getString(R.string.app_name);
        String customerName = getString(R.string.solution_name);
        if (Config.client_has_about_html_version) {
            setAboutTextHtml(appName, customerName);
        } else {
            setAboutTextOld(appName);
        }

        String versionText = getString(R.string.settings_menuitem_version);
        // The cast requires the application object to be an ApplicationContext; the version is
        // looked up again on every view creation.
        String versionName = GetAppVersionName((ApplicationContext)getActivity().getApplicationContext());
        versionTextView.setText(versionText + ": " + versionName);

		return rootView;
	}

}
