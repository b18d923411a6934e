/*
 * Feed sticky for a parent survey whose title, subtitle and icon come from the server as
 * GenericText and GenericMedia objects. Tapping opens the survey form, with ChildId and surveyId
 * both passed as strings.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.area.indexcard.ParentSurveyFormFragment;
import dk.velberel.bnet.reuseable.GenericMedia;
import dk.velberel.bnet.reuseable.GenericText;

public class StickyParentSurvey extends StickyFeedItem {

    @SerializedName("ParentSurveyId")
    public int surveyId;

    @SerializedName("ParentSurveyName")
    public String surveyName;

    @SerializedName("GenericTitle")
    public GenericText surveyTitle;

    @SerializedName("GenericSubTitle")
    public GenericText surveySubtitle;

    @SerializedName("GenericIcon")
    public GenericMedia surveyIcon;

    @Override
    public String getStickyString(Context context){
        // GenericText works out the text for this context. surveyTitle has to be present.
        return surveyTitle.getText(context);
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        // GenericMedia presents the icon itself; the other stickies set a fixed default drawable
        // instead.
        surveyIcon.presentMedia(feedTypeImageView);
    }

    @Override
    public Fragment getFragment(Context context) {
        return ParentSurveyFormFragment.newInstance(ChildId + "", surveyId + "");
    }

    @Override
    public String getDetails(Context context) {
        return surveySubtitle.getText(context);
    }

    @Override
    public String getDetailsSecond(Context context) {
        // Returns an empty string, not null, for the second line.
        return "";
    }
}
