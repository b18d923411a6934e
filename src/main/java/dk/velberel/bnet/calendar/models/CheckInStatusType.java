package dk.velberel.bnet.calendar.models;

/**
 * Check-in event of a calendar check-in entry.
 */
public enum CheckInStatusType {
    /**
     * Gson matches constant names. Bus events come with a BusName.
     */
    CheckedIn,
    CheckedOut,
    BusCheckIn,
    BusCheckOut
}
