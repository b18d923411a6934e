package dk.velberel.bnet.area.attendance.old.models;

/**
 * A row of the pickup list: a week header or a day. The ordinal of type is the adapter's view
 * type.
 */
public interface IPickupItem extends Comparable<Object> {

	int getId();

	type getType();

	/**
	 * Reordering these constants changes the view type numbers the adapter uses.
	 */
	enum type {
		DAY, HEADER
	}
}
