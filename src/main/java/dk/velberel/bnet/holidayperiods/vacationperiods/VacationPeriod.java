package dk.velberel.bnet.holidayperiods.vacationperiods;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A vacation period for one child, kept as its list of days in order.
 */
public class VacationPeriod implements ListItem, Serializable {

    public List<VacationPeriodInstitutionModel> Institutions;
    public String VacationPeriodName;
    public List<VacationPeriodDayModel> Days;
    public int VacationPeriodId;
    public int ChildId;
    public Date LastEditDate;

    /**
     * A day with InstitutionId 0 means it has not been answered yet. A value of -1, meaning not
     * attending, still counts as complete. This throws if Days is null.
     */
    public boolean IsComplete() {
        for (VacationPeriodDayModel obj : Days) {
            if (obj.InstitutionId == 0)
                return false;
        }
        return true;
    }

    public VacationPeriodInstitutionModel getInstitutionById(int id) {
        for (VacationPeriodInstitutionModel obj : Institutions)
            if (obj.InstitutionId == id)
                return obj;

        return null;
    }

    @Override
    public int compareTo(Object another) {
        if (Days != null) {
            // This ignores the other object and returns the first day minus the last day, which is
            // 0 or negative for sorted days. The millisecond difference is cast to int and
            // overflows once the span is more than about 24.8 days.
            return (int) (Days.get(0).date.getTime() - Days.get(Days.size() - 1).date.getTime());
        }
        return 0;
    }

    @Override
    public Date getFrom() {
        // Days are assumed to be in date order and not empty when they are not null.
        return Days != null ? Days.get(0).date : null;
    }

    @Override
    public int getId() {
        return VacationPeriodId;
    }

    @Override
    public type getType() {
        return type.VACATIONPERIOD;
    }

    @Override
    public Date getUntil() {
        return Days != null ? Days.get(Days.size() - 1).date : null;
    }
}
