/*
 * Updates cached badge counts on the profile singleton when messages are read.
 */
package dk.velberel.bnet.badges;

import dk.velberel.bnet.activities.ActivityCallbackListener;
import dk.velberel.bnet.models.profile.MessengerBadgeCountModel;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;

public class BadgeHelper {
	public static void removeBadgeCountFromChildMessage(final String threadId, final ActivityCallbackListener activityCallbackListener) {
		ParentBadgeCountModel parentBadgeCountModel = Profile.getInstance().getBadgeCounts();
		if (parentBadgeCountModel != null) {
			for (MessengerBadgeCountModel messengerThread : parentBadgeCountModel.MessengerThreads) {
				// Every thread with a matching id is reset to zero, not only the first one found.
				if (messengerThread.getThreadId().equals(threadId)) {
					messengerThread.setUnreadMessagesCount(0);
				}
			}
		}

		// Runs even when no counts are cached, so the listener is asked to refresh the badge
		// either way.
		activityCallbackListener.updateBadge();
	}

	public static void removeBadgeCountFromInbox() {
		ParentBadgeCountModel parentBadgeCountModel = Profile.getInstance().getBadgeCounts();
		if (parentBadgeCountModel != null) {
			// Each call subtracts exactly one, for example 3 becomes 2; unlike the thread method,
			// no badge refresh is requested here.
			parentBadgeCountModel.setUnreadNemPostCount(parentBadgeCountModel.getUnreadNemPostCount() - 1);
		}
	}
}
