package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * A parent or other contact of a child, as listed in the institution's contact list.
 */
public class ContactParent implements Serializable {
	public String Name;
	public String Address;
	public String Phone;
	/**
	 * Phone2 and Email2 hold a second number and a second address, and either may be null.
	 */
	public String Phone2;
	public String Mobile;
	public String Email;
	public String Email2;
}
