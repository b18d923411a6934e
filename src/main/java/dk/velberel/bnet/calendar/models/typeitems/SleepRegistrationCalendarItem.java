package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.feed.model.overview.SleepRegistration;

/**
 * Calendar entry for a child falling asleep or waking up.
 */
public class SleepRegistrationCalendarItem extends BaseCalendarItem {

    /**
     * Asleep or awake
     */
    public SleepRegistration.RegType SleepStatus;
}
