/*
 * Holds one day of a holiday period as Gson reads it: the day, its period type, the chosen from/to
 * times and the DefaultFrom/DefaultTo times used when no times are set.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.api.Config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CareRequirements implements Serializable, ICareRequirementsItem {
    public Date DefaultFrom;
    public Date DefaultTo;
    @SerializedName("Date")
    public Date date;
    public Date To;
    public Date From;
    @SerializedName("Type")
    public PeriodType holidayType;
    public int Id;

    /**
     * Builds a new Calendar in Config.locale on each call, so callers may change it freely.
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance(Config.locale);
        cal.setTime(date);
        return cal;
    }

    @Override
    public type getType() {
        return type.DAY;
    }

    /**
     * Compares only year and day of year, so two items on the same day with different times count
     * as equal.
     */
    public boolean isEqual(CareRequirements otherReq) {
        return otherReq.getCalendar().get(Calendar.YEAR) == this.getCalendar().get(Calendar.YEAR) &&
                otherReq.getCalendar().get(Calendar.DAY_OF_YEAR) == this.getCalendar().get(Calendar.DAY_OF_YEAR);
    }

    public enum PeriodType {
        Require, Vacation, Closed, NoReply
    }
}
