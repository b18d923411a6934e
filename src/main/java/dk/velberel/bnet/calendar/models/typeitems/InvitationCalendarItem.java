package dk.velberel.bnet.calendar.models.typeitems;

/**
 * Calendar entry for an activity invitation that needs an answer; details are fetched as an ActivityFeedItem.
 */
public class InvitationCalendarItem extends BaseCalendarItem {

    /**
     * The title of the invitation
     */
    public String Title;
}
