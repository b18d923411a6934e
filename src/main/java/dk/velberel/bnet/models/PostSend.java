package dk.velberel.bnet.models;

/**
 * Body of a mail post: a new mail (operation 0), a forward (2) or a reply (3).
 */
public class PostSend {
	/**
	 * 0 is a new mail, 2 a forward and 3 a reply; the default is a new mail.
	 */
	public int operation = 0;
	public PostSendMessage message;
}
