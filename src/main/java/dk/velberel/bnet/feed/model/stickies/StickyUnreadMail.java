/*
 * Feed sticky for unread mail that holds the number of unread messages. Both constructors set the
 * UnreadMail type, and tapping opens the post box.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.utils.SlideType;

public class StickyUnreadMail extends StickyFeedItem {

    /**
     * Set by Gson or by the count constructor. getDetails uses it to choose between the singular
     * and the plural text.
     */
    public int Count;

    public StickyUnreadMail() {
        stickyType = StickyType.UnreadMail;
    }

    public StickyUnreadMail(int count) {
        Count = count;
        stickyType = StickyType.UnreadMail;
    }

    @Override
    public String getStickyString(Context context){
        return context.getString(R.string.feed_sticky_unread_mail_text);
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        feedTypeImageView.setDefaultImageResId(R.drawable.nav_inbox);
    }

    @Override
    public Fragment getFragment(Context context) {
        return PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
    }

    @Override
    public String getDetails(Context context) {
        // Only a count of exactly 1 picks the singular resource. Zero and every other value use
        // the plural one; a count of 3, for example, fills the plural text with 3.
        String message = (Count == 1) ? context.getString(R.string.feed_sticky_unread_mail_details_single) : context.getString(R.string.feed_sticky_unread_mail_details_multiple);
        return String.format(message, Count);
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }
}
