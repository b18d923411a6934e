package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A place the child has or has applied for at an institution; EndDate is null for an open-ended
 * place.
 */
public class Enrollment implements Serializable {
	@SerializedName("InstitutionObjectId")
	private int institutionObjectId;
	@SerializedName("InstitutionName")
	private String institutionName;
	/**
	 * This is free text, not an enum, so any status the server sends is kept as it is.
	 */
	@SerializedName("Status")
	private String status;
	@SerializedName("StartDate")
	private Date startDate;
	/**
	 * Null means the place has no end, so check for it before comparing dates.
	 */
	@SerializedName("EndDate")
	private Date endDate;

	public int getInstitutionObjectId() {
		return institutionObjectId;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public String getStatus() {
		return status;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
