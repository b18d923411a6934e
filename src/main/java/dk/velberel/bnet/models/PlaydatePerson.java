package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * A child or parent taking part in a playdate.
 */
public class PlaydatePerson implements Serializable {
	/**
	 * Id is the child's or the parent's id, and Name is the text shown for them.
	 */
	public int Id;
	public String Name;
}
