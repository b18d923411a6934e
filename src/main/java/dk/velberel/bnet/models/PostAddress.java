package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * An entry of the mail address book: the address and the name shown for it.
 */
public class PostAddress implements Serializable {
	public String Email;
	/**
	 * This is the name shown for Email, while Email is the address a mail goes to.
	 */
	public String EmailName;
}
