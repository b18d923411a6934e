package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

/**
 * A sleep registration of the day overview: the child fell asleep or woke up.
 */
public class SleepRegistration extends OverviewSubType {

    /**
     * SleepRegistrationCalendarItem.SleepStatus uses this too, so a rename changes both parses.
     */
    public enum RegType {
        Sleep,
        Awake
    }

    public RegType RegistrationType;
}
