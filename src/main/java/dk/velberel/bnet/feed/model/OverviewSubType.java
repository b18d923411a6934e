package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * One entry of a child's daily overview; OverviewSubTypeAdapter reads Type and then parses the
 * matching subclass.
 */
public class OverviewSubType implements Serializable {

    public enum OverviewType {
        HealthStatus,
        NemTjekIndEntry,
        SleepRegistration
    }

    /**
     * Under Gson's enum mapping, a Type string outside these constants parses to null.
     */
    public OverviewType Type;

    /**
     * The child the entry is about.
     */
    public int UserId;
    /**
     * Time of day as sent, e.g. "08:15:30".
     */
    public String Timestamp;
}
