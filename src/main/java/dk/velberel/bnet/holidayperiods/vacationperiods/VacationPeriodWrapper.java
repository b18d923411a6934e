package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.util.List;

/**
 * The vacation periods of one child, as returned by the vacation periods endpoint.
 */
public class VacationPeriodWrapper {
    public int ChildId;
    /**
     * Gson leaves this null when the key is absent from the JSON.
     */
    public List<VacationPeriod> VacationPeriods;
}
