package dk.velberel.bnet.calendar.models.typeitems;

import java.util.Date;

/**
 * Entry of an unknown type, shown as a plain row with its day.
 */
public class CalendarDayItem extends BaseCalendarItem {

    /**
     * The day of the entry
     */
    public Date getDate() {
        // Only the start is used as the row's day.
        return startDate;
    }
}
