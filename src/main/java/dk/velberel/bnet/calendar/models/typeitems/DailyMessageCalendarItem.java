package dk.velberel.bnet.calendar.models.typeitems;

/**
 * Calendar entry for a daily message a parent sent to the staff.
 */
public class DailyMessageCalendarItem extends BaseCalendarItem {

    /**
     * The text of the daily message
     */
    public String Message;
}
