package dk.velberel.bnet.calendar.models.typeitems;

/**
 * Calendar entry for a day the institution is closed.
 */
public class InstitutionHolidayCalendarItem extends BaseCalendarItem {

    /**
     * Text from the institution about the closing, shown as the title
     */
    public String AdditionalInformation;
}
