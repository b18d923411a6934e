package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.calendar.models.CalendarAbsenceType;

/**
 * Calendar entry for a day off or an illness of a child; startDate to endDate is the absence period.
 */
public class AbsenceCalendarItem extends BaseCalendarItem {

    /**
     * Illness or day off
     */
    public CalendarAbsenceType AbsenceType;
}
