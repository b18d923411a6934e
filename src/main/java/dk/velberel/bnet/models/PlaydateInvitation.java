/*
 * Feed item for an invitation with host, invitees, answers and a time range; its constructor tags
 * feedType as PlaydateInvitation, and instances sort ascending by DateFrom.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;

import java.util.Date;
import java.util.List;

public class PlaydateInvitation extends FeedItem implements ListItem {
	public int Id;
	public PlaydatePerson HostParentId, HostChildId;
	public List<PlaydatePerson> Invitees;
	public String Description;
	public Date DateFrom, DateTo;
	public List<PlaydateAnswer> Answers;
	public boolean Canceled;

	public int relavantFor;

	public PlaydateInvitation() {
		this.feedType = FeedItemType.PlaydateInvitation;
	}

	public int compareTo(Object another) {
		PlaydateInvitation ai = (PlaydateInvitation) another;
		// DateFrom must be non-null on both sides; the earlier DateFrom sorts first.
		return this.getFrom().before(ai.getFrom()) ? -1 : this.getFrom().after(ai.getFrom()) ? 1 : 0;
	}

	public Date getFrom() {
		return DateFrom;
	}

	public int getId() {
		return Id;
	}

	public type getType() {
		return type.PLAYDATE;
	}

	public Date getUntil() {
		return DateTo;
	}
}
