package dk.velberel.bnet.models.schedule;

/**
 * A single-day override in the schedule; the app reads none of its values.
 */
public class ScheduleAttendanceOverrides {
}
