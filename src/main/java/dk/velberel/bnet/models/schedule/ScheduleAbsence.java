package dk.velberel.bnet.models.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An absence registered in the schedule, starting on startDate.
 */
public class ScheduleAbsence {
    @SerializedName("StartDate")
    public Date startDate;
    /**
     * Null if the server sends a name that Gson cannot match to an AbsenceType constant.
     */
    @SerializedName("AbsenceType")
    public AbsenceType absenceType;
}
