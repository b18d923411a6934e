/*
 * List entry whose single Date serves as both its from and until dates, and whose id is UserId.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class DailyMessage implements ListItem, Serializable {
	public String Message;
	public Date Date;
	public int UserId, InstitutionId;

	@Override
	public int compareTo(Object another) {
		DailyMessage msg = (DailyMessage)another;
		// Reversed order: an earlier Date returns 1, so newer messages come first; a null Date on
		// either side throws.
		if (Date.before(msg.Date)) {
			return 1;
		}
		else if (Date.after(msg.Date)) {
			return -1;
		}
		else {
			return 0;
		}
	}

	@Override
	public Date getFrom() {
		return Date;
	}

	@Override
	public int getId() {
		return UserId;
	}

	@Override
	public type getType() {
		return type.DAILYMESSAGE;
	}

	@Override
	public Date getUntil() {
		return Date;
	}
}
