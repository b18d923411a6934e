/*
 * Playdate notification entry whose type is reported as Notification whatever the inherited
 * feedType field holds, with a method that supplies the fragment to show it.
 */
package dk.velberel.bnet.feed.model;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.fragments.PlaydateFragment;

import java.util.Date;

public class NotificationFeedItem extends FeedItem {

    public enum NotificationItemType {
        Playdate
    }

    public NotificationItemType NotificationType;
    public boolean HasAnswered;
    public boolean Host;
    public String InviteeChildName;
    public String HostChildName;
    public Date DateFrom;
    public Date DateTo;

    /**
     * Overrides the inherited getter, so setFeedItemType has no effect on what this returns.
     */
    @Override
    public FeedItemType getFeedType() {
        return FeedItemType.Notification;
    }

    /**
     * Each call creates a new fragment instance, and none of this item's fields are passed to it.
     */
    public Fragment getFragment() {
        return PlaydateFragment.newInstance();
    }
}
