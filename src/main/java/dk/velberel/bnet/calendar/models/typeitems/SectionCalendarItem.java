package dk.velberel.bnet.calendar.models.typeitems;

import java.util.Date;

/**
 * Header row naming the day of the entries below it in the week list; built in code.
 */
public class SectionCalendarItem extends BaseCalendarItem {

    /**
     * The day the header names
     */
    public Date dateForHeader;
}
