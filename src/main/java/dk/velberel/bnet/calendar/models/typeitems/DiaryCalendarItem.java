package dk.velberel.bnet.calendar.models.typeitems;

/**
 * Calendar entry for a diary post; details are fetched as a DiaryFeedItem.
 */
public class DiaryCalendarItem extends BaseCalendarItem {

    /**
     * The title of the diary post
     */
    public String Title;
}
