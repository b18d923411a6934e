/*
 * Drives HolidayPeriodActivity with a hand-built HolidayPeriod for child 101, whose institution 11
 * has a default InstitutionOpeningHours in AppCacheUtils. The period holds three days of one week
 * and one day of the next, each with 06:00 to 18:00 defaults. The first test reads the adapter
 * rows, picks times through the TimePickerDialog and presses accept with a start after the end.
 * The second opens the same period as not editable and checks the row controls. The h2000dp
 * qualifier gives a tall screen, so later adapter positions are laid out and
 * findViewHolderForAdapterPosition finds them.
 */
package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.HolidayPeriodActivity;
import dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirements.PeriodType;
import dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirementsHeader;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodAdapter;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HolidayCareTimesTest {
    /**
     * next(MONDAY) is strictly after today and plusWeeks(1) adds a week more, so every day in the
     * period lies over a week ahead.
     */
    private final LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(1);

    /**
     * The child id matches the period's relavantFor, and the cache key matches the child's
     * InstitutionId.
     */
    @Before
    public void childWithOpeningHours() {
        Profile profile = new Profile();
        Child child = new Child();
        child.id = 101;
        child.InstitutionId = 11;
        profile.childList = new ArrayList<>();
        profile.childList.add(child);
        Profile.setSelf(profile);
        AppCacheUtils.getInstance(RuntimeEnvironment.getApplication()).putOpeningHours(11, new InstitutionOpeningHours());
    }

    @After
    public void logOut() {
        // The self profile is static, so it is cleared after each test.
        Profile.setSelf(null);
    }

    // Weekly headers, defaults clamped to opening hours, picked times on the row's day, From after To refused.
    @Test
    public void careTimesBeforeDeadline() {
        HolidayPeriodActivity activity = open(true);
        RecyclerView list = activity.findViewById(R.id.activity_holiday_period_recyclerview);
        HolidayPeriodAdapter adapter = (HolidayPeriodAdapter) list.getAdapter();
        // Six items: header 0, then the first week's three days at 1 to 3, header 4, and the next
        // week's day at 5.
        assertEquals(6, adapter.getItemCount());
        assertEquals(-1, ((CareRequirementsHeader) adapter.getItem(0)).getSelectedIndex());
        assertEquals(0, ((CareRequirementsHeader) adapter.getItem(4)).getSelectedIndex());
        CareRequirements noReply = (CareRequirements) adapter.getItem(1);
        // The NoReply day has no times of its own, and its 06:00 and 18:00 defaults come out as
        // 07:00 and 17:00.
        assertTime(noReply.From, monday, 7, 0);
        assertTime(noReply.To, monday, 17, 0);

        View tuesday = list.findViewHolderForAdapterPosition(2).itemView;
        CareRequirements require = (CareRequirements) adapter.getItem(2);
        // Position 2 is the Tuesday row: To moves from 15:00 to 16:30 on the same date. A later
        // pick of 18:30, past the 17:00 seen above, leaves 16:30 in place.
        pickTime(tuesday.findViewById(R.id.care_requirement_item_to), 16, 30);
        assertTime(require.To, monday.plusDays(1), 16, 30);
        pickTime(tuesday.findViewById(R.id.care_requirement_item_to), 18, 30);
        assertTime(require.To, monday.plusDays(1), 16, 30);

        assertEquals(PeriodType.Require, adapter.getCareRequirements().get(0).holidayType);
        // From 16:45 is after Tuesday's To of 16:30, so accept shows the toast and the activity
        // stays open.
        pickTime(tuesday.findViewById(R.id.care_requirement_item_from), 16, 45);
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("the start is after the end"));
        assertFalse(activity.isFinishing());
    }

    // After the deadline the answers are shown read-only.
    @Test
    public void careTimesAfterDeadlineAreReadOnly() {
        // isEditable is false here, and the activity shows the deadline toast on start.
        HolidayPeriodActivity activity = open(false);
        assertEquals("Response deadline exceeded", ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.activity_holiday_period_recyclerview);
        View tuesday = list.findViewHolderForAdapterPosition(2).itemView;
        // The Tuesday row's time fields no longer take clicks and its type control is disabled.
        assertFalse(tuesday.findViewById(R.id.care_requirement_item_to).isClickable());
        assertFalse(tuesday.findViewById(R.id.care_requirement_item_from).isClickable());
        assertFalse(tuesday.findViewById(R.id.care_requirement_item_type).isEnabled());
    }

    /**
     * The period goes into the intent as "item" along with "isEditable". Only Tuesday has answered
     * times, 08:00 to 15:00. The main looper is idled after setup so that posted work has run
     * before the test reads any views.
     */
    private HolidayPeriodActivity open(boolean editable) {
        HolidayPeriod period = new HolidayPeriod();
        period.Id = 40;
        period.relavantFor = 101;
        period.careRequirements = new ArrayList<>();
        period.careRequirements.add(day(monday, PeriodType.NoReply, null, null));
        period.careRequirements.add(day(monday.plusDays(1), PeriodType.Require, at(monday.plusDays(1), 8, 0), at(monday.plusDays(1), 15, 0)));
        period.careRequirements.add(day(monday.plusDays(2), PeriodType.Closed, null, null));
        period.careRequirements.add(day(monday.plusWeeks(1), PeriodType.Vacation, null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HolidayPeriodActivity.class)
                .putExtra("item", period).putExtra("isEditable", editable);
        HolidayPeriodActivity activity = Robolectric.buildActivity(HolidayPeriodActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The day's date is local midnight with defaults at 06:00 and 18:00 on the same day; from and
     * to are null for unanswered days.
     */
    private static CareRequirements day(LocalDate date, PeriodType type, Date from, Date to) {
        CareRequirements req = new CareRequirements();
        req.date = at(date, 0, 0);
        req.holidayType = type;
        req.DefaultFrom = at(date, 6, 0);
        req.DefaultTo = at(date, 18, 0);
        req.From = from;
        req.To = to;
        return req;
    }

    /**
     * Clicking the field opens a TimePickerDialog, and updateTime plus the positive button deliver
     * the time as a user would. Idling afterwards runs the resulting callbacks before the caller
     * asserts.
     */
    private static void pickTime(View picker, int hour, int minute) {
        picker.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Date at(LocalDate date, int hour, int minute) {
        return Date.from(date.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Checks the local date through java.time and the hour and minute through Calendar, both in
     * the default time zone; seconds are not compared.
     */
    private static void assertTime(Date actual, LocalDate date, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(actual);
        assertEquals(date, actual.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, c.get(Calendar.MINUTE));
    }
}
