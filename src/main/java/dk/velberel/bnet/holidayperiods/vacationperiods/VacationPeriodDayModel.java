package dk.velberel.bnet.holidayperiods.vacationperiods;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of a vacation period and the answer for it: the institution the child attends, -1 for
 * not attending, 0 when not answered yet.
 */
public class VacationPeriodDayModel implements Serializable {
    public int InstitutionId;
    /**
     * The JSON key is "Date", so renaming the field does not change parsing.
     */
    @SerializedName("Date")
    public Date date;
}
