/*
 * Serializable mail message with sender, recipient, body, folder and attachment data, sorted
 * newest first by TimeStamp.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class PostMessage implements Serializable, Comparable<PostMessage> {
	public int ItemCount;
	public int ItemNo;
	public int MailFolder;
	public int MailId;
	public String ToName, ToEmail, FromName, FromEmail, Subject, Body, Cpr;
	public int NemBoernRecipientCpr;
	public Date TimeStamp;
	public boolean MailOpened;
	public PostAttachment[] Attachments;
	public int AttachmentCount;

	@Override
	public int compareTo(PostMessage another) {
		// An earlier TimeStamp returns 1, which places it later in the order; a null TimeStamp on
		// either side throws.
		if (this.TimeStamp.before(another.TimeStamp)) {
			return 1;
		}
		if (this.TimeStamp.after(another.TimeStamp)) {
			return -1;
		}
		return 0;
	}
}
