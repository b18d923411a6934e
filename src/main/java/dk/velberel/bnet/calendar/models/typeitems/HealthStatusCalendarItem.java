package dk.velberel.bnet.calendar.models.typeitems;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.overview.HealthStatusQualityType;
import dk.velberel.bnet.feed.model.overview.HealthStatusType;

public class HealthStatusCalendarItem extends BaseCalendarItem {

    /**
     * The time of the health status event
     */
    public String TimeOfStatus;

    /**
     * The id of the child that the calendar item is written for
     */
    public int ChildId;

    /**
     * Kept private so callers go through the getter, which maps a missing value to NONE.
     */
    @SerializedName("StatusType")
    private HealthStatusType healthStatusType;

    /**
     * The comment added if there is a comment
     */
    public String Comment;

    /**
     * The quality rating type added to this health status
     */
    @SerializedName("Quality")
    public HealthStatusQualityType QualityType;

    /**
     * A string containing extra information specific to that of the health status type
     * eg: pee and poop
     */
    @SerializedName("TypeSpecificInformation")
    public String SpecificInformation;

    public HealthStatusType getHealthStatusType(){
        // Gson leaves the field null when the JSON lacks it or holds an unknown value, hence the
        // NONE fallback.
        if(healthStatusType == null)
            return HealthStatusType.NONE;
        return healthStatusType;
    }

    public void setHealthStatusType(HealthStatusType value){
        healthStatusType = value;
    }

    /**
     * @return only the time of day
     */
    public String getTimeOfStatus(){
        // Trims a seconds part: "08:30:00" has its last colon at index 5 and becomes "08:30";
        // "08:30" is returned unchanged. Throws if TimeOfStatus is null.
        if (TimeOfStatus.lastIndexOf(':') == 5)
            return TimeOfStatus.substring(0, 5);
        return TimeOfStatus;
    }
}
