package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * One answer to an activity invitation: who answered, whether they come and how many people.
 */
public class Replies implements Serializable {
    public int UserId;
    public boolean Attending;
    /**
     * Primitive fields, so a missing key reads as 0 here and false for Attending.
     */
    public int NumberOfPeople;
}
