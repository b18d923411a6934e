/*
 * Forwards a time picker's date change to one of four PickupCreateRollingDay validators, chosen by
 * the index fixed at construction, and passes both dates on unchanged.
 */
package dk.velberel.bnet.area.attendance.old.other;

import dk.velberel.bnet.views.CustomTimePickerButton;

import java.util.Date;

public final  class RollingDayDateListener
		implements CustomTimePickerButton.OnDateChangeListener
{
	public final int handlerIndex;
	public final PickupCreateRollingDay rollingDay;


	public RollingDayDateListener(PickupCreateRollingDay day, int index) {
		this.handlerIndex = index;
		this.rollingDay = day;
	}

	@Override
	public final void dateChanged(Date date, Date otherDate) {
		// Indexes 0, 1 and 2 pick arrive override, leave override and arrive setup; any other
		// value, negative ones included, goes to leave setup.
		switch(this.handlerIndex) {
			case 0: {
				PickupCreateRollingDay.validateArriveTimeOverride(this.rollingDay, date, otherDate);
				break;
			}
			case 1: {
				PickupCreateRollingDay.validateLeaveTimeOverride(this.rollingDay, date, otherDate);
				break;
			}
			case 2: {
				PickupCreateRollingDay.validateArriveTimeSetup(this.rollingDay, date, otherDate);
				break;
			}
			default: {
				PickupCreateRollingDay.validateLeaveTimeSetup(this.rollingDay, date, otherDate);
			}
		}
	}
}
