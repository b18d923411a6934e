/*
 * Weekly opening times held as "HH:mm:ss" strings per weekday, turned into BusinessHours objects
 * and used to move a date into the opening window. The constructor gives Monday to Friday 07:00 to
 * 17:00 and leaves the weekend null, so those days count as closed until they are set.
 * getLegalHoursWithinBusinessHours looks up the day through getBusinessHours, which parses that
 * day's pair with addHours.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InstitutionOpeningHours {
	public String FridayClose;
	public String FridayOpen;
	public String MondayClose;
	public String MondayOpen;
	public String SaturdayClose;
	public String SaturdayOpen;
	public String SundayClose;
	public String SundayOpen;
	public String ThursdayClose;
	public String ThursdayOpen;
	public String TuesdayClose;
	public String TuesdayOpen;
	public String WednesdayClose;
	public String WednesdayOpen;
	/**
	 * Only the hour and minute of these strings are used; the seconds are ignored.
	 */
	public final String defaultOpen = "07:00:00";
	public final String defaultClose = "17:00:00";

	public InstitutionOpeningHours(){
		MondayOpen = defaultOpen;
		MondayClose = defaultClose;
		TuesdayOpen = defaultOpen;
		TuesdayClose = defaultClose;
		WednesdayOpen = defaultOpen;
		WednesdayClose = defaultClose;
		ThursdayOpen = defaultOpen;
		ThursdayClose = defaultClose;
		FridayOpen = defaultOpen;
		FridayClose = defaultClose;


	}

	/**
	 * Splits on ':' and parses the first two parts, so "07:30:00" gives hour 7 and minute 30; a
	 * null time leaves that side unset, and text without a colon or with non-digits throws.
	 */
	private void addHours(String open, String close, BusinessHours hours) {
		if (open != null) {
			String[] openHHMM = open.split(":");
			TimeStamp openTime = new TimeStamp();
			openTime.setHour(Integer.parseInt(openHHMM[0]));
			openTime.setMinute(Integer.parseInt(openHHMM[1]));
			hours.setOpen(openTime);
		}
		if (close != null) {
			String[] closeHHMM = close.split(":");
			TimeStamp closeTime = new TimeStamp();
			closeTime.setHour(Integer.parseInt(closeHHMM[0]));
			closeTime.setMinute(Integer.parseInt(closeHHMM[1]));
			hours.setClose(closeTime);
		}
	}

	/**
	 * day follows Calendar.DAY_OF_WEEK, with 1 being Sunday and 7 Saturday; any other number, or a
	 * day with both times null, gives null.
	 */
	public BusinessHours getBusinessHours(int day) {

		BusinessHours hours = new BusinessHours();

		switch (day) {
			case 1:
				if (SundayOpen == null && SundayClose == null) {
					return null;
				}
				addHours(SundayOpen, SundayClose, hours);
				break;
			case 2:
				if (MondayOpen == null && MondayClose == null) {
					return null;
				}
				addHours(MondayOpen, MondayClose, hours);
				break;
			case 3:
				if (TuesdayOpen == null && TuesdayClose == null) {
					return null;
				}
				addHours(TuesdayOpen, TuesdayClose, hours);
				break;
			case 4:
				if (WednesdayOpen == null && WednesdayClose == null) {
					return null;
				}
				addHours(WednesdayOpen, WednesdayClose, hours);
				break;
			case 5:
				if (ThursdayOpen == null && ThursdayClose == null) {
					return null;
				}
				addHours(ThursdayOpen, ThursdayClose, hours);
				break;
			case 6:
				if (FridayOpen == null && FridayClose == null) {
					return null;
				}
				addHours(FridayOpen, FridayClose, hours);
				break;
			case 7:
				if (SaturdayOpen == null && SaturdayClose == null) {
					return null;
				}
				addHours(SaturdayOpen, SaturdayClose, hours);
				break;
			default:
				return null;
		}
		return hours;
	}


	public Date getLegalHoursWithinBusinessHours(Date date, Date fallbackDate) {
    	// Return a (legal) date within business hours based on fallbackDate's date
    
    	if (date == null) {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.format(fallbackDate);
    		// With no date, the result is the opening time on fallbackDate's day, keeping its
    		// seconds and milliseconds; fallbackDate must then be non-null.
    		Calendar cal = Calendar.getInstance(Config.locale);
    		cal.setTime(fallbackDate);
			BusinessHours hours = getBusinessHours(cal.get(Calendar.DAY_OF_WEEK));
			if (hours == null) {
				return null;
			}
			cal.set(Calendar.HOUR_OF_DAY, hours.getOpen().getHour());
			cal.set(Calendar.MINUTE, hours.getOpen().getMinute());
			return cal.getTime();
    	}
    	
    	Calendar cal = Calendar.getInstance(Config.locale);
    	cal.setTime(date);
		// A closed day returns null; a day with only one time set throws on getOpen or getClose below.
		BusinessHours hours = getBusinessHours(cal.get(Calendar.DAY_OF_WEEK));
		if (hours == null) {
			return null;
		}
    	
    	// A copy is adjusted so that cal keeps the original time for the comparisons.
    	Calendar newcal = Calendar.getInstance(Config.locale);
    	newcal.setTime(cal.getTime());
    	
    	// A time before opening moves to the opening time; for example, 06:45 with a 07:00 opening
    	// becomes 07:00, keeping the seconds and milliseconds of date.
    	if (cal.get(Calendar.HOUR_OF_DAY) < hours.getOpen().getHour() || (cal.get(Calendar.HOUR_OF_DAY) == hours.getOpen().getHour() && cal.get(Calendar.MINUTE) < hours.getOpen().getMinute())) {
    		newcal.set(Calendar.HOUR_OF_DAY, hours.getOpen().getHour());
        	newcal.set(Calendar.MINUTE, hours.getOpen().getMinute());
        	return newcal.getTime();
    	}
    	else if (cal.get(Calendar.HOUR_OF_DAY) > hours.getClose().getHour() || (cal.get(Calendar.HOUR_OF_DAY) == hours.getClose().getHour() && cal.get(Calendar.MINUTE) > hours.getClose().getMinute())) {
    		// A time after closing moves back to the closing time; for example, 17:20 becomes
    		// 17:00. Any time within the closing minute, such as 17:00:40, counts as inside.
    		newcal.set(Calendar.HOUR_OF_DAY, hours.getClose().getHour());
    		newcal.set(Calendar.MINUTE, hours.getClose().getMinute());
    		return newcal.getTime();
    	}
    	else {
    		// Inside the window, the same date object is returned.
    		return date;
    	}
    }
}
