/*
 * Checks Illness and Vacation date logic with days set at local midnight. date and day convert
 * between LocalDate and Date in the system time zone, so the assertions compare calendar days and
 * ignore times of day. One test steps an illness's last day through its add and stop methods; the
 * other checks compareTo ordering.
 */
package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.Vacation;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsenceDatesTest {

    // Extending an illness moves its last day by calendar days; getting well today/tomorrow ends it yesterday/today.
    @Test
    public void illnessExtendAndWellAgain() {
        LocalDate today = LocalDate.now();
        Illness illness = new Illness();
        illness.FirstAbsentDay = date(today.minusDays(3));
        illness.LastAbsentDay = date(today.plusDays(2));
        // Starting from today+2, addDay gives today+3 and addWeek then gives today+10. The two
        // stop calls set the last day from today, whatever the earlier value was.
        illness.addDay();
        assertEquals(today.plusDays(3), day(illness.LastAbsentDay));
        illness.addWeek();
        assertEquals(today.plusDays(10), day(illness.LastAbsentDay));
        illness.stopIllnessToday();
        assertEquals(today.minusDays(1), day(illness.LastAbsentDay));
        illness.stopIllnessTomorrow();
        assertEquals(today, day(illness.LastAbsentDay));
    }

    // History lists order illnesses by their last day, vacations by their first day.
    @Test
    public void illnessOrdersByLastDayVacationByFirstDay() {
        LocalDate today = LocalDate.now();
        Illness longIllness = absence(new Illness(), today.minusDays(5), today.plusDays(5));
        Illness shortIllness = absence(new Illness(), today.minusDays(1), today.plusDays(1));
        // The short illness ends on today+1, before the long one's today+5, so it sorts first.
        assertTrue(shortIllness.compareTo(longIllness) < 0);
        assertTrue(longIllness.compareTo(shortIllness) > 0);
        Vacation longVacation = absence(new Vacation(), today.minusDays(5), today.plusDays(5));
        Vacation shortVacation = absence(new Vacation(), today.minusDays(1), today.plusDays(1));
        // Vacations compare by first day: today-5 sorts before today-1, and two vacations that
        // both start on today-5 compare equal even though their last days differ.
        assertTrue(longVacation.compareTo(shortVacation) < 0);
        assertEquals(0, longVacation.compareTo(absence(new Vacation(), today.minusDays(5), today)));
    }

    /**
     * Vacation is passed as T, so it is a subclass of Illness, and the same fields are set on
     * both.
     */
    private static <T extends Illness> T absence(T a, LocalDate first, LocalDate last) {
        a.FirstAbsentDay = date(first);
        a.LastAbsentDay = date(last);
        return a;
    }

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
