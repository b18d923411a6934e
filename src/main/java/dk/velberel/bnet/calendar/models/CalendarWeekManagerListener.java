package dk.velberel.bnet.calendar.models;

/**
 * Told when the days of a whole week have been fetched.
 */
public interface CalendarWeekManagerListener {

    /**
     * There is no failure callback, unlike CalendarDayManagerListener.
     */
    void requestedCalendarWeekContentReady();
}
