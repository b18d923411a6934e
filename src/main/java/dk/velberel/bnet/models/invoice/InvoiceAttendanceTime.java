package dk.velberel.bnet.models.invoice;

import dk.velberel.bnet.models.schedule.AbsenceType;

import java.util.Date;

/**
 * One day of the invoicing basis: the contracted check-in and check-out times, the actual ones,
 * the overtime and the kind of absence. Times are "HH:mm:ss" strings.
 */
public class InvoiceAttendanceTime {
	public Date CheckInDate;
	/**
	 * These are the contracted times, and the Actual fields hold the registered ones. All four are
	 * HH:mm:ss text, not dates.
	 */
	public String CheckInTime;
	public String CheckOutTime;
	public String ActualCheckInTime;
	public String ActualCheckOutTime;
	public int OvertimeHours;
	public boolean IsOverriden;
	public boolean ParentHasNotCheckedOut;
	public AbsenceType AbsenceType;
}
