package dk.velberel.bnet.calendar.interfaces;

/**
 * A view (day, week or month) shown inside CalendarHubActivity, which drives it through these
 * calls.
 */
public interface CalendarHubFragment {

    /**
     * The child or type filter changed; redraw from the cached data with the new filter.
     */
    void filterChanged();

    /**
     * Redraw from the cached data, e.g. after new days were fetched.
     */
    void refreshHubFragment();

    /**
     * The hub switched to this view.
     */
    void activatedFromHub();
}
