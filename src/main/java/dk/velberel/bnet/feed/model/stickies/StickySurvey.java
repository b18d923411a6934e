/*
 * Feed sticky for a survey; the constructor sets its type to Survey. The title comes from the
 * inherited title field. The details show the child's name and the survey's closing date, and
 * tapping opens the survey description with the survey id, the child and the inherited recipient
 * ids.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.survey.SurveyDescriptionFragment;
import dk.velberel.bnet.models.profile.Profile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StickySurvey extends StickyFeedItem {

    @SerializedName("Id")
    public String Id;

    @SerializedName("DateTo")
    public Date dateTo;


    public StickySurvey() {
        stickyType = StickyType.Survey;
    }


    @Override
    public String getStickyString(Context context){
        return String.format(title);
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        feedTypeImageView.setDefaultImageResId(R.drawable.survey);
    }

    @Override
    public Fragment getFragment(Context context) {
        return SurveyDescriptionFragment.newInstance(this.Id, this.ChildId, this.recipientUserIds);
    }

    @Override
    public String getDetails(Context context) {
        // Expects getChildById to find the child for ChildId.
        return Profile.getInstance().getChildById(this.ChildId).getDisplayName();
    }

    @Override
    public String getDetailsSecond(Context context) {
        DateFormat df = new SimpleDateFormat("d. MMMM yyyy");
        // dateTo is formatted as day, a period, the full month name and the year, then placed into
        // the secondary details resource. It must be non-null.
        return String.format(context.getString(R.string.feed_sticky_survey_details_secondary), df.format(this.dateTo));
    }
}
