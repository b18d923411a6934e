package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

/**
 * A check-in/check-out registration of the day overview; Location and TripName say where a child
 * returns from, BusName which bus it got on or off.
 */
public class NemTjekIndEntry extends OverviewSubType {

    public enum Event {
        CheckedIn,
        CheckedOut,
        BusCheckIn,
        BusCheckOut,
        /**
         * Returning has no counterpart in CheckInStatusType. Location and TripName belong to this
         * event.
         */
        Returning
    }

    public Event Event;
    public String Location;
    public String TripName;
    public String BusName;
}
