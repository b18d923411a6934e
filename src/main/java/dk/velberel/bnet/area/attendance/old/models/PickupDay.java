/*
 * Holds one day of a pickup schedule: its calendar, the pickup person and the schedule entry, each
 * paired with a normal copy so an override can be undone. The time and label getters derive their
 * values from the current entry and calendar, and return null or an empty string when the entry or
 * the needed field is missing. resetToNormal copies the normal values back over the current ones
 * and clears the override flag.
 */
package dk.velberel.bnet.area.attendance.old.models;

import android.content.Context;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PickupDay implements IPickupItem, Serializable {
	private int position;
	private Calendar mCalendar;
	private GenericPickup picker;
	private GenericPickup normalPicker;
	private ScheduleDays scheduleDay;
	private ScheduleDays normalScheduleDay;
	private boolean override = false;
	private int id = 0;
	private int userId = 0;
	private Calendar normalCalendar;

	public PickupDay() { }

	public PickupDay(Calendar mCalendar) {
		this.mCalendar = mCalendar;
	}

	/**
	 * Copies every field except position into a new instance by reference, so the calendars,
	 * pickers and schedule entries are shared with the source rather than copied.
	 */
	public static PickupDay clone(PickupDay from) {
		PickupDay day = new PickupDay(from.getCalendar());
		day.setOverride(from.isOverride());
		day.setNormalCalendar(from.normalCalendar);
		day.setPicker(from.picker);
		day.setNormalPicker(from.normalPicker);
		day.setScheduleDay(from.scheduleDay);
		day.setNormalScheduleDay(from.normalScheduleDay);
		day.id = from.id;
		day.userId = from.userId;
		return day;
	}

	/**
	 * Every PickupDay compares equal, so a stable sort such as Collections.sort leaves days in
	 * their existing order.
	 */
	@Override
	public int compareTo(Object o) {
		return 0;
	}

	/**
	 * Splits Arrives on ':' and sets the first two parts as hour and minute on a calendar for the
	 * current date; "07:45" gives 07:45 today with the seconds of now. A part that is not a number
	 * throws NumberFormatException.
	 */
	public Calendar getArriveTime() {
		if (scheduleDay != null && scheduleDay.Arrives != null) {
			final Calendar result = Calendar.getInstance(Config.locale);
			final String[] time = scheduleDay.Arrives.split(":");
			result.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
			result.set(Calendar.MINUTE, Integer.parseInt(time[1]));
			return result;
		} else {
			return null;
		}
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	public String getComment() {
		if (scheduleDay != null && scheduleDay.Comment != null) {
			return scheduleDay.Comment;
		}
		return "";
	}

	public Date getDate() {
		return getCalendar().getTime();
	}

	public String getDateString() {
		SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy");
		return newFormat.format(mCalendar.getTime());
	}

	/**
	 * Full weekday name, formatted in the default locale because no locale is given.
	 */
	public String getDay() {
		DateFormat formatter = new SimpleDateFormat("EEEE");
		return formatter.format(mCalendar.getTime());
	}

	public Calendar getDepartTime() {
		if (scheduleDay != null && scheduleDay.Departs != null) {
			final Calendar result = Calendar.getInstance(Config.locale);
			final String[] time = scheduleDay.Departs.split(":");
			result.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
			result.set(Calendar.MINUTE, Integer.parseInt(time[1]));
			return result;
		} else {
			return null;
		}
	}

	@Override
	public int getId() {
		return id;
	}

	public String getMonthString() {
		SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM");
		return newFormat.format(mCalendar.getTime());
	}

	public GenericPickup getNormalPicker() {
		return normalPicker;
	}

	public ScheduleDays getNormalScheduleDay() {
		return normalScheduleDay;
	}

	public GenericPickup getPicker() {
		return picker;
	}

	/**
	 * The entry's type string is used as a format pattern, with the day's calendar time in HH:mm
	 * as its one argument; the time comes from mCalendar, not from Arrives or Departs.
	 */
	public String getPickupString(Context context) {

		if (scheduleDay != null && scheduleDay.Type != null) {

			final DateFormat df = new SimpleDateFormat("HH:mm");
			return String.format(scheduleDay.getTypeString(context), df.format(mCalendar.getTime()));

		} else {
			return "";
		}
	}

	public String getPickupTime() {
		if (scheduleDay != null && scheduleDay.Type != null) {
			final SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			return df.format(mCalendar.getTime());
		} else {
			return "";
		}
	}

	/**
	 * Falls back to Pickup only when there is no entry; an entry whose Type is null yields null.
	 */
	public ScheduleDays.PickupType getPickupType() {
		if (scheduleDay != null) {
			return scheduleDay.Type;
		} else {
			return ScheduleDays.PickupType.Pickup;
		}
	}

	public int getPosition() {
		return position;
	}

	public ScheduleDays getScheduleDay() {
		return scheduleDay;
	}

	@Override
	public type getType() {
		return type.DAY;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isOverride() {
		return override;
	}

	/**
	 * Replaces the normal entry with a fresh empty ScheduleDays rather than null, so resetToNormal
	 * afterwards leaves a non-null entry.
	 */
	public void resetNormalScheduleDay() {
		normalScheduleDay = new ScheduleDays();
	}

	/**
	 * If setNormalCalendar was never called, the calendar becomes null and the date getters then
	 * fail.
	 */
	public void resetToNormal() {
		scheduleDay = normalScheduleDay;
		mCalendar = normalCalendar;
		picker = normalPicker;
		override = false;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNormalCalendar(Calendar normalCalendar) {
		this.normalCalendar = normalCalendar;
	}

	public void setNormalPicker(GenericPickup normalPicker) {
		this.normalPicker = normalPicker;
	}

	public void setNormalScheduleDay(ScheduleDays normalScheduleDay) {
		this.normalScheduleDay = normalScheduleDay;
	}

	public void setOverride(boolean override) {
		this.override = override;
	}

	public void setPicker(GenericPickup picker) {
		this.picker = picker;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setScheduleDay(ScheduleDays scheduleDay) {
		this.scheduleDay = scheduleDay;
	}

	/**
	 * Only the current calendar changes; normalCalendar is kept, so resetToNormal can still
	 * restore it.
	 */
	public void setTime(Calendar calendar) {
		mCalendar = calendar;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
