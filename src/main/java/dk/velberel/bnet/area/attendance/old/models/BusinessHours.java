package dk.velberel.bnet.area.attendance.old.models;

/**
 * Opening and closing time of an institution on one weekday; either may be null when unknown.
 */
public class BusinessHours {
	private TimeStamp open;
	private TimeStamp close;

	/**
	 * open and close stay null until they are set.
	 */
	public BusinessHours() { }

	public TimeStamp getOpen() {
		return open;
	}

	public void setOpen(TimeStamp open) {
		this.open = open;
	}

	public TimeStamp getClose() {
		return close;
	}

	public void setClose(TimeStamp close) {
		this.close = close;
	}
}
