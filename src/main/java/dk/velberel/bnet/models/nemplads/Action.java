/*
 * Holds one confirmable step on a child's place, read from JSON. The SerializedName annotations
 * tie each private field to its JSON key, so the fields can be renamed without changing the wire
 * format.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Something the parent can do about a child's place: confirm a registration, a resignation or a
 * cancellation, with the dates it concerns and the text to confirm.
 */
public class Action implements Serializable {

	/**
	 * The constant names must match the strings the server sends, since the enum value is parsed
	 * by name.
	 */
	public enum ActionType {
		ConfirmCancellation,
		ConfirmRegistration,
		ConfirmResignation
	}

	@SerializedName("ActionType")
	private ActionType actionType;
	@SerializedName("ChildObjectId")
	private int childObjectId;
	@SerializedName("InstitutionObjectId")
	private int institutionObjectId;
	@SerializedName("Description")
	private String description;
	@SerializedName("ConfirmDescription")
	private String confirmDescription;
	@SerializedName("Date")
	private Date date;
	@SerializedName("EndDate")
	private Date endDate;
	/**
	 * Read only; the class has no setter for it.
	 */
	@SerializedName("EarliestEndDate")
	private Date earliestEndDate;

	public ActionType getActionType() {
		return actionType;
	}

	public int getChildObjectId() {
		return childObjectId;
	}

	public int getInstitutionObjectId() {
		return institutionObjectId;
	}

	public String getDescription() {
		return description;
	}

	public String getConfirmDescription() {
		return confirmDescription;
	}

	public Date getDate() {
		return date;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * The only setter in the class, so endDate is the one value a caller can change after the
	 * object is read.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getEarliestEndDate() {
		return earliestEndDate;
	}
}
