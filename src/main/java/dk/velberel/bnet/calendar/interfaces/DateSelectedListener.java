package dk.velberel.bnet.calendar.interfaces;

import java.util.Date;
import java.util.List;

/**
 * Callbacks of the week strip (DatePagerAdapter).
 */
public interface DateSelectedListener {

    /**
     * A day was tapped.
     */
    void dateSelected(Date date);

    /**
     * The first week row was built with these seven dates.
     */
    void datesLoaded(List<Date> dates);
}
