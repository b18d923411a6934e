package dk.velberel.bnet.calendar.models.typeitems;

import java.util.List;

/**
 * Calendar entry for a playdate; details are fetched as a PlaydateInvitation.
 */
public class PlayDateCalendarItem extends BaseCalendarItem {

    /**
     * Full name of the hosting child
     */
    public String HostChildName;

    /**
     * Full names of the invited children
     */
    public List<String> InviteeChildrenNames;
}
