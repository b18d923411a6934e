package dk.velberel.bnet.models;

/**
 * One user's answer to an activity invitation: whether they attend, how many extra people come
 * along, and a comment.
 */
public class ActivityAnswer {

	private int UserId;
	private boolean Attending;
	/**
	 * This is 0 unless it is set, which means nobody comes along besides the user.
	 */
	private int AdditionalAttendees;
	private String Comment;

	public int getUserId() {
		return UserId;
	}

	public boolean isAttending() {
		return Attending;
	}

	public int getAdditionalAttendees() {
		return AdditionalAttendees;
	}

	public String getComment() {
		return Comment;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public void setAttending(boolean attending) {
		Attending = attending;
	}

	public void setAdditionalAttendees(int additionalAttendees) {
		AdditionalAttendees = additionalAttendees;
	}

	public void setComment(String comment) {
		Comment = comment;
	}
}
