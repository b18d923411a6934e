package dk.velberel.bnet.holidayperiods.holidayperiods;

import java.util.Calendar;

/**
 * A row of a holiday period: a week header or one day's care requirement. The ordinal of type is
 * the adapter's view type.
 */
public interface ICareRequirementsItem {

    type getType();

    Calendar getCalendar();

    enum type {
        /**
         * Reordering or inserting constants changes the view type numbers.
         */
        DAY, HEADER
    }
}
