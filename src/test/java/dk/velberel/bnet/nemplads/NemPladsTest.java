package dk.velberel.bnet.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.nemplads.CreateNotificationFragment;
import dk.velberel.bnet.fragments.nemplads.InstitutionOfferDetailFragment;
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment;
import dk.velberel.bnet.fragments.nemplads.TextFragment;
import java.time.LocalDate;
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
    private BNetActivity main;

    @BeforeClass
    public static void up() {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @Before
    public void open() throws InterruptedException {
        StandIn.logIn();
        main = Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    private void drawer(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(item).isVisible());
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        return String.join("|", StandIn.texts(main.findViewById(R.id.fragmentHolder)));
    }

    private Button button(String text) {
        for (View v : main.findViewById(R.id.fragmentHolder).getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        }
        throw new AssertionError("no button " + text + " in " + shown());
    }

    // Job 59: guide, contact and rules each show their own text from misc/gettext.
    @Test
    public void textsFromDrawer() throws InterruptedException {
        int[] items = {R.id.nav_nemplads_guide, R.id.nav_nemplads_contact, R.id.nav_nemplads_rules};
        String[] types = {"Help", "Contact", "Rules"};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            String text = StandIn.state().nemPladsTexts.get(types[i]).getAsString();
            StandIn.await(() -> shown().contains(text));
            assertTrue(main.getCurrentFragment() instanceof TextFragment);
        }
    }

    // Job 58: the alerts list; a new alert for a picked day and day care, then deleting it, each shown on the next read.
    @Test
    public void createsAndDeletesVacancyAlert() throws InterruptedException {
        drawer(R.id.nav_nemplads_notification);
        StandIn.await(() -> shown().contains("Oak Tree Kindergarten") && shown().contains("Dandelion Nursery"));
        main.findViewById(R.id.tvCreateNotification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateNotificationFragment create = (CreateNotificationFragment) main.getCurrentFragment();

        main.findViewById(R.id.btnDatePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalDate day = LocalDate.now().plusDays(50);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> create.currentInstitutions != null);
        main.findViewById(R.id.btnDayCarePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        main.findViewById(R.id.btnCreateNotification).performClick();

        StandIn.await(() -> rows() == 3);
        JsonObject added = StandIn.state().nemPladsNotifications.get(2);
        assertEquals("Dandelion Nursery", added.get("InstitutionName").getAsString());
        assertTrue(added.get("StartDate").getAsString().startsWith(day.toString()));

        LinearLayout list = main.findViewById(R.id.llNotifications);
        View last = null;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.tvNotificationInstitution) != null) last = list.getChildAt(i);
        last.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> rows() == 2);
        assertEquals(2, StandIn.state().nemPladsNotifications.size());
        assertFalse(StandIn.state().nemPladsNotifications.contains(added));
    }

    private int rows() {
        LinearLayout list = main.findViewById(R.id.llNotifications);
        int rows = 0;
        for (int i = 0; list != null && i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.tvNotificationInstitution) != null) rows++;
        return rows;
    }

    // Job 57: the child's places and actions; cancelling the application leaves only the current place.
    @Test
    public void cancelsApplication() throws InterruptedException {
        drawer(R.id.nav_nemplads_self_service);
        StandIn.await(() -> shown().contains("Oak Tree Kindergarten") && shown().contains("Cancel the application for Oak Tree Kindergarten"));
        assertTrue(shown().contains("Dandelion Nursery"));
        button("Cancel the application for Oak Tree Kindergarten").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> StandIn.state().nemPladsEnrollments.size() == 1);

        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "Application for Oak Tree Kindergarten cancelled".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof SelfServiceFragment && shown().contains("Dandelion Nursery")
                && !shown().contains("Oak Tree Kindergarten"));
    }

    // Job 57's rule: a resignation day before the earliest end day shows the rule and sends nothing; the offered day resigns.
    @Test
    public void resignationDayRule() throws InterruptedException {
        drawer(R.id.nav_nemplads_self_service);
        StandIn.await(() -> shown().contains("Resign the place at Dandelion Nursery"));
        button("Resign the place at Dandelion Nursery").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        int offeredYear = picker.getDatePicker().getYear(), offeredMonth = picker.getDatePicker().getMonth(), offeredDay = picker.getDatePicker().getDayOfMonth();
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Config.getResignationEndDateStrategy().getEndDateRequirementDescription(main), ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.state().requests("GET", "/NemPladsMVCAPI/api/enrollment/resignationenrollment").isEmpty());

        picker.updateDate(offeredYear, offeredMonth, offeredDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "Resigned".equals(StandIn.state().nemPladsEnrollments.get(0).get("Status").getAsString()));
        assertTrue(StandIn.state().nemPladsEnrollments.get(0).get("EndDate").getAsString()
                .startsWith(LocalDate.of(offeredYear, offeredMonth + 1, offeredDay).toString()));
    }

    // Job 57: searching from the self-service screen lists the institutions; one's details and free place, booked,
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
        institutions.performItemClick(institutions.getChildAt(1), 1, 1);
        StandIn.await(() -> main.getCurrentFragment() instanceof InstitutionOfferDetailFragment && shown().contains("Jonas Holm")
                && main.findViewById(R.id.nemplads_offerBookButton) != null);
        int before = StandIn.state().nemPladsEnrollments.size();
        main.findViewById(R.id.nemplads_offerBookButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> StandIn.state().nemPladsEnrollments.size() == before + 1 && main.getCurrentFragment() instanceof SelfServiceFragment);
        JsonObject applied = StandIn.state().nemPladsEnrollments.get(before);
        assertEquals(402, applied.get("InstitutionObjectId").getAsInt());
        assertEquals("Applied", applied.get("Status").getAsString());
        assertTrue(applied.get("StartDate").getAsString().startsWith(LocalDate.now().plusDays(70).toString()));
    }
}
