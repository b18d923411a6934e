/*
 * Absence record spanning FirstAbsentDay to LastAbsentDay that sorts by LastAbsentDay and can push
 * the last day forward or set it relative to today, using a Calendar in Config.locale.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.api.Config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Illness implements Serializable, ListItem {

    public int UserId, Id;
	public Date FirstAbsentDay, LastAbsentDay;
	public Date ReturningDate;
    public String Type;
	public String Duration;
	public String Cause;
	public String Comment;

	/**
	 * LastAbsentDay must be set before this is called; a null value makes setTime throw.
	 */
	public void addDay() {
		Calendar cal = Calendar.getInstance(Config.locale);
		cal.setTime(LastAbsentDay);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		LastAbsentDay = cal.getTime();
	}

	public void addWeek() {
		Calendar cal = Calendar.getInstance(Config.locale);
		cal.setTime(LastAbsentDay);
		cal.add(Calendar.DAY_OF_YEAR, 7);
		LastAbsentDay = cal.getTime();
	}

	@Override
	public int compareTo(Object another) {
		Illness illness = (Illness) another;
		return LastAbsentDay.before(illness.LastAbsentDay) ? -1 : LastAbsentDay.after(illness.LastAbsentDay) ? 1 : 0;
	}

	/**
	 * Today with hour, minute and second cleared; milliseconds keep their current value.
	 */
	private Calendar getCalendarForToday() {
		Calendar cal = Calendar.getInstance(Config.locale);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal;
	}

	@Override
	public Date getFrom() {
		return FirstAbsentDay;
	}

	@Override
	public int getId() {
	    return Id;
	}

	@Override
	public type getType() {
	    return type.ILLNESS;
	}

	@Override
	public Date getUntil() {
		return LastAbsentDay;
	}

	/**
	 * Sets the last day to yesterday at midnight.
	 */
	public void stopIllnessToday() {
		Calendar cal = getCalendarForToday();
		cal.add(Calendar.DAY_OF_YEAR, -1);
		LastAbsentDay = cal.getTime();
	}

	/**
	 * Sets the last day to today at midnight.
	 */
	public void stopIllnessTomorrow() {
		Calendar cal = getCalendarForToday();

		LastAbsentDay = cal.getTime();
	}
}
