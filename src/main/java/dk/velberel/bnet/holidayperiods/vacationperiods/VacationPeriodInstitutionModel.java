package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.io.Serializable;

/**
 * An institution the child can attend during a vacation period; shown by its name in the
 * institution spinner.
 */
public class VacationPeriodInstitutionModel implements Serializable {
    public int InstitutionId;
    public String InstitutionName;

    @Override
    public String toString() {
        // Never null, so an institution without a name shows as an empty spinner entry.
        return InstitutionName != null ? InstitutionName : "";
    }
}
