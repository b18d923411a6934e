/*
 * Models one day of a schedule week, with arrival and departure times as "HH:mm" strings, a day
 * name, a comment and pickup types. Helpers map day names to numbers 0 (Sunday) to 6 (Saturday)
 * and back, put a time string onto today's date, and pick a localized label for the pickup type.
 */
package dk.velberel.bnet.models.schedule;

import android.content.Context;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a single day in the schedule page
 */
public class ScheduleDays implements Serializable {
    public String Alternate;
    public String Arrives;
    public String Comment;
    public String DayOfWeek;
    public String Departs;
    public int ProxyId;
    /**
     * A nested day of the same type; neither constructor sets it or Alternate, so both start null.
     */
    public ScheduleDays ContractValues;
    public PickupType NormalPickupType;
    public PickupType Type;

    public ScheduleDays(String arrives, String comment, String dayOfWeek, String departs, int proxyId, PickupType normalPickupType, PickupType type) {
        Arrives = arrives;
        Comment = comment;
        DayOfWeek = dayOfWeek;
        Departs = departs;
        ProxyId = proxyId;
        NormalPickupType = normalPickupType;
        Type = type;
    }

    public ScheduleDays() {
    }

    // Days are numbered 0 (Sunday) to 6 (Saturday)
    private int getDayOfWeekFromString(String day){
        // The String switch is case-sensitive, so "monday" or any unknown name returns 0, the same
        // as Sunday; a null day throws NullPointerException.
        switch (day){
            case "Monday" :
                return 1;
            case "Tuesday" :
                return  2;
            case "Wednesday" :
                return 3;
            case "Thursday" :
                return 4;
            case "Friday" :
                return 5;
            case "Saturday" :
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Inverse of getDayOfWeekFromString for 0 to 6; any other number returns an empty string.
     */
    public String getDayOfTheWeekFromInt(int day){
        switch (day){
            case 1 :
                return "Monday";
            case 2 :
                return "Tuesday";
            case 3 :
                return "Wednesday";
            case 4 :
                return "Thursday";
            case 5 :
                return "Friday";
            case 6 :
                return "Saturday";
            case 0:
                return "Sunday";
            default:
                return "";
        }
    }

    public int getDayOfWeekInt(){
        // For example, DayOfWeek "Wednesday" gives 3.
        return getDayOfWeekFromString(DayOfWeek);
    }

    /**
     * Swap out the hours and minutes of the current date with the ones specified by the time parameter
     *
     * @param time The time formatted like 05:23
     * @return Date with the specified time, and current date
     */
    public Date getTime(String time) {
        // Starts from the current moment, so the date, seconds and milliseconds stay those of now
        // and only the hour and minute change.
        Calendar cal = Calendar.getInstance(Config.locale);
        // For "05:23" the parts parse to 5 and 23; text without a colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] splitted = time.split(":");
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitted[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(splitted[1]));
        return cal.getTime();
    }

    public String getTypeString(Context context){
        // AfternoonActivity has no case and reaches the final return, getting the same label as
        // Bus; a null Type throws NullPointerException.
        switch (Type){
            case None:
                return context.getString(R.string.schedule_days_none);
            case Pickup:
                return context.getString(R.string.schedule_days_picks_up);
            case CanLeaveBy:
                 return context.getString(R.string.schedule_days_can_leave_by);
            case MustLeaveBy:
                return context.getString(R.string.schedule_days_must_leave_by);
            case Bus:
                return context.getString(R.string.schedule_days_picks_up_at);
        }
        return context.getString(R.string.schedule_days_picks_up_at);
    }

    public void setType(PickupType type) {
        Type = type;
    }

    public enum PickupType{
        Pickup,
        CanLeaveBy,
        MustLeaveBy,
        None,
        Bus,
        AfternoonActivity;
    }
}
