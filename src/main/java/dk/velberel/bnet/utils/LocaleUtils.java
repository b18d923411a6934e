/*
 * Resolves the app's language and Locale, preferring the Locale stored on the ApplicationContext
 * singleton over the system default. Also formats language and country codes into language-country
 * tags.
 */
package dk.velberel.bnet.utils;

import android.content.Context;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;

import java.util.Arrays;
import java.util.Locale;

public class LocaleUtils {
	public static String concatLanguageWithCountry(String languageCode, String countryCode) {
		// Example: ("en", "US") gives "en-us". A null countryCode throws.
		return languageCode + "-" + countryCode.toLowerCase();
	}

	public static String getAppLanguage(Context context) {
		String languageCodeFromSys = Locale.getDefault().getLanguage();
		// Assumes getLocale() returns a Locale here, unlike getAppLocale, which checks for null.
		String languageFromAppBero = ApplicationContext.getInstance().getLocale().getLanguage();
		String appLanguage = "";

		// Order of choice: the app locale's language when non-empty. Otherwise the system language
		// if the pref_language_code array lists it. Otherwise "en".
		if ( ViewUtils.isNullOrEmpty(languageFromAppBero) ) {
			String[] languageFromStrings = context.getResources().getStringArray(R.array.pref_language_code);
			if ( !ViewUtils.isNullOrEmpty(languageCodeFromSys) &&
					Arrays.asList(languageFromStrings).contains(languageCodeFromSys) )
			{
				appLanguage = languageCodeFromSys;
			} else {
				appLanguage = Locale.ENGLISH.getLanguage();
			}
		} else {
			appLanguage = languageFromAppBero;
		}
		return appLanguage;
	}

	// Get Locale from system or from custom
	public static Locale getAppLocale() {
		Locale sysLocale = Locale.getDefault();
		Locale customLocale = ApplicationContext.getInstance().getLocale();
		if ( customLocale != null ) return customLocale;
		return sysLocale;
	}

	// Get Language form SystemLocale with countryCode
	public static String getSysAppLanguageWithCountryCode() {
		// Example: system locale da_DK gives "da-DK", with the country kept in upper case, unlike
		// concatLanguageWithCountry. An empty country gives just "da".
		String languageCode = Locale.getDefault().getLanguage();
		String countryCode = Locale.getDefault().getCountry();
		if ( countryCode != null && !countryCode.isEmpty() ) {
			languageCode = languageCode + "-" + countryCode;
		}
		return languageCode;
	}
}
