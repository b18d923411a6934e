package dk.velberel.bnet.api;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.nemplads.strategies.LastOfMonthResignationEndDateStrategy;
import dk.velberel.bnet.models.nemplads.strategies.ResignationEndDateStrategy;

import java.util.Locale;

/**
 * Runtime configuration of this customer build. The client_ and role_ values are overwritten
 * from the profile's config dictionary after login; locale follows ApplicationContext.
 */
public class Config {

    /** The app's locale; ApplicationContext sets it on start and on each language change. */
    public static Locale locale = Locale.getDefault();

    /** Ids of the quick actions and menu entries this build offers (see AppConfig.hasItem). */
    public static int[] itemIds = new int[]{
            R.id.multiple_actions,
            R.id.bnet_header_fab_calendar,
            R.id.bnet_header_fab_composemail,
            R.id.bnet_header_fab_pickup,
            R.id.bnet_header_fab_sickness,
            R.id.bnet_header_fab_vacation,
            R.id.feed_meta_icon,
            R.id.nav_indexcard,
            R.id.nav_holiday_periods,
            R.id.nav_mail_all,
            R.id.nav_contact_book,
            R.id.nav_playdate
    };

    /** Settings header id -> shown (true) or hidden (false); ids not in it are shown. */
    public static SparseBooleanArray headerBoolArray = new SparseBooleanArray();

    public static boolean hasBeacons = true;
    public static boolean hasNemId = true;
    /** Set by NewLoginActivity once a user logged in through the new login flow. */
    public static boolean hasNewLogin = false;

    /**
     * A translation key, not display text. It and the other client_ and role_ fields keep these
     * defaults until the profile config overwrites them.
     */
    public static String client_translation_key_contactbook = "contact_book_title";
    public static String client_help_center_url = "";
    public static boolean client_has_about_html_version = false;
    public static boolean role_has_media_download = false;

    /**
     * Empty by default.
     */
    public static String sepaIdentificationNumber = "";
    public static String sepaPaymentDeadline = "";

    /** The fragment BNetActivity shows first: the feed. */
    public static Fragment getStartFragment(Context context) {
        // Returns a new FeedFragment on every call.
        return FeedFragment.newInstance();
    }

    /** Resignations end on the last day of a month. */
    public static ResignationEndDateStrategy getResignationEndDateStrategy() {
        // Returns a new strategy object on every call.
        return new LastOfMonthResignationEndDateStrategy();
    }
}
