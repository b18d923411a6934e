/*
 * Mutable holder pairing a child id with a timeslot start date and a cancel-booking flag, read and
 * written through its getters and setters.
 */
package dk.velberel.bnet.models;

import java.util.Date;

public class ConferenceAnswer {

	private int ChildId;
	private boolean CancelBooking;
	/**
	 * Stays null until setTimeslotStart is called.
	 */
	private Date TimeslotStart;

	public int getChildId() {
		return ChildId;
	}

	public Date getTimeslotStart()
	{
		return TimeslotStart;
	}

	public boolean isCancelBooking() {
		return CancelBooking;
	}

	public void setChildId(int childId) {
		ChildId = childId;
	}

	public void setCancelBooking(boolean cancelBooking) {
		CancelBooking = cancelBooking;
	}

	public void setTimeslotStart(Date timeslotStart) {
		TimeslotStart = timeslotStart;
	}
}
