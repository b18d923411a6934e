/*
 * Wraps the status string read from JSON as "Status" and maps it to the StatusType enum, and from
 * there to a bordered drawable resource.
 */
package dk.velberel.bnet.models;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;

public class Status {

    @SerializedName("Status")
    public String status;

    /**
     * Uses the type passed in rather than the status field; Unknown is shown with the
     * absent-border drawable.
     */
    public int getIcon(StatusType type) {
        switch (type) {
	        case Unknown:
		        return R.drawable.status_absent_border;
            case CheckedIn:
                return R.drawable.status_checkedin_border;
            case CheckedOut:
                return R.drawable.status_checkedout_border;
            case CheckedOutTrip:
                return R.drawable.status_returning_border;
            case Sleeping:
                return R.drawable.status_sleeping_border;
            case Vacationing:
                return R.drawable.status_vacation_border;
            case Sick:
                return R.drawable.sickness_icon_border;
        }
        return 0;
    }

    public StatusType getStatusType() {
        // Matching is exact and case-sensitive; any other text maps to Unknown, and a null status
        // throws NullPointerException from the string switch.
        switch (status) {
            case "CheckedIn":
                return StatusType.CheckedIn;
            case "CheckedOut":
                return StatusType.CheckedOut;
            case "Sleeping":
                return StatusType.Sleeping;
            case "Vacationing":
                return StatusType.Vacationing;
            case "Sick":
                return StatusType.Sick;
            case "CheckedOutTrip":
                return StatusType.CheckedOutTrip;
            default:
	            return StatusType.Unknown;
        }
    }

    public void setStatus(StatusType status) {
        // Stores the enum name, which getStatusType maps back to the same value; Unknown comes
        // back through the default branch.
        this.status = status.toString();
    }

    public enum StatusType {
	    Unknown,
	    CheckedIn,
	    CheckedOut,
	    CheckedOutTrip,
	    Sleeping,
	    Vacationing,

	    Sick
    }
}
