package dk.velberel.bnet.area.attendance.old.dataobjects;

import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.io.Serializable;
import java.util.Date;

/**
 * A pickup change for one single day, posted to the schedule overrides; the server's answer
 * carries the Id it gave the override.
 */
public class PickupOverride implements Serializable {
	/**
	 * 0 until the server's answer gives the override its Id.
	 */
	public int Id;
	public int ProxyId;
	public ScheduleDays.PickupType Type;
	public Date Arrive;
	public Date Leave;
	public String Alternate;
	public String Comment;
}
