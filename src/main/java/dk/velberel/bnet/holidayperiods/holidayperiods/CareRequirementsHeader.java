/*
 * Header item for one week in the list, built from a Calendar for the week's first day, plus the
 * spinner choice remembered for that week (-1 for none).
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CareRequirementsHeader implements ICareRequirementsItem {
    private int selectedIndex = -1;
    private final Calendar mTime;

    public CareRequirementsHeader(Calendar time) {
        mTime = time;
    }

    public Calendar getCalendar() {
        return mTime;
    }

    /**
     * Retrieve string in extended format.
     *
     * @return formatted date
     */
    public String getDateRange() {
        // The end is six days after mTime, formatted as "dd. - " then "dd. MMM". If mTime falls on
        // day 28 of a 31-day month, the text is "28. - 03." followed by the next month's
        // abbreviation.
        Calendar calEnd = Calendar.getInstance(Config.locale);
        calEnd.setTime(mTime.getTime());
        calEnd.add(Calendar.DAY_OF_YEAR, 6);
        SimpleDateFormat dtFrom = new SimpleDateFormat("dd.' - '");
        SimpleDateFormat dtUntil = new SimpleDateFormat("dd. MMM");
        return dtFrom.format(mTime.getTime()) + dtUntil.format(calEnd.getTime());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public type getType() {
        return type.HEADER;
    }

    /**
     * Get week number in string format.
     *
     * @return week number
     */
    public String getWeekNumber() {
        // Week numbering follows the rules of the Calendar passed in, not Config.locale.
        return String.valueOf(mTime.get(Calendar.WEEK_OF_YEAR));
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
