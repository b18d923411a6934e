package dk.velberel.bnet.feed.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One day of the week strip in the feed's meta row, with the events of that day.
 */
public class CalendarItem implements Serializable {
    public Date date;
    /**
     * For Java serialization, the list assigned here must itself be serializable.
     */
    public List<String> events;
}
