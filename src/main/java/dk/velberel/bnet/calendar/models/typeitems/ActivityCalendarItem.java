package dk.velberel.bnet.calendar.models.typeitems;

/**
 * Calendar entry for an institution activity; details are fetched as an ActivityFeedItem.
 */
public class ActivityCalendarItem extends BaseCalendarItem {

    /**
     * The title of the activity
     */
    public String Title;
}
