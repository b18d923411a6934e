/*
 * Covers the vacation period, holiday period and relay log screens opened from the navigation
 * drawer. StandIn is started once for the class, stopped after all tests, and its pending calls
 * are cancelled after each test. Each test opens a screen with Screens.drawer, waits with
 * StandIn.await until rows appear, and acts through the list and the answer activity its click
 * starts. Afterwards it reads StandIn's state inside a synchronized block on that state to check
 * what was stored.
 */
package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.HolidayPeriodActivity;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.VacationPeriodFragment;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodCreateItemView;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HolidayJobsTest {
    @BeforeClass
    public static void up() {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        // A call still pending when a test ends cannot then complete during a later test.
        StandIn.cancelPendingCalls();
    }

    // nav_vacation_periods lists both children's periods; answering Emil's marks its days and shows it answered.
    @Test
    public void vacationPeriodIsAnswered() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_vacation_periods);
        VacationPeriodFragment fragment = (VacationPeriodFragment) main.getCurrentFragment();
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        // Waits until both period titles appear among the list's texts.
        StandIn.await(() -> Screens.texts(list).contains("Winter break") && Screens.texts(list).contains("Christmas closing"));
        // Period 801 starts unanswered.
        assertFalse(vacationPeriod(list, 801).IsComplete());

        Screens.row(list, "Christmas closing").performClick();
        VacationPeriodActivity answer = Screens.started(main, VacationPeriodActivity.class);
        List<VacationPeriodCreateItemView> days = dayViews(answer.findViewById(R.id.activity_vacation_period_container));
        // Only VacationPeriodCreateItemView children are counted; this period has three days.
        assertEquals(3, days.size());
        ((RadioGroup) days.get(0).findViewById(R.id.vacation_period_item_group)).check(R.id.vacation_period_item_attending);
        ((Spinner) answer.findViewById(R.id.activity_vacation_period_institutionSelector)).setSelection(1);
        // Just the first day is marked attending, and spinner position 1 is chosen. After accept
        // the activity finishes and the stored institution ids become 12, -1, -1.
        answer.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(answer::isFinishing);
        assertEquals(List.of(12, -1, -1), storedDays(801));

        // onActivityResult is called directly with RESULT_OK; the test then waits for two rows
        // with period 801 complete.
        fragment.onActivityResult(1, Activity.RESULT_OK, null);
        StandIn.await(() -> list.getAdapter().getItemCount() == 2 && vacationPeriod(list, 801).IsComplete());
    }

    // Attending days need an institution: without one the app's message shows and nothing is stored.
    @Test
    public void vacationPeriodAttendanceNeedsAnInstitution() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_vacation_periods);
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        StandIn.await(() -> Screens.texts(list).contains("Winter break"));
        Screens.row(list, "Winter break").performClick();
        VacationPeriodActivity answer = Screens.started(main, VacationPeriodActivity.class);
        for (VacationPeriodCreateItemView day : dayViews(answer.findViewById(R.id.activity_vacation_period_container))) {
            ((RadioGroup) day.findViewById(R.id.vacation_period_item_group)).check(R.id.vacation_period_item_attending);
        }
        answer.findViewById(R.id.top_bar_action_accept).performClick();
        // Every day is marked attending but no institution is chosen. Accept shows the
        // no-institution toast, the activity stays open, and period 802's stored ids stay -1, -1,
        // 11.
        assertEquals(answer.getString(R.string.no_institution_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isFinishing());
        assertEquals(List.of(-1, -1, 11), storedDays(802));
    }

    // nav_holiday_periods lists each child's period; Emil's unanswered days are sent with their times and the period shows answered.
    @Test
    public void holidayCareNeedsAreAnswered() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_holiday_periods);
        HolidayPeriodFragment fragment = (HolidayPeriodFragment) main.getCurrentFragment();
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        // Waits for two adapter items and two child views, so getChildAt(0) below is the first
        // row.
        StandIn.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        HolidayPeriod emils = (HolidayPeriod) ((HistoryAdapter) list.getAdapter()).getItem(0);
        assertEquals(901, emils.Id);
        assertFalse(emils.IsComplete);

        // The test waits until an activity has been started before taking it.
        list.getChildAt(0).performClick();
        StandIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        HolidayPeriodActivity answer = Screens.started(main, HolidayPeriodActivity.class);
        // Accept is pressed without changing any row. The stored period must then be complete,
        // with every day Require from 08:00 to 15:00.
        answer.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(answer::isFinishing);
        // The same lock storedDays takes, held while the stored JSON is read.
        synchronized (StandIn.state()) {
            JsonObject period = StandIn.state().holidayPeriods.get(0);
            assertTrue(period.get("IsComplete").getAsBoolean());
            for (JsonElement day : period.getAsJsonArray("CareRequirements")) {
                JsonObject d = day.getAsJsonObject();
                assertEquals("Require", d.get("Type").getAsString());
                assertTrue(d.get("From").getAsString().endsWith("T08:00:00"));
                assertTrue(d.get("To").getAsString().endsWith("T15:00:00"));
            }
        }

        fragment.onActivityResult(1, Activity.RESULT_OK, null);
        StandIn.await(() -> list.getAdapter().getItemCount() == 2
                && ((HolidayPeriod) ((HistoryAdapter) list.getAdapter()).getItem(0)).IsComplete);
    }

    // nav_relaylogs lists each child's transition log with whether consent is given.
    @Test
    public void relayLogsAreListed() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_relaylogs);
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        // Each row's last two texts are its title and the consent text from the app's strings.
        StandIn.await(() -> list.getChildCount() == 2);
        assertEquals(List.of("From nursery to kindergarten", main.getString(R.string.relaylog_consent_given)),
                texts(Screens.row(list, "From nursery to kindergarten")));
        assertEquals(List.of("From childminder to nursery", main.getString(R.string.relaylog_consent_not_given)),
                texts(Screens.row(list, "From childminder to nursery")));
    }

    /**
     * Keeps only a row's last two texts, so anything earlier in the row is ignored; a row with
     * fewer than two texts makes subList throw.
     */
    private static List<String> texts(android.view.View row) {
        List<String> texts = Screens.texts(row);
        return texts.subList(texts.size() - 2, texts.size());
    }

    /**
     * Linear search by VacationPeriodId in which every item is cast to VacationPeriod; an id that
     * isn't listed fails the test with an AssertionError.
     */
    private static VacationPeriod vacationPeriod(RecyclerView list, int id) {
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((VacationPeriod) adapter.getItem(i)).VacationPeriodId == id) return (VacationPeriod) adapter.getItem(i);
        }
        throw new AssertionError("no period " + id);
    }

    /**
     * Looks at direct children only; nested views are not searched.
     */
    private static List<VacationPeriodCreateItemView> dayViews(ViewGroup container) {
        List<VacationPeriodCreateItemView> days = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VacationPeriodCreateItemView) days.add((VacationPeriodCreateItemView) container.getChildAt(i));
        }
        return days;
    }

    /**
     * Collects each Days entry's InstitutionId in stored order for every period with this id, all
     * while holding the state's lock. An unknown id gives an empty list.
     */
    private static List<Integer> storedDays(int periodId) {
        List<Integer> answers = new ArrayList<>();
        synchronized (StandIn.state()) {
            for (JsonObject p : StandIn.state().vacationPeriods) {
                if (p.get("VacationPeriodId").getAsInt() != periodId) continue;
                for (JsonElement d : p.getAsJsonArray("Days")) answers.add(d.getAsJsonObject().get("InstitutionId").getAsInt());
            }
        }
        return answers;
    }
}
