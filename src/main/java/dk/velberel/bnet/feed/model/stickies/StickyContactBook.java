/*
 * Feed sticky for a new contact book message; the constructor sets its type to ContactBook. The
 * title is chosen by the client's contact book translation key. Both the details and the
 * navigation look up the chat thread by threadId in the Profile singleton, and the second details
 * line shows the date of the latest message.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StickyContactBook extends StickyFeedItem {

    /**
     * Set by Gson from DateOfLatestMessage and formatted by getDetailsSecond, so it must be
     * non-null there.
     */
    @SerializedName("DateOfLatestMessage")
    public Date messageDate;

    /**
     * Chat id used as the key for both thread lookups, in getFragment and in getDetails.
     */
    @SerializedName("ChatId")
    public String threadId;

    public StickyContactBook() {
        stickyType = StickyType.ContactBook;
    }

    @Override
    public String getStickyString(Context context) {
        // Writes the inherited title field as a side effect. It is reset to empty on each call, so
        // a key that matches neither known value returns "" and never an older title.
        title = "";
        // A resource is picked only for the exact keys contact_book_title and
        // contact_book_title_alt.
        if(Config.client_translation_key_contactbook.equals("contact_book_title")) {
            title = context.getResources().getString(R.string.feed_sticky_contactbook_new_message_simple_single);
        } else if(Config.client_translation_key_contactbook.equals("contact_book_title_alt")) {
            title = context.getResources().getString(R.string.feed_sticky_contactbook_new_message_simple_single_alt);
        }

        return title;
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        int drawableId = R.drawable.contactbook;

        feedTypeImageView.setDefaultImageResId(drawableId);
    }

    @Override
    public Fragment getFragment(Context context) {
        ContactBookChildItem messengerThred = Profile.getInstance().getMessengerThred(this.threadId);

        // When the profile does not have the thread, no screen opens and null is returned.
        if(messengerThred != null) {
            return ContactBookMessagesFragment.newInstance(messengerThred);
        }

        return null;
    }

    @Override
    public String getDetails(Context context) {
        ContactBookChildItem messengerThred = Profile.getInstance().getMessengerThred(this.threadId);

        if(messengerThred != null) {
            return messengerThred.getName(context);
        } else {
            return "";
        }
    }

    @Override
    public String getDetailsSecond(Context context) {
        // Default locale: day, a period, the full month name and the year.
        SimpleDateFormat df = new SimpleDateFormat("d. MMMM yyyy");
        return df.format(messageDate);
    }
}
