package dk.velberel.bnet.area.attendance.old.models;

import dk.velberel.bnet.models.schedule.ScheduleDays;

/**
 * A rolling week as posted or put to the schedule weeks: its title and one entry per open day.
 */
public class PostPickupWeek {
	public String Title;
	/**
	 * One entry per open day, so closed days have none.
	 */
	public ScheduleDays[] Days;
}
