/*
 * Robolectric tests that drive the NemPlads screens of BNetActivity through its navigation drawer,
 * then check both the views shown and the records held in StandIn.state(). StandIn is started once
 * for the class and stopped after it, each test logs in and builds a fresh activity, and pending
 * calls are cancelled after every test. The helpers drawer, shown, button and rows read the view
 * tree under fragmentHolder, while createAlert steps the create form through its date and day-care
 * dialogs. Answers arrive asynchronously, so tests wait on StandIn.await conditions and idle the
 * main looper to run posted UI work.
 */
package dk.velberel.bnet.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.nemplads.CreateNotificationFragment;
import dk.velberel.bnet.fragments.nemplads.InstitutionOfferDetailFragment;
import dk.velberel.bnet.fragments.nemplads.SearchFragment;
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment;
import dk.velberel.bnet.fragments.nemplads.TextFragment;
import java.time.LocalDate;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NemPladsTest {
    /**
     * Built anew in open() before each test; every helper reads its views through it, so none of
     * them can run before open().
     */
    private BNetActivity main;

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
        StandIn.cancelPendingCalls();
    }

    @Before
    public void open() throws InterruptedException {
        // The login comes before the activity is built, so the activity's setup already runs with
        // a logged-in session.
        StandIn.logIn();
        main = Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    /**
     * Selects a drawer entry as a user would; the visibility check fails the test here if the
     * feature's entry is hidden, instead of selecting an item no user could reach.
     */
    private void drawer(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(item).isVisible());
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        // Idling runs the fragment change that the selection posts, so the new screen is in place
        // when drawer returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        // Joining with "|" keeps each view's text apart, so a contains() check cannot match words
        // that only meet across two neighbouring views.
        return String.join("|", StandIn.texts(main.findViewById(R.id.fragmentHolder)));
    }

    /**
     * Only touchable views are searched, and the text must match exactly; on failure the message
     * lists everything shown, which helps tell a wrong label from a screen that never loaded.
     */
    private Button button(String text) {
        for (View v : main.findViewById(R.id.fragmentHolder).getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        }
        throw new AssertionError("no button " + text + " in " + shown());
    }

    // Guide, contact and rules each show their own text from misc/gettext.
    @Test
    public void textsFromDrawer() throws InterruptedException {
        int[] items = {R.id.nav_nemplads_guide, R.id.nav_nemplads_contact, R.id.nav_nemplads_rules};
        String[] types = {"Help", "Contact", "Rules"};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            // The expected text is the stored value with every HTML tag stripped, since the screen
            // renders the markup: "<b>search</b> now" becomes "search now".
            String text = StandIn.state().nemPladsTexts.get(types[i]).getAsString().replaceAll("<[^>]+>", "");
            StandIn.await(() -> shown().contains(text));
            assertTrue(main.getCurrentFragment() instanceof TextFragment);
        }
    }

    // The alerts list; a new alert for a picked day and day care, then deleting it, each shown on the next read.
    @Test
    public void createsAndDeletesVacancyAlert() throws InterruptedException {
        drawer(R.id.nav_nemplads_notification);
        // Both institutions must appear before counting, so that before holds the loaded list and
        // not an empty, still-loading one.
        StandIn.await(() -> shown().contains("Oak Tree Kindergarten") && shown().contains("Dandelion Nursery"));
        // The count comes from the screen, not the state, so the later waits prove the list was
        // re-read and redrawn.
        int before = rows();
        LocalDate day = LocalDate.now().plusDays(50);
        createAlert(day);

        StandIn.await(() -> rows() == before + 1);
        // The new alert is taken as the last entry of nemPladsNotifications.
        JsonObject added = StandIn.state().nemPladsNotifications.get(StandIn.state().nemPladsNotifications.size() - 1);
        assertEquals("Dandelion Nursery", added.get("InstitutionName").getAsString());
        // startsWith is used because LocalDate.toString gives only yyyy-MM-dd, and anything the
        // stored StartDate adds after the day is not checked.
        assertTrue(added.get("StartDate").getAsString().startsWith(day.toString()));

        LinearLayout list = main.findViewById(R.id.llNotifications);
        View last = null;
        // Only children holding tvNotificationInstitution count as alert rows; the last such child
        // is the one clicked.
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.tvNotificationInstitution) != null) last = list.getChildAt(i);
        last.performClick();
        // Idling lets the click's confirm dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> rows() == before);
        // contains() compares JsonObjects by content, so the check fails if an equal record
        // remains anywhere in the list.
        assertFalse(StandIn.state().nemPladsNotifications.contains(added));
    }

    // Once an alert is created, the create button opens the form again and a second alert is created.
    @Test
    public void createsSecondVacancyAlert() throws InterruptedException {
        drawer(R.id.nav_nemplads_notification);
        StandIn.await(() -> shown().contains("Oak Tree Kindergarten") && shown().contains("Dandelion Nursery"));
        int before = rows();
        // Days 40 and 41 differ, so the last record's StartDate tells the second alert apart from
        // the first.
        createAlert(LocalDate.now().plusDays(40));
        StandIn.await(() -> rows() == before + 1);
        createAlert(LocalDate.now().plusDays(41));
        StandIn.await(() -> rows() == before + 2);
        JsonObject second = StandIn.state().nemPladsNotifications.get(StandIn.state().nemPladsNotifications.size() - 1);
        assertTrue(second.get("StartDate").getAsString().startsWith(LocalDate.now().plusDays(41).toString()));
    }

    // Back from the new alert's form before it is stored: the alert is stored and its late answer
    // reaches no screen.
    @Test
    public void backBeforeAlertIsStored() throws Exception {
        drawer(R.id.nav_nemplads_notification);
        StandIn.await(() -> shown().contains("Oak Tree Kindergarten"));
        int before = StandIn.state().nemPladsNotifications.size();
        // Back is pressed straight after create, with no idle in between, so the form is gone
        // before the create answer can be handled.
        StandIn.awaitAnswerAfter("createnotification", () -> {
            createAlert(LocalDate.now().plusDays(45));
            main.onBackPressed();
        });
        // The state is checked rather than rows(), because the alert list may no longer be on
        // screen.
        assertEquals(before + 1, StandIn.state().nemPladsNotifications.size());
    }

    /** The alerts screen's create button, then in the form the day picked, the first day care offered, and create. */
    private void createAlert(LocalDate day) throws InterruptedException {
        // Precondition: the alerts screen is shown. Each call opens the form anew, which is why
        // createsSecondVacancyAlert can call it twice.
        main.findViewById(R.id.tvCreateNotification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateNotificationFragment create = (CreateNotificationFragment) main.getCurrentFragment();
        assertTrue("no create form shown", create.isAdded());

        main.findViewById(R.id.btnDatePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so a day in May (getMonthValue 5) is set with month 4.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The day-care list is read only once currentInstitutions is non-null after the day is
        // set, then its first offered item is chosen.
        StandIn.await(() -> create.currentInstitutions != null);
        main.findViewById(R.id.btnDayCarePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Create is clicked with no wait here; callers wait on rows() or the state for the result.
        main.findViewById(R.id.btnCreateNotification).performClick();
    }

    private int rows() {
        LinearLayout list = main.findViewById(R.id.llNotifications);
        int rows = 0;
        // The null check makes rows() return 0 while llNotifications is absent, so await
        // conditions can poll it before the list exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.tvNotificationInstitution) != null) rows++;
        return rows;
    }

    // The guide's text shows as HTML, its markup rendered rather than shown.
    @Test
    public void guideTextShownAsHtml() throws InterruptedException {
        drawer(R.id.nav_nemplads_guide);
        StandIn.await(() -> shown().contains("How to apply for a place: search, pick an institution and a start day."));
        // No "<" in any shown text means the markup was rendered, not shown as tags.
        assertFalse(shown().contains("<"));
        Spanned text = (Spanned) ((TextView) main.findViewById(R.id.tvNemPladsText)).getText();
        // The first StyleSpan must be bold and must cover exactly the word "search".
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("search", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
    }

    // The child's places and actions; cancelling the application leaves only the current place.
    @Test
    public void cancelsApplication() throws InterruptedException {
        drawer(R.id.nav_nemplads_self_service);
        // The cancel button's text is waited for as well, since it is found by exact label next.
        StandIn.await(() -> shown().contains("Oak Tree Kindergarten") && shown().contains("Cancel the application for Oak Tree Kindergarten"));
        assertTrue(shown().contains("Dandelion Nursery"));
        button("Cancel the application for Oak Tree Kindergarten").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must leave exactly one enrollment in the state.
        StandIn.await(() -> StandIn.state().nemPladsEnrollments.size() == 1);

        // A second AlertDialog reports the cancellation; the test waits until it shows with that
        // message, then closes it with the positive button.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "Application for Oak Tree Kindergarten cancelled".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the message is closed the self-service screen shows the remaining place and no
        // longer names the cancelled one.
        StandIn.await(() -> main.getCurrentFragment() instanceof SelfServiceFragment && shown().contains("Dandelion Nursery")
                && !shown().contains("Oak Tree Kindergarten"));
    }

    // Rule: a resignation day before the earliest end day shows the rule and sends nothing; the offered day resigns.
    @Test
    public void resignationDayRule() throws InterruptedException {
        drawer(R.id.nav_nemplads_self_service);
        StandIn.await(() -> shown().contains("Resign the place at Dandelion Nursery"));
        button("Resign the place at Dandelion Nursery").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker opens on the day offered; that day is read out before it is overwritten.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        int offeredYear = picker.getDatePicker().getYear(), offeredMonth = picker.getDatePicker().getMonth(), offeredDay = picker.getDatePicker().getDayOfMonth();
        // Today is picked as a day earlier than the earliest allowed end day.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast must equal the rule text from the configured end-date strategy, and no
        // resignation GET may be recorded, so the rule is checked before any call.
        assertEquals(Config.getResignationEndDateStrategy().getEndDateRequirementDescription(main), ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.state().requests("GET", "/NemPladsMVCAPI/api/enrollment/resignationenrollment").isEmpty());

        // The same picker is reused, now set back to the day first offered.
        picker.updateDate(offeredYear, offeredMonth, offeredDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "Resigned".equals(StandIn.state().nemPladsEnrollments.get(0).get("Status").getAsString()));
        // offeredMonth is zero-based from DatePicker, so 1 is added for LocalDate.of.
        assertTrue(StandIn.state().nemPladsEnrollments.get(0).get("EndDate").getAsString()
                .startsWith(LocalDate.of(offeredYear, offeredMonth + 1, offeredDay).toString()));
    }

    // Back from the institution list before it has arrived; its late answer reaches no screen.
    @Test
    public void backBeforeInstitutionsArrive() throws Exception {
        drawer(R.id.nav_nemplads_self_service);
        StandIn.await(() -> shown().contains("Dandelion Nursery"));
        // The first btnSearch click opens the search screen; the second, made on that screen, asks
        // for getrelevantinstitutions.
        main.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.awaitAnswerAfter("getrelevantinstitutions", () -> {
            main.findViewById(R.id.btnSearch).performClick();
            // Back is pressed before that answer arrives, so the search screen must still be the
            // current fragment afterwards.
            main.onBackPressed();
        });
        assertTrue(main.getCurrentFragment() instanceof SearchFragment);
    }

    // Searching from the self-service screen lists the institutions; one's details and free place, booked,
    // stand among the enrollments as an application.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void searchesAndBooksPlace() throws InterruptedException {
        drawer(R.id.nav_nemplads_self_service);
        StandIn.await(() -> shown().contains("Dandelion Nursery"));
        main.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSearch).performClick();
        StandIn.await(() -> shown().contains("Dandelion Nursery") && shown().contains("Oak Tree Kindergarten"));
        ListView institutions = main.findViewById(R.id.listView);
        // Position 1 picks the second institution in the list.
        institutions.performItemClick(institutions.getChildAt(1), 1, 1);
        // The wait also requires the book button, since it is searched for and clicked next.
        StandIn.await(() -> main.getCurrentFragment() instanceof InstitutionOfferDetailFragment && shown().contains("Jonas Holm")
                && main.findViewById(R.id.nemplads_offerBookButton) != null);
        int before = StandIn.state().nemPladsEnrollments.size();
        main.findViewById(R.id.nemplads_offerBookButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> StandIn.state().nemPladsEnrollments.size() == before + 1 && main.getCurrentFragment() instanceof SelfServiceFragment);
        // The booked place is read at index before, the position a newly appended enrollment
        // takes.
        JsonObject applied = StandIn.state().nemPladsEnrollments.get(before);
        assertEquals(402, applied.get("InstitutionObjectId").getAsInt());
        assertEquals("Applied", applied.get("Status").getAsString());
        // The applied StartDate must begin with the day 70 days from today, in yyyy-MM-dd form.
        assertTrue(applied.get("StartDate").getAsString().startsWith(LocalDate.now().plusDays(70).toString()));
    }
}
