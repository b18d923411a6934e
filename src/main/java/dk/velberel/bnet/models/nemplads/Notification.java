package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A vacancy alert: the parent wants to hear when the institution has a place for the child from
 * the start date. Sent as is to create and to delete the alert.
 */
public class Notification implements Serializable {
	@SerializedName("Id")
	private int id;
	@SerializedName("InstitutionName")
	private String institutionName;
	@SerializedName("InstitutionObjectId")
	private int institutionObjectId;
	@SerializedName("StartDate")
	private Date startDate;
	/**
	 * Sent and read under the key ChildObjectId, so renaming the field does not change the key.
	 */
	@SerializedName("ChildObjectId")
	private int childId;

	/**
	 * The id is not set here and stays zero until Gson fills it from a response.
	 */
	public Notification(String institutionName, int institutionObjectId, Date startDate, int childId) {
		this.institutionName = institutionName;
		this.institutionObjectId = institutionObjectId;
		this.startDate = startDate;
		this.childId = childId;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public Date getStartDate() {
		return startDate;
	}
}
