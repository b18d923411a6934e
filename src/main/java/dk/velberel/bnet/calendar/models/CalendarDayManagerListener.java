package dk.velberel.bnet.calendar.models;

/**
 * Told by CalendarDayManager when a requested range of calendar days has been fetched or failed.
 */
public interface CalendarDayManagerListener {

    /**
     * The requested days have been fetched and can be read now.
     */
    void requestedCalendarContentReady();

    void requestedCalendarContentFailed();
}
