/*
 * Shows one illness absence as a history row that can be swiped. init reads the Illness, finds its
 * child in the Profile singleton for the initials and picture, and shows the cause in the current
 * language. It does this by matching the cause against the root-locale illness array and taking
 * the entry at the same index from the localized array. It also formats the absence dates as a
 * single day or a range. The swipe backgrounds are switched by the getters and reset by
 * onItemClear.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class IllnessItem extends HistoryItemView implements IDualTouch {

    private final RoundedNetworkImageView picture;


    private final TextView cause;
    private final TextView time;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RelativeLayout positive;

    private final Context mContext;

    /**
     * Stays null until init binds an item, which is what isSwipeable checks.
     */
    private Illness illness;

    public IllnessItem(final View v, final Context context) {
        super(v, context);
        mContext = context;

        picture = v.findViewById(R.id.history_sickness_picture);
        cause = v.findViewById(R.id.history_sickness_cause);
        time = v.findViewById(R.id.history_sickness_time);
        main = v.findViewById(R.id.history_illness_main);
        negative = v.findViewById(R.id.history_illness_negative_background);
        positive = v.findViewById(R.id.history_illness_positive_background);

        NBStyle.textView(cause, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(time, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
    }

    /**
     * Return the corresponding string
     *
     * @param defaultText the default text
     * @return the string in the correct language
     */
    private String getLanguageVersion(String defaultText) {

        String[] languageText = mContext.getResources().getStringArray(R.array.illnesses);
        String[] keys = getDefaultStrings();

        // Indexes keys with the same i as languageText, so the default array must have at least as
        // many entries as the localized one. Example: a cause equal to keys[2], ignoring case,
        // returns languageText[2].
        for (int i = 0; i < languageText.length; i++) {
            if (keys[i].equalsIgnoreCase(defaultText)) {
                return (languageText[i]);
            }
        }

        // Not found - fall back to the first entry.
        return (languageText[0]);
    }

    /**
     * Return the default (untranslated) strings
     */
    public String[] getDefaultStrings() {

        Resources currentResources = mContext.getResources();
        Locale thisLocal = currentResources.getConfiguration().locale;
        AssetManager am = currentResources.getAssets();
        DisplayMetrics dm = currentResources.getDisplayMetrics();
        // Copies the configuration so the context's own Resources keep their locale. Setting
        // Locale.ROOT makes the array load from the default resources, which supply the
        // untranslated keys.
        Configuration configuration = new Configuration(currentResources.getConfiguration());
        configuration.locale = Locale.ROOT;
        Resources bResources = new Resources(am, dm, configuration);
        String[] res = bResources.getStringArray(R.array.illnesses);
        configuration.locale = thisLocal;
        bResources = new Resources(am, dm, configuration);
        return res;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Hides the positive background so only the delete side shows behind the swiped row.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        positive.setVisibility(View.VISIBLE);
        negative.setVisibility(View.GONE);
        return positive;
    }

    @Override
    public void init(ListItem item) {
        illness = (Illness) item;
        // Assumes the profile holds a child for the illness's UserId, because the result is used
        // without a check.
        Child displayChild = Profile.getInstance().getChildById(illness.UserId);
        picture.setInitials(displayChild.getInitials());
        picture.setImageUrl(displayChild.profileImageUrl, VolleySingleton.getInstance().getImageLoader());

        // An empty cause shows blank text instead of the first illness entry that
        // getLanguageVersion would fall back to.
        if (!illness.Cause.isEmpty()) {
            cause.setText(getLanguageVersion(illness.Cause));
        } else {
            cause.setText("");
        }

        // The pattern has no year, so a range across a new year shows only days and months.
        // Example: 3 to 5 March gives "3. March - 5. March".
        DateFormat format = new SimpleDateFormat("d. MMMM");
        Calendar myCal = Calendar.getInstance(Config.locale);
        myCal.setTime(illness.FirstAbsentDay);

        Calendar lastCal = Calendar.getInstance(Config.locale);
        lastCal.setTime(illness.LastAbsentDay);

        String timeText;

        // Only want to display on date instead of two if the dates are the same or the illness was only one day.
        // Check years.
        if (myCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)) {
            // Day of year is compared only once the years match, since the same day number in two
            // different years is a different date.
            if (myCal.get(Calendar.DAY_OF_YEAR) == lastCal.get(Calendar.DAY_OF_YEAR)) {
                timeText = "" + format.format(illness.FirstAbsentDay);
            } else {
                timeText = "" + format.format(illness.FirstAbsentDay) +
                        " - " +
                        format.format(illness.LastAbsentDay);
            }
        } else {
            timeText = "" + format.format(illness.FirstAbsentDay) +
                    " - " +
                    format.format(illness.LastAbsentDay);
        }

        time.setText(timeText);

    }

    @Override
    public boolean isSwipeable() {
        return illness != null;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        // Hides both backgrounds and moves the row back to zero so a recycled view does not stay
        // shifted.
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        main.setTranslationX(0f);
    }

    public void restoreToNormal() {
        // Slides the row back over 5000 ms instead of snapping it back the way onItemClear does.
        main.animate().translationX(0f).setDuration(5000);
    }
}
