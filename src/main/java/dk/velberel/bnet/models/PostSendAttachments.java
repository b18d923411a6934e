package dk.velberel.bnet.models;

/**
 * A file sent along with a mail: its name and its content, base64 encoded.
 */
public class PostSendAttachments {
	public String fileName;
	/**
	 * This holds the file bytes as Base64 text, not a path or a URL.
	 */
	public String data;
}
