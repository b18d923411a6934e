package dk.velberel.bnet.feed.model;

/**
 * A parent's daily message to staff, shown in the details screen. Built in code from a calendar
 * entry, not parsed from the feed.
 */
public class DailyMessageFeedItem extends FeedItem {
    /**
     * Filled in code from a calendar entry's Message. Gson never sets it.
     */
    public String message;
}
