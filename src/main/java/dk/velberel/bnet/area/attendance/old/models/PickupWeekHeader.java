/*
 * List header item: carries a display name and a settable child id, reports the HEADER type with a
 * fixed id of 0, and compares equal to every other item.
 */
package dk.velberel.bnet.area.attendance.old.models;

public class PickupWeekHeader implements IPickupItem{

	private final String mName;
	private int currentChildId;

	public PickupWeekHeader(String name) {
		mName = name;
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}

	public int getCurrentChildId() {
		return currentChildId;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public type getType() {
		return type.HEADER;
	}

	public void setCurrentChildId(int currentChildId) {
		this.currentChildId = currentChildId;
	}

	public String getName() {
		return mName;
	}
}
