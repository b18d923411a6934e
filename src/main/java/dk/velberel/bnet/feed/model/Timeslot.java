package dk.velberel.bnet.feed.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One bookable conference slot; ChildId is the child holding it when Occupied.
 */
public class Timeslot implements Serializable {
    public Date SlotStart;
    public Date SlotEnd;
    public boolean Occupied;
    /**
     * Primitive, so 0 when missing. Read it only when Occupied is true.
     */
    public int ChildId;
}
