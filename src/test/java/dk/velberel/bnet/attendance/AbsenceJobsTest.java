/*
 * Robolectric tests for reporting, changing, ending and deleting illnesses and vacations, running
 * on a 2000dp-tall screen configuration. Each test opens a list screen or a report activity, acts
 * on its views and then checks the absences that StandIn.state() holds. Some tests change that
 * shared state for one case and put it back in a finally block, so later tests see the seeded
 * data. There is no per-test login hook: tests that build activities themselves call StandIn.logIn
 * first.
 */
package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.fragments.IllnessFragment;
import dk.velberel.bnet.fragments.VacationFragment;
import dk.velberel.bnet.views.ChildSelectView;
import java.time.LocalDate;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AbsenceJobsTest {
    @BeforeClass
    public static void up() {
        // StandIn is started once for the class. After each test its pending calls are dropped, so
        // a reply meant for one test cannot change the next.
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        StandIn.cancelPendingCalls();
    }

    // nav_illness lists the illnesses; its button reports one for the chosen child, refused while none is chosen.
    @Test
    public void illnessIsReportedForTheChosenChild() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_illness);
        IllnessFragment fragment = (IllnessFragment) main.getCurrentFragment();
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        StandIn.await(() -> Screens.texts(list).contains("Fever"));

        main.findViewById(R.id.fragment_illness_fab).performClick();
        // The FAB starts IllnessActivity, which Screens.started hands back for driving.
        IllnessActivity report = Screens.started(main, IllnessActivity.class);
        report.findViewById(R.id.top_bar_action_accept).performClick();
        // With no child chosen, accept only shows a toast and the report stays open.
        assertEquals(report.getString(R.string.illness_menu_alert_choose_one_child), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        ViewGroup children = report.findViewById(R.id.menu_illness_child_holder);
        for (int i = 0; i < children.getChildCount(); i++) {
            ChildSelectView child = (ChildSelectView) children.getChildAt(i);
            // Selects only child 101 and deselects every other child view, so the report is for
            // exactly one child.
            child.setSelected(child.getChild().id == 101);
        }
        ((Spinner) report.findViewById(R.id.menu_illness_symptoms)).setSelection(4);
        ((EditText) report.findViewById(R.id.menu_illness_comments)).setText("Tummy trouble");
        report.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(report::isFinishing);
        JsonObject stored = absence("Tummy trouble");
        assertEquals(101, stored.get("UserId").getAsInt());
        assertEquals("Illness", stored.get("Type").getAsString());
        assertEquals("Stomach ache", stored.get("Cause").getAsString());
        // FirstAbsentDay is compared by its ISO date prefix, for example "2024-03-05", so a time
        // part is ignored.
        assertTrue(stored.get("FirstAbsentDay").getAsString().startsWith(LocalDate.now().toString()));

        // Calling onActivityResult directly with RESULT_OK makes the fragment reload. The list
        // must then show the new illness beside the old Fever.
        fragment.onActivityResult(1, Activity.RESULT_OK, null);
        StandIn.await(() -> Screens.texts(list).contains("Stomach ache") && Screens.texts(list).contains("Fever"));
    }

    // Enter on a hardware keyboard in the comment field reports the illness once.
    @Test
    public void illnessIsReportedOnceFromTheEnterKey() throws Exception {
        // This test builds IllnessActivity without the main screen, so it logs in itself.
        StandIn.logIn();
        IllnessActivity report = Robolectric.buildActivity(IllnessActivity.class).setup().get();
        ViewGroup children = report.findViewById(R.id.menu_illness_child_holder);
        for (int i = 0; i < children.getChildCount(); i++) {
            ChildSelectView child = (ChildSelectView) children.getChildAt(i);
            child.setSelected(child.getChild().id == 102);
        }
        ((Spinner) report.findViewById(R.id.menu_illness_symptoms)).setSelection(1);
        EditText comments = report.findViewById(R.id.menu_illness_comments);
        comments.setText("Sore throat");
        // A full press of Enter, down and then up, in the comment field sends the report.
        comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIn.await(report::isFinishing);
        // Gives a second report time to reach the server before the requests for child 102 are
        // counted.
        Thread.sleep(300); // a doubled report would be sent along with the first
        assertEquals(1, StandIn.state().requests("POST", "/users/102/absence").size());
    }

    // An illness can be deleted only on its first day; one from yesterday can be ended instead (well tomorrow: today is the last day).
    @Test
    public void illnessIsDeletedOnItsFirstDayOrEnded() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_illness);
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        StandIn.await(() -> Screens.texts(list).contains("Cold") && Screens.texts(list).contains("Fever"));

        // Cold started today, so its activity offers delete. Deleting removes the absence whose
        // comment is "Woke up coughing".
        Screens.row(list, "Cold").performClick();
        IllnessActivity today = Screens.started(main, IllnessActivity.class);
        today.findViewById(R.id.menu_illness_delete).performClick();
        StandIn.await(() -> absence("Woke up coughing") == null);

        Screens.row(list, "Fever").performClick();
        IllnessActivity yesterday = Screens.started(main, IllnessActivity.class);
        // Fever started yesterday, so delete is hidden and only "well again" is offered.
        assertEquals(View.GONE, yesterday.findViewById(R.id.menu_illness_delete).getVisibility());
        yesterday.findViewById(R.id.menu_illness_well_again).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 1 of the well-again dialog ends the illness today. Its LastAbsentDay becomes
        // today while FirstAbsentDay stays yesterday.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        StandIn.await(yesterday::isFinishing);
        StandIn.await(() -> absence("Stays in bed").get("LastAbsentDay").getAsString().startsWith(LocalDate.now().toString()));
        assertTrue(absence("Stays in bed").get("FirstAbsentDay").getAsString().startsWith(LocalDate.now().minusDays(1).toString()));
    }

    // nav_vacation lists the vacations; one is changed and another deleted, and the list shows both.
    @Test
    public void vacationIsChangedAndDeletedFromTheList() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_vacation);
        VacationFragment fragment = (VacationFragment) main.getCurrentFragment();
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        StandIn.await(() -> Screens.texts(list).contains("Visiting grandparents") && Screens.texts(list).contains("Autumn holiday"));

        Screens.row(list, "Autumn holiday").performClick();
        VacationActivity change = Screens.started(main, VacationActivity.class);
        ((EditText) change.findViewById(R.id.menu_vacation_comments)).setText("Autumn holiday at the coast");
        change.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(change::isFinishing);
        // The changed vacation keeps Id 702, so the change updates the entry instead of adding a
        // new one.
        assertEquals(702, absence("Autumn holiday at the coast").get("Id").getAsInt());

        Screens.row(list, "Visiting grandparents").performClick();
        VacationActivity delete = Screens.started(main, VacationActivity.class);
        delete.findViewById(R.id.menu_vacation_delete).performClick();
        StandIn.await(() -> absence("Visiting grandparents") == null);

        // Reloads as in the illness case. The list then shows the new comment and no longer the
        // deleted vacation.
        fragment.onActivityResult(1, Activity.RESULT_OK, null);
        StandIn.await(() -> Screens.texts(list).contains("Autumn holiday at the coast") && !Screens.texts(list).contains("Visiting grandparents"));
    }

    // A child whose absences cannot be fetched does not keep the other child's illnesses and vacations from showing.
    @Test
    public void listsShowWhenOneChildsRequestFails() throws Exception {
        StandIn.logIn();
        // Removing 102 from the user's ChildIds makes the requests for that child's absences fail.
        // The finally block adds it back so later tests see both children.
        List<Integer> childIds = StandIn.state().user(StandIn.USER).ChildIds;
        synchronized (StandIn.state()) {
            childIds.remove(Integer.valueOf(102));
        }
        try {
            BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
            NavigationView nav = main.findViewById(R.id.nav_view);
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_illness));
            // listShows also waits for the refresh spinner to stop, so a list stuck loading after
            // the failure would not pass.
            StandIn.await(() -> listShows(main, "Fever"));
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_vacation));
            StandIn.await(() -> listShows(main, "Autumn holiday"));
        } finally {
            synchronized (StandIn.state()) {
                childIds.add(102);
            }
        }
    }

    // A swiped illness that the server does not delete comes back to the list, with an error.
    @Test
    public void swipedIllnessTheServerKeepsComesBack() throws Exception {
        BNetActivity main = Screens.drawer(R.id.nav_illness);
        RecyclerView list = main.findViewById(R.id.dual_header_history_container);
        StandIn.await(() -> Screens.texts(list).contains("Fever"));
        // Removing the live absence object from the server state lets the swipe's delete request
        // fail, and the finally block restores that same object.
        JsonObject fever = absence("Stays in bed");
        synchronized (StandIn.state()) {
            StandIn.state().absences.remove(fever);
        }
        try {
            // A left swipe removes the row at once. After the failed delete it returns, and the
            // general error toast shows.
            StandIn.swipeCallback(list).onSwiped(list.getChildViewHolder(Screens.row(list, "Fever")), ItemTouchHelper.LEFT);
            StandIn.await(() -> !Screens.texts(list).contains("Fever"));
            StandIn.await(() -> Screens.texts(list).contains("Fever"));
            assertEquals(main.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (StandIn.state()) {
                StandIn.state().absences.add(fever);
            }
        }
    }

    /** The current screen's list shows the text and its refresh spinner has stopped. */
    private static boolean listShows(BNetActivity main, String text) {
        // Reads the current fragment's view each time, since the drawer swaps the fragment between
        // calls.
        View screen = main.getCurrentFragment().getView();
        return Screens.texts(screen).contains(text) && !((SwipeRefreshLayout) screen.findViewById(R.id.dual_header_history_layout)).isRefreshing();
    }

    /**
     * Unlike the form tests' entry, this returns the live object from the shared list, not a copy,
     * so callers can remove and re-add it by identity. It returns null when no absence has the
     * comment.
     */
    private static JsonObject absence(String comment) {
        synchronized (StandIn.state()) {
            for (JsonObject a : StandIn.state().absences) {
                if (comment.equals(a.get("Comment").getAsString())) return a;
            }
        }
        return null;
    }
}
