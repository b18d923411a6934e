/*
 * Base for every sticky feed entry. getFeedType always reports Sticky. Each subclass supplies the
 * title, two detail lines, a default icon and the fragment opened on tap. stickyType tells which
 * kind of sticky this is, and ChildId is the key that subclasses use for their Profile lookups.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;

public abstract class StickyFeedItem extends FeedItem {

    public enum StickyType {

        @SerializedName("IncompleteIndexCard")
        IncompleteIndexCard, //0
        @SerializedName("CareRequirementRsvp")
        CareRequirementRsvp, //1
        @SerializedName("UnreadMail")
        UnreadMail, //2
        @SerializedName("Survey")
        Survey, //3
        @SerializedName("ContactBook")
        ContactBook, //4
        @SerializedName("VoucherExpiration")
        VoucherExpiration, //5
        @SerializedName("ContractToSign")
        ContractToSign, //6
        @SerializedName("CovidTestReminder")
        CovidTestReminder, //7
        @SerializedName("ParentSurvey")
        ParentSurvey, //8
    }

    @SerializedName("StickyType")
    public StickyType stickyType;
    /**
     * Has no annotation, so Gson fills it from a JSON field named ChildId.
     */
    public int ChildId;

    @Override
    public FeedItemType getFeedType() {
        return FeedItemType.Sticky;
    }

    public abstract String getStickyString(Context context);

    public abstract String getDetails(Context context);

    /**
     * Subclasses here return null or "" when there is no second line.
     */
    public abstract String getDetailsSecond(Context context);

    public abstract void loadImageResource(NetworkImageView feedTypeImageView, Context context);

    /**
     * May return null when no screen should open, for example after the no-access alert.
     */
    public abstract Fragment getFragment(Context context);
}
