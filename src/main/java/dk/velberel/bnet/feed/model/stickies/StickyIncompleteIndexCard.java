/*
 * Feed sticky for a child's index card that is missing information. The title passes the child's
 * display name and the device language through StringUtil.getPlurilizedName. The details list one
 * line for each missing item, and tapping opens the index card form for the child's id.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.indexcard.IndexcardFormFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

public class StickyIncompleteIndexCard extends StickyFeedItem {

    /**
     * No annotations, so Gson matches these constants by name. The trailing numbers match the
     * ordinals.
     */
    public enum OmissionType {
        Authority, //0
        PhotoAuthority, //1
        DoctorInfo, //2
    }

    /**
     * Read by getDetails: an empty array gives an empty string, and a null array throws there.
     */
    public OmissionType[] Omissions;

    @Override
    public String getStickyString(Context context) {
        // The language code of the configured locale is passed on so that the name can be adjusted
        // for that language.
        String Language = context.getResources().getConfiguration().locale.getLanguage();

        String displayString = context.getString(R.string.feed_sticky_incomplete_index_card_text);
        String childDisplayname = Profile.getInstance().getChildById(ChildId).getDisplayName();
        displayString = String.format(displayString, StringUtil.getPlurilizedName(childDisplayname, Language));

        return displayString;
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        int drawableId = R.drawable.triangle;

        feedTypeImageView.setDefaultImageResId(drawableId);
    }

    @Override
    public Fragment getFragment(Context context) {
        Child child = Profile.getInstance().getChildById(ChildId);

        Fragment fragment = new IndexcardFormFragment();
        // The child's numeric id is passed to newInstance as a String; this requires getChildById
        // to find the child.
        fragment = IndexcardFormFragment.newInstance("" + child.id);

        return fragment;
    }

    @Override
    public String getDetails(Context context) {
        StringBuilder details = new StringBuilder();
        // Joins the items with newlines and adds none after the last one. For example [Authority,
        // DoctorInfo] gives two lines, and a single omission gives one line with no newline.
        for (int i = 0; i < Omissions.length; i++) {
            details.append(getOmissionString(Omissions[i], context));
            if (i != Omissions.length - 1) {
                details.append("\n");
            }
        }
        return details.toString();
    }

    private String getOmissionString(OmissionType omissionType, Context context) {
        switch (omissionType) {
            case Authority:
                return context.getString(R.string.indexcard_incomplete_missing_authority);
            case PhotoAuthority:
                return context.getString(R.string.indexcard_incomplete_missing_photo_authority);
            case DoctorInfo:
                return context.getString(R.string.indexcard_incomplete_missing_doctor_info);
            default:
                return null;
        }
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }
}
