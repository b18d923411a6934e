package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * A user a feed entry is addressed to.
 */
public class Recipients implements Serializable {
    /**
     * Same fields as CalendarRecipient except HideFromOverview. The two types are unrelated.
     */
    public int Id;
    public String Name;
    public String ProfileImageUrl;
}
