/*
 * Unread message count for one child, keyed by the child's object id. Only the count has a setter.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;

public class ChildBadgeCountModel implements Serializable {

	private int ChildObjectId;
	private int UnreadMessagesCount;

	public int getChildObjectId() {
		return ChildObjectId;
	}

	public int getUnreadMessagesCount() {
		return UnreadMessagesCount;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.UnreadMessagesCount = unreadMessagesCount;
	}
}
