/*
 * Checks pickup-plan behaviour under Robolectric. PickupDay reads its arrive and depart times and
 * its pickup text from a schedule day, and an override falls back to the normal plan.
 * PickupRollingAdapter sorts, moves, deletes and restores rolling weeks and marks one week as
 * current. Inputs come from small builders: times of today and bare weeks. Results are read back
 * as lists of Ids and SortOrders. The cycle test pins the default time zone to UTC and restores it
 * in a finally block so later tests keep their own zone.
 */
package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import dk.velberel.bnet.R;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.area.attendance.old.models.ScheduleWeekItem;
import dk.velberel.bnet.area.attendance.old.other.PickupRollingAdapter;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.ScheduleDays.PickupType;
import dk.velberel.bnet.models.schedule.ScheduleRecurringAttendance;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.utils.UndoView;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickupRulesTest {
    /**
     * The Robolectric application serves as the context for the string resources behind
     * getPickupString and for building the adapters' views.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // A day's times come from its schedule day's "HH:mm"; an override rolls back to the plan.
    @Test
    public void pickupDayTimesAndOverrideRollback() {
        // The asserts below read 07:45 back as the arrival, 15:30 as the departure and Tuesday as
        // day number 2.
        ScheduleDays plan = new ScheduleDays("07:45", "", "Tuesday", "15:30", 0, PickupType.Pickup, PickupType.Pickup);
        Calendar planned = at(15, 30);
        PickupDay day = new PickupDay(planned);
        day.setScheduleDay(plan);
        // Stores the plan as the normal day and time, which resetToNormal is later expected to
        // return to.
        day.setNormalScheduleDay(plan);
        day.setNormalCalendar(planned);
        assertEquals(7, day.getArriveTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(45, day.getArriveTime().get(Calendar.MINUTE));
        assertEquals(15, day.getDepartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, day.getDepartTime().get(Calendar.MINUTE));
        // Tuesday gives 2, not Calendar.TUESDAY (3), so this numbering belongs to the schedule
        // model, not to java.util.Calendar.
        assertEquals(2, plan.getDayOfWeekInt());
        // The text joins the pickup phrase with the departure time as HH:mm.
        assertEquals("Picks up 15:30", day.getPickupString(context));

        // The override day has a null arrival and CanLeaveBy as its last pickup type, which switch
        // the arrival to null and the text to "Can leave by".
        day.setScheduleDay(new ScheduleDays(null, "", "Tuesday", "14:00", 0, PickupType.Pickup, PickupType.CanLeaveBy));
        day.setTime(at(14, 0));
        day.setOverride(true);
        assertNull(day.getArriveTime());
        assertEquals("Can leave by 14:00", day.getPickupString(context));
        // After the reset, assertSame checks that the very plan instance comes back, not an equal
        // copy.
        day.resetToNormal();
        assertFalse(day.isOverride());
        assertSame(plan, day.getScheduleDay());
        assertEquals("Picks up 15:30", day.getPickupString(context));

        // A day with no schedule day set still answers: it defaults to Pickup and an empty text
        // instead of failing.
        PickupDay empty = new PickupDay(planned);
        assertEquals(PickupType.Pickup, empty.getPickupType());
        assertEquals("", empty.getPickupString(context));
    }

    // Rolling weeks are listed by SortOrder, a drag renumbers them, an undone delete restores the order.
    @Test
    public void rollingWeeksOrderMoveAndUndoneDelete() {
        // The adapter puts its UndoView in this container, where it is read back as child 0 after
        // the dismiss.
        RelativeLayout container = new RelativeLayout(context);
        // A bare Schedule and a no-op drag listener are enough here, because this test never binds
        // a view that needs the plan's start date.
        PickupRollingAdapter adapter = new PickupRollingAdapter(context, new Schedule(), holder -> { }, container);
        // The weeks are given out of order with SortOrders 2, 1, 3. addAll sorts them to Ids 3, 7,
        // 9. A load does not count as a change.
        adapter.addAll(new ScheduleWeeks[] {week(7, 2), week(3, 1), week(9, 3)});
        assertEquals(Arrays.asList(3, 7, 9), ids(adapter));
        assertFalse(adapter.hasChanged());

        // Trace: moving position 0 (Id 3) to position 2 gives 7, 9, 3. Every SortOrder is then
        // rewritten from its position as 1, 2, 3.
        adapter.onItemMove(0, 2);
        assertEquals(Arrays.asList(7, 9, 3), ids(adapter));
        assertEquals(Arrays.asList(1, 2, 3), sortOrders(adapter));
        assertTrue(adapter.hasChanged());

        // Dismissing position 1 drops Id 9, and the two weeks left are renumbered 1 and 2.
        adapter.onItemDismiss(1);
        assertEquals(Arrays.asList(7, 3), ids(adapter));
        assertEquals(Arrays.asList(1, 2), sortOrders(adapter));
        UndoView undo = (UndoView) container.getChildAt(0);
        // Child 1 of the UndoView is clicked as its undo control. This puts Id 9 back at position
        // 1 and renumbers all three weeks.
        undo.getChildAt(1).performClick();
        assertEquals(Arrays.asList(7, 9, 3), ids(adapter));
        assertEquals(Arrays.asList(1, 2, 3), sortOrders(adapter));
    }

    // The week marked current is the one at (whole weeks since the plan's start) modulo the cycle length.
    @Test
    public void currentRollingWeekFollowsCycle() {
        // Saves the default zone so the finally block can put it back. Without this, later tests
        // would run in UTC.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Schedule schedule = new Schedule();
            schedule.RecurringAttendance = new ScheduleRecurringAttendance();
            Calendar start = Calendar.getInstance();
            // Puts the start exactly 28 days back, so four whole weeks have passed.
            start.add(Calendar.DAY_OF_YEAR, -7 * 4);
            schedule.RecurringAttendance.FromDate = start.getTime();
            PickupRollingAdapter adapter = new PickupRollingAdapter(context, schedule, holder -> { }, new RelativeLayout(context));
            // Three weeks make a cycle of length 3.
            adapter.addAll(new ScheduleWeeks[] {week(1, 1), week(2, 2), week(3, 3)});
            FrameLayout parent = new FrameLayout(context);
            for (int position = 0; position < 3; position++) {
                // Each position gets its own holder, created and bound as RecyclerView would, so
                // the marker visibility belongs only to that position.
                ScheduleWeekItem item = adapter.onCreateViewHolder(parent, 0);
                adapter.onBindViewHolder(item, position);
                int visibility = item.itemView.findViewById(R.id.rolling_week_current).getVisibility();
                // 4 % 3 = 1, so only position 1 (week Id 2) shows the marker. The others must be
                // INVISIBLE, not GONE.
                assertEquals("week " + position, position == 4 % 3 ? View.VISIBLE : View.INVISIBLE, visibility);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Today's date with the hour and minute replaced. Seconds and milliseconds stay as they were
     * when the method ran.
     */
    private static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /**
     * A minimal week. Days is an empty array rather than null.
     */
    private static ScheduleWeeks week(int id, int sortOrder) {
        ScheduleWeeks w = new ScheduleWeeks();
        w.Id = id;
        w.SortOrder = sortOrder;
        w.Title = "Week " + id;
        w.Days = new ScheduleDays[0];
        return w;
    }

    private static List<Integer> ids(PickupRollingAdapter adapter) {
        return adapter.getAll().stream().map(w -> w.Id).collect(java.util.stream.Collectors.toList());
    }

    private static List<Integer> sortOrders(PickupRollingAdapter adapter) {
        return adapter.getAll().stream().map(w -> w.SortOrder).collect(java.util.stream.Collectors.toList());
    }
}
