package dk.velberel.bnet.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and comparison in the app's locale.
 */
public class DateTimeUtils {

    /**
     * The date in the given pattern, in the app's locale; "" for no date.
     */
    public static String getDateAsString(String format, Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter per call, since a SimpleDateFormat must not be shared between threads.
        return new SimpleDateFormat(format, LocaleUtils.getAppLocale()).format(date);
    }

    public static boolean areDatesSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        // Year plus day of year, each in its calendar's own time zone; a null calendar gives
        // false.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
