/*
 * Groups one user's schedule data as public fields: absences, closed days, attendance overrides,
 * recurring attendance, opening days, buses, pickup people and afternoon activities, with no
 * behavior of its own.
 */
package dk.velberel.bnet.models.schedule;

import dk.velberel.bnet.area.attendance.old.models.PickupOpeningDays;
import dk.velberel.bnet.models.PickupAfternoonActivities;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;

public class Schedule {

    public ScheduleAbsence[] Absences;
    public PickupAfternoonActivities[] AfternoonActivities;
    /**
     * A boxed Boolean, so it can be null when never set.
     */
    public Boolean AllowChangingAfternoonActivities;
    public ScheduleAttendanceOverrides[] AttendanceOverrides;
    public PickupBus[] BusList;
    public ScheduleDayClosed[] DaysClosed;
    public int Id;
    public PickupOpeningDays[] OpeningDays;
    public PickupPerson[] PickupPersonList;
    public ScheduleRecurringAttendance RecurringAttendance;
    public int UserId;
}
