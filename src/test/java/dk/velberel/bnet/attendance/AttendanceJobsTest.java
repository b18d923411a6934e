/*
 * Robolectric tests that drive the app's attendance screens through view clicks: pick-up days,
 * rolling weekly plans, the feed's check-in item, the invoicing basis and daily messages. They
 * then check both what the screens show and the JSON held in StandIn.state(). Each test reaches
 * its screen through the Screens helpers and waits for asynchronous answers with StandIn.await.
 * Results are read back through small helpers that lock the state object, because the app's own
 * calls change the same objects. Tests that alter seeded data put it back in finally blocks, so
 * later tests in the class start from the same seed.
 */
package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import backend.State;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.attendance.old.PickupRollingFragment;
import dk.velberel.bnet.area.attendance.old.other.PickupCreateRollingActivity;
import dk.velberel.bnet.area.attendance.old.other.PickupRollingAdapter;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.fragments.BasisForInvoicingFragment;
import dk.velberel.bnet.fragments.DailyMessageFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.ChildSelectView;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.SwipeHelper;

/**
 * The h2000dp qualifier gives a 2000dp-tall screen. A RecyclerView only lays out rows that fit, so
 * the extra height lets the row and text lookups find entries that would otherwise sit off screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AttendanceJobsTest {
    @BeforeClass
    public static void up() {
        // Started once for the whole class, so every test shares one StandIn and its state.
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        // Runs after every test. Calls still in flight are dropped so a late answer cannot reach
        // the next test's screens or state.
        StandIn.cancelPendingCalls();
    }

    // nav_pickup, child picked: the weeks' days; a day's action opens its form, which needs the pick-up
    // person, registers the day, and the list shows it; the swipe button of a registered day cancels it.
    @Test
    public void attendanceDayIsRegisteredAndCancelled() throws Exception {
        // Emil's days are seeded with one day already picked up by Grandma and at least one day
        // with no registration.
        BNetActivity main = Screens.drawer(R.id.nav_pickup);
        Screens.row(main.findViewById(R.id.recycleview_fragment_child_list), "Emil").performClick();
        // Waiting for a seeded row, not just the fragment, makes sure the days have arrived from
        // StandIn before the list is read.
        StandIn.await(() -> main.getCurrentFragment() instanceof PickupFragment && Screens.texts(days(main)).contains("Picked up by Grandma"));
        assertTrue(Screens.texts(days(main)).contains("No registration"));

        Screens.row(days(main), "No registration").performClick();
        // The form is usable only once its fields are built; more than two children in
        // form_container is the sign of that. The null check covers the moment before the fragment
        // has a view.
        StandIn.await(() -> main.getCurrentFragment() instanceof GenericFormFragment && main.getCurrentFragment().getView() != null
                && ((ViewGroup) main.getCurrentFragment().getView().findViewById(R.id.form_container)).getChildCount() > 2);
        View form = main.getCurrentFragment().getView();
        // The first accept is pressed with the required field still empty, so the form must stop
        // at the missing-fields alert instead of sending.
        form.findViewById(R.id.top_bar_action_accept).performClick();
        assertEquals(main.getString(R.string.generic_form_submit_alert_missing_required_fields_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ViewGroup fields = form.findViewById(R.id.form_container);
        ((EditText) fields.getChildAt(1).findViewById(R.id.edittext_form_input)).setText("Uncle Lars");
        form.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof PickupFragment && Screens.texts(days(main)).contains("Picked up by Uncle Lars"));
        // Emil's three days in order are the seeded Grandma day, the day just registered, and one
        // still open.
        assertEquals("Picked up by Grandma, Picked up by Uncle Lars, No registration", registrations(101));

        RecyclerView list = days(main);
        // The adapter position is needed because SwipeHelper builds a row's underlay buttons per
        // position. Index 0 of that list is used as the cancel button.
        int position = list.getChildAdapterPosition(Screens.row(list, "Picked up by Grandma"));
        SwipeHelper.UnderlayButton cancel = ((SwipeHelper) StandIn.swipeCallback(list)).instantiateUnderlayButton(position).get(0);
        // The button is drawn into a 100-by-100 rectangle before it is clicked. The click at (50,
        // 50) is that rectangle's centre, so it lands on the drawn button.
        cancel.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), new RectF(0, 0, 100, 100));
        cancel.handleClick(50, 50);
        StandIn.await(() -> !Screens.texts(days(main)).contains("Picked up by Grandma") && Screens.texts(days(main)).contains("Picked up by Uncle Lars"));
        // Only the cancelled first day changes back to "No registration"; the later registration
        // stays.
        assertEquals("No registration, Picked up by Uncle Lars, No registration", registrations(101));
    }

    // PickupFragment's top-bar button opens the rolling plan; a new week is created and shows on return, then
    // dragged to the top, and the accept button stores that order; a week opened from the list is changed, one swiped away.
    @Test
    public void rollingPlanWeekIsCreatedAndReordered() throws Exception {
        BNetActivity main = rollingPlan();
        assertTrue(Screens.texts(days(main)).contains("Odd weeks"));

        main.getCurrentFragment().getView().findViewById(R.id.fragment_pickup_rolling_fab).performClick();
        PickupCreateRollingActivity create = Screens.started(main, PickupCreateRollingActivity.class);
        // Seven rows, one per weekday, mean the create screen has finished building its form.
        StandIn.await(() -> ((ViewGroup) create.findViewById(R.id.create_rolling_container)).getChildCount() == 7);
        saveWeek(create, "Holiday weeks");
        // A new week is stored after the two seeded ones in sort order.
        assertEquals("Even weeks, Odd weeks, Holiday weeks", weeks());

        // Pausing and resuming the activity stands in for returning from the create screen, which
        // makes the rolling list load again.
        Screens.controller.pause().resume();
        StandIn.await(() -> Screens.texts(days(main)).contains("Holiday weeks"));
        ((PickupRollingAdapter) days(main).getAdapter()).onItemMove(2, 0);
        main.getCurrentFragment().getView().findViewById(R.id.top_bar_action_accept).performClick();
        // Only the accept button stores the new order, so StandIn's SortOrder values change after
        // this click and not after the move.
        StandIn.await(() -> weeks().equals("Holiday weeks, Even weeks, Odd weeks"));

        // After saving the order the app returns to PickupFragment, whose top-bar button then
        // opens the plan again.
        StandIn.await(() -> main.getCurrentFragment() instanceof PickupFragment && main.getCurrentFragment().getView() != null);
        main.getCurrentFragment().getView().findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof PickupRollingFragment && Screens.texts(days(main)).contains("Holiday weeks"));
        PickupCreateRollingActivity change = openWeek(main, "Holiday weeks");
        saveWeek(change, "Summer weeks");
        // Renaming a week keeps its place at the top of the order.
        assertEquals("Summer weeks, Even weeks, Odd weeks", weeks());
        Screens.controller.pause().resume();
        StandIn.await(() -> Screens.texts(days(main)).contains("Summer weeks"));
        // Calling the swipe callback directly with LEFT stands in for a finger swipe on the "Odd
        // weeks" row.
        StandIn.swipeCallback(days(main)).onSwiped(days(main).getChildViewHolder(Screens.row(days(main), "Odd weeks")), ItemTouchHelper.LEFT);
        // The adapter drops the week at once. Its removal from StandIn's state is awaited
        // separately on the next line.
        assertTrue(((PickupRollingAdapter) days(main).getAdapter()).getAll().stream().noneMatch(w -> w.Title.equals("Odd weeks")));
        StandIn.await(() -> weeks().equals("Summer weeks, Even weeks"));
    }

    // A stored week opened to change it shows its days as saved: Monday's comment comes back, and the
    // stand-in keeps Monday by name.
    @Test
    public void rollingWeekShowsItsDays() throws Exception {
        BNetActivity main = rollingPlan();
        PickupCreateRollingActivity change = openWeek(main, "Even weeks");
        // The first row of the day container is the one paired with Monday, as the storedDay
        // lookup below confirms.
        mondayComment(change).setText("Rubber boots");
        change.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(change::isFinishing);
        // The saved day is found by its DayOfWeek name "Monday", not by position.
        assertEquals("Rubber boots", storedDay("Even weeks", "Monday").get("Comment").getAsString());

        Screens.controller.pause().resume();
        // Reopening is only meaningful once the list holds "Even weeks" with its days loaded;
        // otherwise the change screen could open empty.
        StandIn.await(() -> ((PickupRollingAdapter) days(main).getAdapter()).getAll().stream().anyMatch(w -> w.Title.equals("Even weeks") && w.Days.length > 0));
        assertEquals("Rubber boots", mondayComment(openWeek(main, "Even weeks")).getText().toString());
    }

    // Ida has no rolling plan: after the rolling-week button's schedule request fails, the screen takes touches again.
    @Test
    public void rollingPlanWithoutScheduleLeavesScreenUsable() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_pickup);
        Screens.row(main.findViewById(R.id.recycleview_fragment_child_list), "Ida").performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof PickupFragment && Screens.texts(days(main)).contains("No registration"));
        // This is the same top-bar button that opens the rolling plan for Emil; for Ida the
        // request behind it fails.
        main.getCurrentFragment().getView().findViewById(R.id.top_bar_action_accept).performClick();
        // While the request runs the window carries FLAG_NOT_TOUCHABLE. The test passes only when
        // that bit is cleared again after the failure.
        StandIn.await(() -> (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        // The failed request must leave the user on the pick-up screen.
        assertTrue(main.getCurrentFragment() instanceof PickupFragment);
    }

    // A day that offers two actions opens a picker of both, also when an action names no icon source.
    @Test
    public void dayWithTwoActionsOffersBoth() throws Exception {
        // Ida's (UserId 102) seeded day; get() throws if the seed has none, which fails the test
        // early.
        JsonObject day = StandIn.state().attendanceDays.stream().filter(d -> d.get("UserId").getAsInt() == 102).findFirst().get();
        // The added action has a null MediaId, the case of an action that names no icon source.
        JsonObject book = JsonParser.parseString("{\"Action\": \"Book\", \"LokaliseKey\": \"attendance_action_override\", \"MediaId\": null}").getAsJsonObject();
        // The app's calls read and write the same JSON, so the change is made under the state
        // lock.
        synchronized (StandIn.state()) {
            day.getAsJsonArray("ActionType").add(book);
        }
        // The finally block takes the added action out again so later tests see Ida's day with one
        // action.
        try {
            BNetActivity main = Screens.drawer(R.id.nav_pickup);
            Screens.row(main.findViewById(R.id.recycleview_fragment_child_list), "Ida").performClick();
            StandIn.await(() -> main.getCurrentFragment() instanceof PickupFragment && Screens.texts(days(main)).contains("No registration"));
            Screens.row(days(main), "No registration").performClick();
            // Idling the main looper runs the pending fragment transaction that shows the picker
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
            FormPickerStringDialog picker = (FormPickerStringDialog) main.getSupportFragmentManager().findFragmentByTag("pickup_fragment_action_picker");
            assertEquals(2, picker.model.getChoices().size());
            // The added action is appended, so it is choice 1. Even without a MediaId it gets
            // "Icon" as its media source.
            assertEquals("Icon", picker.model.getChoices().get(1).getMediaSource());
        } finally {
            synchronized (StandIn.state()) {
                day.getAsJsonArray("ActionType").remove(book);
            }
        }
    }

    /** nav_pickup, Emil, then PickupFragment's top-bar button: the rolling plan, its seeded weeks listed. */
    private static BNetActivity rollingPlan() throws InterruptedException {
        BNetActivity main = Screens.drawer(R.id.nav_pickup);
        Screens.row(main.findViewById(R.id.recycleview_fragment_child_list), "Emil").performClick();
        // The view check is needed because findViewById is called on the view right after the
        // wait.
        StandIn.await(() -> main.getCurrentFragment() instanceof PickupFragment && main.getCurrentFragment().getView() != null);
        main.getCurrentFragment().getView().findViewById(R.id.top_bar_action_accept).performClick();
        // "Even weeks" is a seeded week, so its appearance shows the plan's list has loaded.
        StandIn.await(() -> main.getCurrentFragment() instanceof PickupRollingFragment && Screens.texts(days(main)).contains("Even weeks"));
        return main;
    }

    /** The week with that title opened from the rolling plan's list, its seven day rows built. */
    private static PickupCreateRollingActivity openWeek(BNetActivity main, String title) throws InterruptedException {
        Screens.row(days(main), title).performClick();
        PickupCreateRollingActivity week = Screens.started(main, PickupCreateRollingActivity.class);
        // Seven day rows mark that the opened week's form is fully built, so callers can read or
        // edit its rows.
        StandIn.await(() -> ((ViewGroup) week.findViewById(R.id.create_rolling_container)).getChildCount() == 7);
        return week;
    }

    /** Gives the week on the create/change screen that title and saves it with the top-bar button. */
    private static void saveWeek(PickupCreateRollingActivity week, String title) throws InterruptedException {
        ((EditText) week.findViewById(R.id.create_rolling_title)).setText(title);
        week.findViewById(R.id.top_bar_action_accept).performClick();
        // The screen finishing after accept is the sign that the save went through.
        StandIn.await(week::isFinishing);
    }

    /**
     * Takes the comment field from the first day row, which the tests treat as Monday.
     */
    private static EditText mondayComment(PickupCreateRollingActivity week) {
        return ((ViewGroup) week.findViewById(R.id.create_rolling_container)).getChildAt(0).findViewById(R.id.pickup_create_rolling_day_comment);
    }

    // A geofence enter for Ida's institution puts her check-in item into the feed; tapping it checks her in.
    @Test
    public void checkInItemChecksTheChildIn() throws Exception {
        // This test builds BNetActivity itself instead of going through the drawer, so it logs in
        // to StandIn first.
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        StandIn.await(() -> main.getCurrentFragment() instanceof FeedFragment);
        // Ida (102) is marked as inside her institution's geofence before her check-in item is
        // inserted into the feed.
        ApplicationContext.addChildGeofencingStatus(102, true);
        main.insertCheckInItem(Profile.getInstance().getChildById(102));
        RecyclerView feed = main.findViewById(R.id.my_recycler_view);
        // The expected feed text is the app's own format string filled with the child's name.
        String item = String.format(main.getString(R.string.feed_checkin_check_in_child), "Ida");
        StandIn.await(() -> Screens.texts(feed).contains(item));

        Screens.row(feed, item).performClick();
        String checkedIn = String.format(main.getString(R.string.feed_checkin_checked_in), "Ida");
        // The checked-in toast shows that the app got StandIn's answer.
        StandIn.await(() -> ShadowToast.showedToast(checkedIn));
        // StandIn's record for Ida must now hold the "CheckedIn" state.
        assertEquals("CheckedIn", StandIn.state().child(102).State);
    }

    // nav_basis_invoice, child picked: last month's check-in times, their overtime summed, and the contract.
    @Test
    public void invoicingBasisShowsLastMonthsCheckInTimes() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_basis_invoice);
        RecyclerView children = main.findViewById(R.id.recycleview_fragment_child_list);
        Screens.row(children, "Emil").performClick();
        // The list only exists once BasisForInvoicingFragment has built its view, hence the wait
        // before reading it.
        StandIn.await(() -> main.findViewById(R.id.basis_for_invoice_list) != null);
        assertTrue(main.getCurrentFragment() instanceof BasisForInvoicingFragment);
        RecyclerView days = main.findViewById(R.id.basis_for_invoice_list);
        StandIn.await(() -> days.getAdapter() != null);

        // Day 1 of the month before today's month. Rows count if they are not before this day and
        // fall in the same month.
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        int rows = 0;
        int overtime = 0;
        synchronized (StandIn.state()) {
            for (JsonObject t : StandIn.state().checkInTimes) {
                // Only the first ten characters, the date part of the CheckInDate timestamp, are
                // parsed.
                LocalDate day = LocalDate.parse(t.get("CheckInDate").getAsString().substring(0, 10));
                if (t.get("UserId").getAsInt() == 101 && !day.isBefore(first) && day.getMonth() == first.getMonth()) {
                    rows++;
                    overtime += t.get("OvertimeHours").getAsInt();
                }
            }
        }
        // At least two rows are needed so the overtime sum adds more than one value.
        assertTrue(rows >= 2);
        assertEquals(rows, days.getAdapter().getItemCount());
        // The total is shown as "+" followed by the summed OvertimeHours and the hours word. For
        // example, rows with 2 and 3 hours read "+5" and the hours word.
        assertEquals("+" + overtime + " " + main.getString(R.string.timemanagement_hours),
                ((TextView) main.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text_sum)).getText().toString());
        assertEquals("Full time, 41 hours a week",
                ((TextView) main.findViewById(R.id.fragment_basisforinvoicing_productname)).getText().toString());
    }

    // The invoicing basis when the stand-in refuses its requests (Emil's institution changed meanwhile): the first
    // load and a month change end their spinners with the error shown, and no earlier month's data stays under the
    // new month; leaving before an answer arrives leaves the app running.
    @Test
    public void invoicingBasisFailuresEndTheSpinners() throws Exception {
        // Emil's InstitutionId is saved here and restored in finally, whatever the test's outcome.
        State.Child emil = StandIn.state().child(101);
        int institution = emil.InstitutionId;
        try {
            BNetActivity main = Screens.drawer(R.id.nav_basis_invoice);
            // The id is changed only after the screen is open, so just the basis request fails,
            // not the drawer's child list.
            institution(emil, 0);
            Screens.row(main.findViewById(R.id.recycleview_fragment_child_list), "Emil").performClick();
            StandIn.await(() -> main.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
            // After the failed first load the spinner is gone and the scroll view is shown rather
            // than left hidden.
            assertEquals(View.GONE, main.findViewById(R.id.fragment_basisforinvoicing_progress).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_basisforinvoicing_scrollview).getVisibility());

            // This is the per-month spinner, separate from the full-screen one checked above.
            View monthProgress = main.findViewById(R.id.fragment_basisforinvoicing_load_data);
            // The real id is restored so that the previous month loads with data.
            institution(emil, institution);
            main.findViewById(R.id.fragment_basisforinvoicing_previous_month_arrow).performClick();
            StandIn.await(() -> monthProgress.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, main.findViewById(R.id.basis_for_invoice_list).getVisibility());
            institution(emil, 0);
            // The toast count is taken now so the failed month change can be shown to add exactly
            // one toast.
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(R.id.fragment_basisforinvoicing_next_month_arrow).performClick();
            StandIn.await(() -> monthProgress.getVisibility() == View.GONE);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            // With the month change failed, the list of the month loaded before is hidden and the
            // empty view is shown in its place.
            assertEquals(View.GONE, main.findViewById(R.id.basis_for_invoice_list).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_basisforinvoicing_empty).getVisibility());

            institution(emil, institution);
            // The back press follows the month change in the same block, so the GetCheckInTimes
            // answer arrives only after the screen has been left.
            StandIn.awaitAnswerAfter("GetCheckInTimes", () -> {
                main.findViewById(R.id.fragment_basisforinvoicing_previous_month_arrow).performClick();
                main.onBackPressed();
            });
        } finally {
            // Puts Emil's real institution back even if an assertion failed while it was 0.
            institution(emil, institution);
        }
    }

    /**
     * Changes a child's institution under the state lock, since the app's calls read it
     * concurrently.
     */
    private static void institution(State.Child child, int id) {
        synchronized (StandIn.state()) {
            child.InstitutionId = id;
        }
    }

    // nav_dailymessages lists the children's messages; a new one for both children replaces today's, deleting posts it empty.
    @Test
    public void dailyMessageIsWrittenListedAndDeleted() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_dailymessages);
        // The fragment is kept so its onActivityResult can be called by hand later.
        DailyMessageFragment fragment = (DailyMessageFragment) main.getCurrentFragment();
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        // Waiting for a seeded message means the list has loaded.
        StandIn.await(() -> Screens.texts(list).contains("Ida has new mittens in her bag."));
        assertTrue(Screens.texts(list).contains("Grandma picks Emil up at 15:00 today."));

        main.findViewById(R.id.fragment_illness_fab).performClick();
        DailyMessageActivity write = Screens.started(main, DailyMessageActivity.class);
        ((EditText) write.findViewById(R.id.activity_daily_message_text)).setText("Both are picked up at 14:00.");
        write.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(write::isFinishing);
        // Writing for both children replaced Emil's seeded message and added Ida's next to her
        // existing one; entries read "UserId Message", sorted.
        assertEquals(List.of("101 Both are picked up at 14:00.", "102 Both are picked up at 14:00.", "102 Ida has new mittens in her bag."),
                messages());

        // The writer's result is delivered by hand with request code 111 and RESULT_OK, which
        // makes the list load again.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        StandIn.await(() -> !Screens.texts(list).contains("Grandma picks Emil up at 15:00 today.")
                && Screens.texts(list).contains("Both are picked up at 14:00."));
        Screens.row(list, "Ida has new mittens in her bag.").performClick();
        DailyMessageActivity open = Screens.started(main, DailyMessageActivity.class);
        // Deleting Ida's seeded message leaves only the two new ones in StandIn.
        open.findViewById(R.id.activity_daily_message_delete).performClick();
        StandIn.await(() -> messages().size() == 2);
        assertEquals(List.of("101 Both are picked up at 14:00.", "102 Both are picked up at 14:00."), messages());
    }

    // The message screen refuses to send when no child is chosen.
    @Test
    public void dailyMessageNeedsAChild() throws Exception {
        StandIn.logIn();
        // Built directly, so StandIn's login is done first.
        DailyMessageActivity write = Robolectric.buildActivity(DailyMessageActivity.class).setup().get();
        ViewGroup holder = write.findViewById(R.id.activity_daily_message_child_holder);
        // All child selectors are cleared so no child is chosen when sending.
        for (int i = 0; i < holder.getChildCount(); i++) ((ChildSelectView) holder.getChildAt(i)).setSelected(false);
        ((EditText) write.findViewById(R.id.activity_daily_message_text)).setText("Not sent");
        write.findViewById(R.id.top_bar_action_accept).performClick();
        assertEquals(write.getString(R.string.dailymessage_activity_alert_choose_one_child), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal, and nothing reaches StandIn's messages.
        assertFalse(write.isFinishing());
        assertFalse(messages().toString().contains("Not sent"));
    }

    /**
     * The list of the current fragment. It returns null while that fragment has no view, for
     * instance during a transition.
     */
    private static RecyclerView days(BNetActivity main) {
        View view = main.getCurrentFragment().getView();
        return view == null ? null : view.findViewById(R.id.dual_header_history_container);
    }

    /** The child's attendance days in the stand-in, in date order, as the app names them. */
    private static String registrations(int childId) {
        // Days are listed in the order StandIn's state holds them.
        List<String> days = new ArrayList<>();
        synchronized (StandIn.state()) {
            for (JsonObject d : StandIn.state().attendanceDays) {
                if (d.get("UserId").getAsInt() != childId) continue;
                String key = d.get("LokaliseKey").getAsString();
                // With the picked-up key, the first Replacements entry is the person's name; every
                // other key is shown as "No registration".
                days.add(key.equals("attendance_day_picked_up_by")
                        ? "Picked up by " + d.getAsJsonArray("Replacements").get(0).getAsString() : "No registration");
            }
        }
        return String.join(", ", days);
    }

    /** Emil's rolling weeks in the stand-in, by their sort order. */
    private static String weeks() {
        List<JsonObject> weeks = new ArrayList<>();
        synchronized (StandIn.state()) {
            // The first schedule in StandIn's state is taken to be Emil's.
            for (JsonElement w : StandIn.state().schedules.get(0).getAsJsonObject("RecurringAttendance").getAsJsonArray("Weeks")) {
                weeks.add(w.getAsJsonObject());
            }
        }
        // The weeks are copied out under the lock and sorted outside it. For example, SortOrder
        // values 1, 0, 2 for A, B, C give "B, A, C".
        weeks.sort(Comparator.comparingInt(w -> w.get("SortOrder").getAsInt()));
        List<String> titles = new ArrayList<>();
        for (JsonObject w : weeks) titles.add(w.get("Title").getAsString());
        return String.join(", ", titles);
    }

    /** The day of Emil's stored rolling week with that title and weekday name (DayOfWeek as the app reads it back). */
    private static JsonObject storedDay(String title, String dayOfWeek) {
        synchronized (StandIn.state()) {
            for (JsonElement w : StandIn.state().schedules.get(0).getAsJsonObject("RecurringAttendance").getAsJsonArray("Weeks")) {
                if (!title.equals(w.getAsJsonObject().get("Title").getAsString())) continue;
                for (JsonElement d : w.getAsJsonObject().getAsJsonArray("Days")) {
                    if (dayOfWeek.equals(d.getAsJsonObject().get("DayOfWeek").getAsString())) return d.getAsJsonObject();
                }
            }
        }
        // An AssertionError fails the calling test with the week and day it could not find.
        throw new AssertionError("no " + dayOfWeek + " in " + title);
    }

    /**
     * All daily messages in StandIn, each as its UserId, a space and its text.
     */
    private static List<String> messages() {
        List<String> list = new ArrayList<>();
        synchronized (StandIn.state()) {
            for (JsonObject m : StandIn.state().dailyMessages) list.add(m.get("UserId").getAsInt() + " " + m.get("Message").getAsString());
        }
        // Sorting makes comparisons independent of the state's order; every "101 …" entry comes
        // before every "102 …" entry.
        Collections.sort(list);
        return list;
    }
}
