/*
 * Runs end-to-end tests of the calendar hub against the StandIn fake server, which is started once
 * for the class. Pending calls are cancelled after each test. Before each test, reflection clears
 * CalendarDayManager's singleton so days cached by one test cannot answer another's requests. Each
 * test logs in and opens CalendarHubActivity, either from the main screen or from an intent. It
 * waits with StandIn.await until texts appear, then checks both the screen and the requests
 * StandIn recorded, by path, count and status. Dates are passed to the manager as noon of a local
 * day.
 */
package dk.velberel.bnet.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.calendar.hubfragments.CalendarMonthFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarWeekFragment;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.calendar.util.DatePagerAdapter;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CalendarHubTest {
    /**
     * Fixed once for the class. The request paths and day offsets below are all counted from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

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
        // Cancels calls still in flight so their responses cannot reach the next test.
        StandIn.cancelPendingCalls();
    }

    /** The calendar's cache lives for the app process: each test starts as a fresh one. */
    @Before
    public void freshCalendarCache() throws Exception {
        // Sets the static field to null, so the next CalendarDayManager.instance call builds a new
        // manager.
        java.lang.reflect.Field instance = CalendarDayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // The calendar drawer item (and the calendar quick action) opens the hub, which asks for 100 days either side of today and
    // shows today's items in the Day view; the Week view shows the week's items, the Month view marks days; tapping the diary
    // item opens its details, loaded from the stand-in.
    @Test
    public void browsesCalendarAndOpensDetails() throws Exception {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The path the hub is expected to ask: today minus 100 days to today plus 100 days, as ISO
        // dates.
        String range = "/calendar/calendaritems/" + TODAY.minusDays(100) + "/" + TODAY.plusDays(100);
        // Counts earlier requests for this range first, so the check after loading sees exactly
        // the one the hub adds.
        int asked = StandIn.state().requests("GET", range).size();
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_calendar_hub));
        // The drawer item must start the hub. The hub() helper checks the component and builds it
        // from that intent.
        CalendarHubActivity hub = hub(shadowOf(main).getNextStartedActivity());
        // The header calendar button must start the hub too, but only its target class is checked
        // and that activity is not built.
        main.onClick(main.findViewById(R.id.bnet_header_fab_calendar));
        assertEquals(CalendarHubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StandIn.await(() -> StandIn.texts(hub.findViewById(R.id.calendar_hub_container)).contains("Finger painting with the Ladybirds"));
        assertTrue(StandIn.texts(hub.findViewById(R.id.calendar_hub_container)).contains("Lunch at Sunflower"));
        // The first load must add exactly one request for the whole range.
        assertEquals(asked + 1, StandIn.state().requests("GET", range).size());

        // The segmented control's children 0, 1 and 2 switch to Day, Week and Month, as the
        // fragment checks that follow confirm.
        hub.segmentedController.getChildAt(1).performClick();
        StandIn.await(() -> current(hub) instanceof CalendarWeekFragment && StandIn.texts(current(hub).getView()).contains("Lunch at Sunflower"));
        hub.segmentedController.getChildAt(2).performClick();
        StandIn.await(() -> current(hub) instanceof CalendarMonthFragment && current(hub).getView() != null);
        // The Month view is taken as marking days, so the manager must hold event days.
        assertFalse(CalendarDayManager.instance(hub).getEventDays().isEmpty());
        hub.segmentedController.getChildAt(0).performClick();
        StandIn.await(() -> StandIn.texts(hub.findViewById(R.id.calendar_hub_container)).contains("Finger painting with the Ladybirds"));

        StandIn.clickRow(hub.findViewById(R.id.calendar_hub_container), "Finger painting with the Ladybirds");
        StandIn.await(() -> details(hub) != null && StandIn.texts(details(hub).getView()).toString().contains("Ida made a big yellow sun"));
        // The details must have been loaded from the diary endpoint of item 601.
        assertFalse(StandIn.state().requests("GET", "/calendar/details/601/diary").isEmpty());
    }

    // Rule: details load by item type - meal plan, activity (from the feed) and invitation, whose
    // attachment downloads from the school-service host; a playdate opens the playdate screen.
    @Test
    public void detailsLoadByType() throws Exception {
        StandIn.logIn();
        CalendarHubActivity hub = hub(new Intent(RuntimeEnvironment.getApplication(), CalendarHubActivity.class));
        // Each case holds the day offset from today, the row title, a text the details must show,
        // and the endpoint that must be asked exactly once.
        String[][] cases = {{"0", "Lunch at Sunflower", "Vegetable soup", "/calendar/details/602/mealplan"},
                {"2", "Trip to the forest", "rubber boots", "/activities/501/activityfeeditem"},
                {"9", "Lantern walk", "Bring a lantern", "/activities/603/invitationfeeditem"}};
        for (String[] c : cases) {
            showDay(hub, TODAY.plusDays(Integer.parseInt(c[0])), c[1]);
            StandIn.clickRow(hub.findViewById(R.id.calendar_hub_container), c[1]);
            StandIn.await(() -> details(hub) != null && StandIn.texts(details(hub).getView()).toString().contains(c[2]));
            assertEquals(c[3], 1, StandIn.state().requests("GET", c[3]).size());
            // Returns to the Day list before the next case opens its day.
            hub.getSupportFragmentManager().popBackStackImmediate();
        }
        // The loop ends on the last case's day (+9), so the invitation row is listed again without
        // changing days.
        StandIn.clickRow(hub.findViewById(R.id.calendar_hub_container), "Lantern walk");
        StandIn.await(() -> details(hub) != null && StandIn.texts(details(hub).getView()).toString().contains("Bring a lantern"));
        // The second attachment control opens a dialog that lists the attachments, with "Route"
        // first.
        details(hub).getView().findViewById(R.id.feed_shared_content_second_attachment).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Route", list.getAdapter().getItem(0));
        StandIn.forgetFileProviderRoots();
        // Choosing the item downloads the attachment and then starts a chooser. The attachment
        // request must have been answered 200.
        list.performItemClick(null, 0, 0);
        StandIn.await(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(hub).getNextStartedActivity().getAction());
        assertEquals(200, StandIn.state().requests("GET", "/attachment/91").get(0).status);

        hub.getSupportFragmentManager().popBackStackImmediate();
        // The expected row text is built from the app's own format string with the two child
        // names, so it follows the resource's wording.
        String playdate = hub.getString(R.string.CalendarAgendaCellPlaydateAtChildNameWithInvitees, "Emil", "Noah");
        showDay(hub, TODAY.plusDays(11), playdate);
        StandIn.clickRow(hub.findViewById(R.id.calendar_hub_container), playdate);
        StandIn.await(() -> hub.getSupportFragmentManager().findFragmentById(R.id.activity_entire_layout) instanceof PlaydateFragment
                && hub.getSupportFragmentManager().findFragmentById(R.id.activity_entire_layout).getView() != null);
        // The playdate screen must hold the item with Id 604.
        assertEquals(604, ((PlaydateFragment) hub.getSupportFragmentManager().findFragmentById(R.id.activity_entire_layout)).playdateItem.Id);
    }

    // Rules: a filter change in the Week view keeps the week strip on the selected week and
    // filters the list; the Week view survives the hub being recreated (a rotation).
    @Test
    public void weekViewKeepsItsWeekAndSurvivesRecreate() throws Exception {
        StandIn.logIn();
        // The controller is kept so the hub can be recreated at the end.
        org.robolectric.android.controller.ActivityController<CalendarHubActivity> controller = Robolectric.buildActivity(CalendarHubActivity.class).setup();
        CalendarHubActivity hub = controller.get();
        // Waits until the first load's bar is no longer visible.
        StandIn.await(() -> hub.findViewById(R.id.fragment_details_progress).getVisibility() != android.view.View.VISIBLE);
        hub.segmentedController.getChildAt(1).performClick();
        StandIn.await(() -> current(hub) instanceof CalendarWeekFragment && StandIn.texts(current(hub).getView()).contains("Lunch at Sunflower"));
        // Toggling MealPlan and then calling filterChanged hides meal plans here, which is why the
        // lunch row must be gone afterwards.
        CalendarDayManager.instance(hub).toggleFilterType(CalendarItemType.MealPlan);
        ((CalendarWeekFragment) current(hub)).filterChanged();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager strip = current(hub).getView().findViewById(R.id.fragment_calendar_week_view_pager);
        // The strip's current page is a group of seven day views, with children 0 and 6 as its
        // first and last days. The selected date must fall between them.
        android.view.ViewGroup week = ((DatePagerAdapter) strip.getAdapter()).getItemFromPosition(strip.getCurrentItem());
        assertTrue(DateUtil.isDateInInterval(CalendarDayManager.instance(hub).getSelectedDate(),
                ((CalendarDayView) week.getChildAt(0)).getDate(), ((CalendarDayView) week.getChildAt(6)).getDate()));
        assertFalse(StandIn.texts(current(hub).getView()).contains("Lunch at Sunflower"));

        // After recreate, the screen is read through controller.get(), because hub still refers to
        // the old instance.
        controller.recreate();
        StandIn.await(() -> StandIn.texts(controller.get().findViewById(R.id.calendar_hub_container)).contains("Finger painting with the Ladybirds"));
    }

    // Rule: a details page the server cannot load does not keep its loading bar.
    @Test
    public void failedDetailsHideTheLoadingBar() throws Exception {
        StandIn.logIn();
        synchronized (StandIn.state()) {
            // Dropping the Details field from item 605 makes the server answer its diary request
            // with 404.
            StandIn.state().calendarItems.stream().filter(i -> i.get("Id").getAsString().equals("605")).findFirst().get().remove("Details");
        }
        CalendarHubActivity hub = hub(new Intent(RuntimeEnvironment.getApplication(), CalendarHubActivity.class));
        showDay(hub, TODAY.plusDays(16), "Music in the circle");
        StandIn.clickRow(hub.findViewById(R.id.calendar_hub_container), "Music in the circle");
        // Succeeds only once the details page exists and its progress bar is GONE.
        StandIn.await(() -> details(hub) != null && details(hub).getView().findViewById(R.id.fragment_details_progress).getVisibility() == android.view.View.GONE);
        assertEquals(404, StandIn.state().requests("GET", "/calendar/details/605/diary").get(0).status);
    }

    // Rules: absences the parent registered show on each of their days, illness before a day
    // off; a range that runs past what was fetched asks only for the missing days, also for a range
    // that lies wholly past it (the days between included).
    @Test
    public void absencesShowOnTheirDaysAndMissingRangesAreAsked() throws Exception {
        StandIn.logIn();
        synchronized (StandIn.state()) {
            // Adds an illness for user 101 covering days +15 and +16.
            JsonObject illness = new JsonObject();
            illness.addProperty("Id", 790);
            illness.addProperty("UserId", 101);
            illness.addProperty("Type", "Illness");
            illness.addProperty("FirstAbsentDay", TODAY.plusDays(15) + "T00:00:00");
            illness.addProperty("LastAbsentDay", TODAY.plusDays(16) + "T00:00:00");
            StandIn.state().absences.add(illness);
        }
        CalendarHubActivity hub = hub(new Intent(RuntimeEnvironment.getApplication(), CalendarHubActivity.class));
        StandIn.await(() -> hub.findViewById(R.id.fragment_details_progress).getVisibility() != android.view.View.VISIBLE);
        CalendarDayManager manager = CalendarDayManager.instance(hub);
        // Trace: +13 has no absence; +14 and +18 have only a day off; on +15 the illness outranks
        // the day off in absencePriority.
        assertFalse(manager.isDateAbsence(date(TODAY.plusDays(13))));
        assertEquals(CalendarAbsenceType.DayOff, manager.absencePriority(manager.absenceTypes(date(TODAY.plusDays(14)))));
        assertEquals(CalendarAbsenceType.Illness, manager.absencePriority(manager.absenceTypes(date(TODAY.plusDays(15)))));
        assertEquals(CalendarAbsenceType.DayOff, manager.absencePriority(manager.absenceTypes(date(TODAY.plusDays(18)))));
        // Two items show on day +15.
        assertEquals(2, manager.getItemsForDateWithFilter(date(TODAY.plusDays(15))).size());

        boolean[] ready = {false};
        // With -100..+100 cached, asking for +90..+130 must fetch only +100..+130. Afterwards
        // -100..+130 counts as cached in one stretch.
        manager.requestDayInterval(date(TODAY.plusDays(90)), date(TODAY.plusDays(130)), new dk.velberel.bnet.calendar.models.CalendarDayManagerListener() {
            @Override public void requestedCalendarContentReady() { ready[0] = true; }
            @Override public void requestedCalendarContentFailed() { }
        });
        StandIn.await(() -> ready[0]);
        assertEquals(1, StandIn.state().requests("GET", "/calendar/calendaritems/" + TODAY.plusDays(100) + "/" + TODAY.plusDays(130)).size());
        assertTrue(manager.hasDateIntervalBeenCached(date(TODAY.minusDays(100)), date(TODAY.plusDays(130))));

        ready[0] = false;
        // +200..+210 lies wholly past +130, so the request must start at +130 to fill the gap and
        // end at +210.
        manager.requestDayInterval(date(TODAY.plusDays(200)), date(TODAY.plusDays(210)), new dk.velberel.bnet.calendar.models.CalendarDayManagerListener() {
            @Override public void requestedCalendarContentReady() { ready[0] = true; }
            @Override public void requestedCalendarContentFailed() { }
        });
        StandIn.await(() -> ready[0]);
        assertEquals(1, StandIn.state().requests("GET", "/calendar/calendaritems/" + TODAY.plusDays(130) + "/" + TODAY.plusDays(210)).size());
    }

    /**
     * Checks that the intent targets the hub and builds the hub from it.
     */
    private static CalendarHubActivity hub(Intent intent) {
        assertEquals(CalendarHubActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CalendarHubActivity.class, intent).setup().get();
    }

    /** The Day view on that day, as after picking it in the day pager. */
    private static void showDay(CalendarHubActivity hub, LocalDate day, String shown) throws InterruptedException {
        // Waits for the running load to finish before the selected date is changed.
        StandIn.await(() -> hub.findViewById(R.id.fragment_details_progress).getVisibility() != android.view.View.VISIBLE);
        CalendarDayManager.instance(hub).setSelectedDate(date(day));
        CalendarDayManager.instance(hub).setCurrentDate(date(day));
        // Switching to DAY rebuilds the Day view on the dates just set. The wait then confirms the
        // expected row.
        hub.switchCalendarMode(CalendarHubActivity.CalendarHubMode.DAY);
        StandIn.await(() -> StandIn.texts(hub.findViewById(R.id.calendar_hub_container)).contains(shown));
    }

    private static Fragment current(CalendarHubActivity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.calendar_hub_container);
    }

    private static Fragment details(CalendarHubActivity hub) {
        Fragment f = hub.getSupportFragmentManager().findFragmentById(R.id.activity_entire_layout);
        // Returns null until a details fragment exists and has its view, so callers can use
        // getView right away.
        return f instanceof CalendarDetailsFragment && f.getView() != null ? f : null;
    }

    private static Date date(LocalDate day) {
        // Noon in the default zone keeps the Date on the intended local day, away from the
        // midnight edges.
        return Date.from(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
    }
}
