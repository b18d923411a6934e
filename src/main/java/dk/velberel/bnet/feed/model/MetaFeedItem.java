package dk.velberel.bnet.feed.model;

import dk.velberel.bnet.models.profile.Child;

import java.util.ArrayList;
import java.util.List;

/**
 * The header row on top of the feed: the children with their pictures and status, and the days
 * of the coming week. Built in code, never parsed.
 */
public class MetaFeedItem extends FeedItem {
    public List<Child> children;
    /**
     * Both lists start null, and the code building the row must fill them.
     */
    public ArrayList<CalendarItem> calendarItems;
}
