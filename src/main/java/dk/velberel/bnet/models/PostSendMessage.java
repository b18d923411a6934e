package dk.velberel.bnet.models;

/**
 * The mail being sent; subject and recipient are left null for a reply.
 */
public class PostSendMessage {
	/**
	 * For a reply this is left null, together with toEmail.
	 */
	public String subject;
	public String body;
	public String toEmail;
	public PostSendAttachments[] attachments;
}
