/*
 * Maps between a pickup-type spinner's selected position and ScheduleDays.PickupType by finding
 * each type's localized label in the option list that fills the spinner. getPickupType turns a
 * position into a type, and getPositionOfType turns a type back into a position, so both must be
 * given the same list the spinner shows.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.widget.Spinner;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.util.List;

public class PickupTypeHelper {

	/**
	 * Checks the labels in a fixed order and returns the first whose index in list equals the
	 * selected position; for example, with the bus label at index 2 and position 2 selected, the
	 * result is Bus.
	 */
	public static ScheduleDays.PickupType getPickupType(
			Context context, Spinner spinner, List<String> list) {

		if (spinner.getSelectedItemPosition() ==
				list.indexOf(context.getString(R.string.PickUp))) {
			return ScheduleDays.PickupType.Pickup;
		} else if (spinner.getSelectedItemPosition() ==
				list.indexOf(context.getString(R.string.attendance_pickup_person_bus))) {
			return ScheduleDays.PickupType.Bus;
		} else if (spinner.getSelectedItemPosition() ==
				list.indexOf(context.getString(R.string.attendance_pickup_can_leave_self))) {
			return ScheduleDays.PickupType.CanLeaveBy;
		} else if (spinner.getSelectedItemPosition() ==
				list.indexOf(context.getString(R.string.attendance_pickup_must_leave_self))) {
			return ScheduleDays.PickupType.MustLeaveBy;
		} else if (spinner.getSelectedItemPosition() ==
				list.indexOf(context.getString(R.string.attendance_pickup_person_none))) {
			return ScheduleDays.PickupType.None;
		} else if (spinner.getSelectedItemPosition() ==
				list.indexOf(context.getString(R.string.attendance_pickup_person_afternoonactivity))) {
			return ScheduleDays.PickupType.AfternoonActivity;
		}
		// Reached when the selected position matches none of the six labels.
		return ScheduleDays.PickupType.None;
	}

	public static
	int getPositionOfType(
			Context context,
			ScheduleDays.PickupType type,
			List<String> options) {
		switch (type) {
			case None:
				return options.indexOf(context.getString(R.string.attendance_pickup_person_none));
			case Pickup:
				return options.indexOf(context.getString(R.string.PickUp));
			case Bus:
				// Bus and AfternoonActivity fall back to the position of the pickup label when
				// their own label is not in options; the other types return -1 when their label is
				// missing.
				if (options.indexOf(context.getString(R.string.attendance_pickup_person_bus)) != -1) {
					return options.indexOf(context.getString(R.string.attendance_pickup_person_bus));
				} else {
					return options.indexOf(context.getString(R.string.PickUp));
				}
			case CanLeaveBy:
				return options.indexOf(context.getString(R.string.attendance_pickup_can_leave_self));
			case MustLeaveBy:
				return options.indexOf(context.getString(R.string.attendance_pickup_must_leave_self));
			case AfternoonActivity:
				if (options.indexOf(context.getString(R.string.attendance_pickup_person_afternoonactivity)) != -1) {
					return options.indexOf(context.getString(R.string.attendance_pickup_person_afternoonactivity));
				} else {
					return options.indexOf(context.getString(R.string.PickUp));
				}
			default:
				return options.indexOf(context.getString(R.string.attendance_pickup_person_none));
		}
	}
}
