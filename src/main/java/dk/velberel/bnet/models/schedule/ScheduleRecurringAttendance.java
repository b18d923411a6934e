package dk.velberel.bnet.models.schedule;

import java.util.Date;

/**
 * The rolling plan: its weeks repeat in SortOrder, counted from FromDate.
 */
public class ScheduleRecurringAttendance {
    public Date FromDate;
    /**
     * The weeks repeat in turn. With three weeks, the fourth week after FromDate uses the first
     * week again.
     */
    public ScheduleWeeks[] Weeks;
}
