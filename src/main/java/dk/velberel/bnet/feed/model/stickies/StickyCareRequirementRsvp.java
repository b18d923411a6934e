/*
 * Feed sticky that asks for a care requirement reply for a holiday period. The title joins the
 * child's display name with the period name, and the details show the period's deadline. Tapping
 * opens the holiday period screen.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.models.profile.Profile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class StickyCareRequirementRsvp extends StickyFeedItem {

    /**
     * Set by Gson from the HolidayPeriod JSON field. Both getStickyString and getDetails read from
     * it, so it has to be present.
     */
    @SerializedName("HolidayPeriod")
    public HolidayPeriod holidayPeriod;

    @Override
    public String getStickyString(Context context){
        return String.format(context.getString(R.string.feed_sticky_care_requirement_rsvp_text), Profile.getInstance().getChildById(ChildId).getDisplayName(), holidayPeriod.Name);
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        int drawableId = R.drawable.triangle;

        feedTypeImageView.setDefaultImageResId(drawableId);
    }

    @Override
    public Fragment getFragment(Context context) {
        // Opens the general holiday period screen; neither ChildId nor this period is passed to
        // it.
        return HolidayPeriodFragment.newInstance();
    }

    @Override
    public String getDetails(Context context) {
        // Uses the default locale: day with no padding, a period, the full month name and a
        // four-digit year.
        DateFormat df = new SimpleDateFormat("d. MMMM yyyy");
        return String.format(context.getString(R.string.feed_sticky_care_requirement_rsvp_details), df.format(holidayPeriod.Deadline));
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }
}
