/*
 * Feed sticky that reminds about a child's COVID-19 test. The title puts in the name of the child
 * found by ChildId in the Profile singleton, and the details show testDueTime. Tapping opens the
 * medical-results list for that child only if the child has the MEDICAL_RESULT feature; otherwise
 * the no-access alert is shown and null is returned.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.nornerex.NorneRexListFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Date;

public class NorneRexCovid19 extends StickyFeedItem {

    /**
     * Set by Gson from the CovidTestDueTime JSON field. getDetails formats it, so it has to be
     * present before the details are shown.
     */
    @SerializedName("CovidTestDueTime")
    public Date testDueTime;

    @Override
    public String getStickyString(Context context) {
        // Expects getChildById to find the child; its display name fills the placeholder in the
        // title resource.
        return context.getString(R.string.feed_stickie_medical_result_covid19_title, Profile.getInstance().getChildById(ChildId).displayName);
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        int drawableId = R.drawable.menu_medical_results;

        feedTypeImageView.setDefaultImageResId(drawableId);
    }

    @Override
    public Fragment getFragment(Context context) {
        // Access is checked for this child before the child is looked up. When access is denied
        // the caller gets null, so it must be ready for no fragment.
        if (Profile.getInstance().doesChildHasAccess(ChildId, ConfigUtils.CustomerFeatureType.MEDICAL_RESULT)) {
            Child child = Profile.getInstance().getChildById(ChildId);
            NorneRexListFragment norneRexOverviewFragment = NorneRexListFragment.newInstance();
            norneRexOverviewFragment.setChild(child);
            return norneRexOverviewFragment;
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }

        return null;
    }

    @Override
    public String getDetails(Context context) {
        // The pattern gives the day with no padding, the short month name, then 24-hour hours and
        // minutes. The false flag is passed on to DateUtil as it stands.
        String formattedDate = DateUtil.datePickerDateString(testDueTime,"d MMM HH:mm", false);
        return String.format( context.getString(R.string.feed_stickie_medical_result_covid19_message), formattedDate);
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }
}
