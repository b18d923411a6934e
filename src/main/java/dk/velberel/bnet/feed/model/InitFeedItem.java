package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;

/**
 * Answer of the init feed call: the first page of the feed together with the stickies,
 * notifications, unread mail count and future registrations shown above it.
 */
public class InitFeedItem {
    public IFeedItem[] FeedItems;
    public StickyFeedItem[] StickyItems;
    public NotificationFeedItem[] NotificationItems;
    public int UnreadMailCount;
    /**
     * Defaults to an empty array so a missing key gives no null. An explicit JSON null still
     * replaces it with null.
     */
    @SerializedName("FutureRegistrations")
    public FutureRegistrations[] futureRegistrations = {};
}
