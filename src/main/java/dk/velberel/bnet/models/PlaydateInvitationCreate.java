/*
 * Flat form of a playdate invitation carrying only person ids, built from a full
 * PlaydateInvitation by getCreateFromInvitation.
 */
package dk.velberel.bnet.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaydateInvitationCreate {
	public int HostParentId;
	public int HostChildId;
	public List<Integer> Invitees;
	public String Description;
	public Date DateFrom;
	public Date DateTo;
	public boolean Canceled = false;
	public int Id = 0;

	/**
	 * Copies the fields one by one, reducing each PlaydatePerson to its Id; the host persons and
	 * the Invitees list must be non-null, or this throws NullPointerException. The dates are
	 * copied by reference.
	 */
	public static PlaydateInvitationCreate getCreateFromInvitation(PlaydateInvitation invitation) {
		PlaydateInvitationCreate inviPost = new PlaydateInvitationCreate();

		inviPost.HostParentId = invitation.HostParentId.Id;
		inviPost.HostChildId = invitation.HostChildId.Id;
		List<Integer> invitees = new ArrayList<Integer>();
		for (PlaydatePerson person : invitation.Invitees) {
			invitees.add(person.Id);
		}
		inviPost.Invitees = invitees;
		inviPost.Description = invitation.Description;
		inviPost.DateFrom = invitation.DateFrom;
		inviPost.DateTo = invitation.DateTo;
		inviPost.Canceled = invitation.Canceled;
		inviPost.Id = invitation.Id;

		return inviPost;
	}
}
