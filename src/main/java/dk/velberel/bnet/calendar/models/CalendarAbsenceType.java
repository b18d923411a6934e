package dk.velberel.bnet.calendar.models;

/**
 * Kind of an absence in the calendar.
 */
public enum CalendarAbsenceType {
    /**
     * Gson matches these by constant name, so a rename breaks parsing.
     */
    Unknown,
    Illness,
    DayOff
}
