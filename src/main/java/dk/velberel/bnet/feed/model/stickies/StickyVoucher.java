/*
 * Feed sticky about a child's voucher expiring. expireInDays chooses one of three wordings for
 * both the title and the details: zero means it expires today, a positive value counts the days
 * ahead, and a negative value counts the days since it expired. Tapping opens the voucher list for
 * the child if it has the VOUCHER feature; otherwise it shows the no-access alert and returns
 * null.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StickyVoucher extends StickyFeedItem {

    @SerializedName("ExpirationDate")
    public Date expirationDate;

    /**
     * Signed day count from the ExpireInDays JSON field. Its sign, not expirationDate, decides
     * which wording is used.
     */
    @SerializedName("ExpireInDays")
    public int expireInDays;

    @Override
    public String getStickyString(Context context) {
        String displayString = "";
        // Expects getChildById to find the child for ChildId.
        String displayName = Profile.getInstance().getChildById(this.ChildId).displayName;
        String expireInDaysString = this.expireInDays + "";

        if(this.expireInDays == 0) {
            displayString = context.getString(R.string.feed_stickie_voucher_expire_today_title, displayName);
        } else if (this.expireInDays > 0) {
            displayString = context.getString(R.string.feed_stickie_voucher_will_expire_title, displayName, expireInDaysString);
        } else {
            // The minus sign is removed so the expired title shows a plain count: -3 becomes "3".
            displayString = context.getString(R.string.feed_stickie_voucher_did_expire_title, displayName, expireInDaysString.replace("-", ""));
        }

        return displayString;
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        feedTypeImageView.setDefaultImageResId(R.drawable.nav_voucher);
    }

    @Override
    public Fragment getFragment(Context context) {
        if (Profile.getInstance().doesChildHasAccess(ChildId, ConfigUtils.CustomerFeatureType.VOUCHER)) {
            Child child = Profile.getInstance().getChildById(ChildId);

            UserObjectModel<Child> obj = new UserObjectModel<>(child);
            return VoucherListFragment.newInstance(obj);
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }

        return null;
    }

    @Override
    public String getDetails(Context context) {
        DateFormat df = new SimpleDateFormat("d. MMMM yyyy");
        // Formatted in every case, so expirationDate must be non-null even when the chosen text
        // does not show it. The date is wrapped in the survey's secondary details resource.
        String expirationDateString = String.format(context.getString(R.string.feed_sticky_survey_details_secondary), df.format(this.expirationDate));
        String displayString = "";

        if(this.expireInDays == 0) {
            displayString = context.getString(R.string.feed_stickie_voucher_expire_today_message);
        } else if (this.expireInDays > 0) {
            // Only the future case puts the date into the message.
            displayString = context.getString(R.string.feed_stickie_voucher_will_expire_message, expirationDateString);
        } else {
            displayString = context.getString(R.string.feed_stickie_voucher_did_expire_message);
        }

        return displayString;
    }


    /**
     * No second details line for vouchers.
     */
    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }
}
