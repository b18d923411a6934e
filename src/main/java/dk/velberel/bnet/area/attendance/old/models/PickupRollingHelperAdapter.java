package dk.velberel.bnet.area.attendance.old.models;

/**
 * Drag and swipe events of the rolling week list, passed on by PickupRollingTouchHelperCallback.
 */
public interface PickupRollingHelperAdapter {

	/**
	 * fromPosition and toPosition are the dragged row's old and new positions.
	 */
	boolean onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);
}
