/*
 * Unread message count for one messenger chat. getThreadId returns the ChatId field, so thread id
 * and chat id are the same value here.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;

public class MessengerBadgeCountModel implements Serializable {

	private String ChatId;
	private int UnreadMessagesCount;

	public String getThreadId() {
		return ChatId;
	}

	public int getUnreadMessagesCount() {
		return UnreadMessagesCount;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.UnreadMessagesCount = unreadMessagesCount;
	}
}
