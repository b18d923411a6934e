package dk.velberel.bnet.calendar.models.typeitems;

/**
 * Calendar entry for a parent conference (parent dialog); details are fetched as a ConferenceFeedItem.
 */
public class ParentDialogCalendarItem extends BaseCalendarItem {

    /**
     * The title of the conference
     */
    public String Title;
}
