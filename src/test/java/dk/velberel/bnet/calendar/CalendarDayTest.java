/*
 * Parses a two-day calendar feed with the app's shared Gson and checks the item class each entry
 * becomes. It then hands the first day's items to CalendarDayAdapter and checks the order in which
 * it lists them.
 */
package dk.velberel.bnet.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.CalendarDay;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.ActivityCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CalendarDayItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.calendar.util.CalendarDayAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarDayTest {

    // Rule: each calendar entry is read as the class its ItemType names, an unknown or missing
    // ItemType as a plain CalendarDayItem of type Unknown, which the day list shows first.
    @Test
    public void itemTypePicksItemClass() {
        // The five entries are Activity, Absence, SectionHeader, an unknown "Teleport" type, and
        // one with no ItemType at all. The second day's list is empty.
        CalendarDay[] days = GsonRequest.getGson().fromJson("[{\"Day\":\"2024-03-05T00:00:00\",\"CalendarItems\":["
                + "{\"ItemType\":\"Activity\",\"Title\":\"Forest trip\",\"StartDate\":\"2024-03-05T09:00:00\",\"Recipients\":[{\"Id\":101}]},"
                + "{\"ItemType\":\"Absence\",\"AbsenceType\":\"Illness\",\"StartDate\":\"2024-03-05T08:00:00\",\"Recipients\":[{\"Id\":101}]},"
                + "{\"ItemType\":\"SectionHeader\",\"StartDate\":\"2024-03-05T07:00:00\"},"
                + "{\"ItemType\":\"Teleport\",\"StartDate\":\"2024-03-05T15:00:00\"},"
                + "{\"StartDate\":\"2024-03-05T16:00:00\"}]},"
                + "{\"Day\":\"2024-03-06T00:00:00\",\"CalendarItems\":[]}]", CalendarDay[].class);

        assertEquals(2, days.length);
        // The "Day" text with T00:00:00 must equal local midnight of that date, as
        // GregorianCalendar builds it in the default zone.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime(), days[0].day);
        // An empty CalendarItems array becomes an empty list, not null.
        assertEquals(0, days[1].calendarItems.size());
        List<BaseCalendarItem> items = days[0].calendarItems;
        assertSame(ActivityCalendarItem.class, items.get(0).getClass());
        assertEquals("Forest trip", ((ActivityCalendarItem) items.get(0)).Title);
        assertSame(AbsenceCalendarItem.class, items.get(1).getClass());
        assertEquals(CalendarAbsenceType.Illness, ((AbsenceCalendarItem) items.get(1)).AbsenceType);
        // Recipients objects reduce to their Ids through getRecipientIds.
        assertEquals(101, items.get(1).getRecipientIds()[0]);
        assertSame(SectionCalendarItem.class, items.get(2).getClass());
        // Indices 3 and 4 are the unknown type and the missing type, and they end up alike.
        for (int i = 3; i < 5; i++) {
            assertSame(CalendarDayItem.class, items.get(i).getClass());
            assertEquals(CalendarItemType.Unknown, items.get(i).itemType);
        }

        // The adapter starts from an empty list and receives the parsed items through addItems.
        CalendarDayAdapter adapter = new CalendarDayAdapter(new ArrayList<>(), RuntimeEnvironment.getApplication());
        adapter.addItems(items);
        // Trace: input in the order Activity, Absence, SectionHeader, Unknown, Unknown comes out
        // as Unknown, Unknown, SectionHeader, Absence, Activity.
        assertEquals(CalendarItemType.Unknown, adapter.getItem(0).itemType);
        assertEquals(CalendarItemType.Unknown, adapter.getItem(1).itemType);
        assertEquals(CalendarItemType.SectionHeader, adapter.getItem(2).itemType);
        assertEquals(CalendarItemType.Absence, adapter.getItem(3).itemType);
        assertEquals(CalendarItemType.Activity, adapter.getItem(4).itemType);
    }
}
