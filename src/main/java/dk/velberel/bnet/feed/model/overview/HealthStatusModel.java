/*
 * Holds one child's health status entry under OverviewSubType. Most fields are read and written
 * directly. The status type and the time go through getters that change what the caller sees.
 */
package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

import java.io.Serializable;
import java.util.Date;

public class HealthStatusModel extends OverviewSubType implements Serializable {
    public String Id;
    private HealthStatusType StatusType;
    public String TimeOfStatus;
    public String Comment;
    public HealthStatusQualityType Quality;
    public int ChildId;
    public String TypeSpecificInformation;
    public Date ValidForDate;
    public HealthStatusModel() {
        super();
    }

    public HealthStatusType getStatusType() {
        // A null status type is reported as NONE, so a caller can call getStateIcon on the result
        // without a null check. For NONE that call returns 0.
        return (StatusType == null) ? HealthStatusType.NONE : StatusType;
    }

    public String getTimeOfStatus () {
        // Cuts off a seconds part when the last colon is at index 5: "08:30:00" becomes "08:30",
        // while "08:30" has its last colon at index 2 and is returned as it is. TimeOfStatus must
        // be non-null here.
        return (TimeOfStatus.lastIndexOf(':') == 5) ? TimeOfStatus.substring(0,5) : TimeOfStatus;
    }

    public void setStatusType(HealthStatusType statusType) {
        StatusType = statusType;
    }

}
