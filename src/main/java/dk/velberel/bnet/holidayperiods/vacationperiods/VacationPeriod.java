/*
 * Holds one child's vacation period as per-day models plus the institutions involved. It sits in
 * shared lists as a ListItem ordered by its first day.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class VacationPeriod implements ListItem, Serializable {

    public List<VacationPeriodInstitutionModel> Institutions;
    public String VacationPeriodName;
    public List<VacationPeriodDayModel> Days;
    public int VacationPeriodId;
    public int ChildId;
    public Date LastEditDate;

    /**
     * Complete when no day has InstitutionId 0. Days set to not attending carry -1 from the create
     * view, so they count. An empty day list is also complete.
     */
    public boolean IsComplete() {
        for (VacationPeriodDayModel obj : Days) {
            if (obj.InstitutionId == 0)
                return false;
        }
        return true;
    }

    /**
     * Returns the first institution with that id, or null.
     */
    public VacationPeriodInstitutionModel getInstitutionById(int id) {
        for (VacationPeriodInstitutionModel obj : Institutions)
            if (obj.InstitutionId == id)
                return obj;

        return null;
    }

    @Override
    public int compareTo(Object another) {
        // Orders by the first day, with periods that have no days placed first.
        Date from = getFrom();
        Date otherFrom = ((ListItem) another).getFrom();
        if (from == null || otherFrom == null)
            return from == null ? (otherFrom == null ? 0 : -1) : 1;
        return from.compareTo(otherFrom);
    }

    @Override
    public Date getFrom() {
        // Takes the first entry as it is stored, so a non-null list must have at least one day;
        // getUntil likewise takes the last.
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
