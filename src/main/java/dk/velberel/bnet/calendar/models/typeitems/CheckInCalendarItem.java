package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.calendar.models.CheckInStatusType;

/**
 * Calendar entry for a check-in or check-out of a child, also on and off a bus.
 */
public class CheckInCalendarItem extends BaseCalendarItem {

    /**
     * The check-in event
     */
    public CheckInStatusType Status;

    /**
     * Name of the bus for the bus events
     */
    public String BusName;
}
