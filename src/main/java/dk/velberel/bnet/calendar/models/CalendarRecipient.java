package dk.velberel.bnet.calendar.models;

import java.io.Serializable;

/**
 * A child a calendar entry is for. HideFromOverview set to true keeps its picture out of the row.
 */
public class CalendarRecipient implements Serializable {
    public int Id;
    public String Name;
    public String ProfileImageUrl;
    /**
     * Boxed, so null when missing. Unboxing it without a check throws.
     */
    public Boolean HideFromOverview;
}
