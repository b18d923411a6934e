/*
 * Aggregates unread counts: one for NemPost, one per messenger thread and one per child, with
 * lookups over the thread list.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.List;

public class ParentBadgeCountModel implements Serializable {

	private int UnreadNemPostCount;

	public List<MessengerBadgeCountModel> MessengerThreads;
	private List<ChildBadgeCountModel> Children;

	/**
	 * Scans every thread, so if several share ThreadId the last one's count wins. No match or a
	 * null list gives 0.
	 */
	public int getCountForThread(String ThreadId) {

		int count = 0;

		if(MessengerThreads != null)
		{
			for (MessengerBadgeCountModel thread : MessengerThreads)
			{
				if(thread.getThreadId().equals(ThreadId))
				{
					count = thread.getUnreadMessagesCount();
				}
			}
		}

		return count;
	}

	/**
	 * Sums all thread counts; an empty or null list gives 0.
	 */
	public int getTotalCountForMessenger() {

		int count = 0;

		if(MessengerThreads != null)
		{
			for (MessengerBadgeCountModel thread : MessengerThreads)
			{
				count += thread.getUnreadMessagesCount();
			}
		}

		return count;
	}

	public int getUnreadNemPostCount() {
		return UnreadNemPostCount;
	}

	public void setUnreadNemPostCount(int unreadNemPostCount) {
		this.UnreadNemPostCount = unreadNemPostCount;
	}
}
