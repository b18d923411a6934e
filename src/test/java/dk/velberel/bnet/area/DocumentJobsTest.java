/*
 * Robolectric tests that open the main screen's document screens through the drawer and check what
 * they show, the files they open and what they send to the backend that StandIn starts once for
 * the class. Before every test, StandIn.logIn sets a fresh session and Profile, and requests still
 * under way are cancelled after it. Some tests change the backend's State, always while holding
 * its lock. The waiting-list and SEPA tests restore their changes in finally blocks, while the
 * added dossier stays for the rest of the class. Opened files are checked through the chooser
 * intent the screen starts, and backend effects through its recorded requests and form entries.
 */
package dk.velberel.bnet.area;

import static dk.velberel.bnet.area.Screens.awaitTexts;
import static dk.velberel.bnet.area.Screens.drawer;
import static dk.velberel.bnet.area.Screens.input;
import static dk.velberel.bnet.area.Screens.open;
import static dk.velberel.bnet.area.Screens.pick;
import static dk.velberel.bnet.area.Screens.tap;
import static dk.velberel.bnet.area.Screens.texts;
import static dk.velberel.bnet.area.Screens.topRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The document jobs from the main screen's drawer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    @BeforeClass
    public static void start() {
        // A single backend serves the whole class, so changes to its State carry over between
        // tests unless a test restores them.
        StandIn.start();
    }

    @AfterClass
    public static void stop() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        StandIn.cancelPendingCalls();
    }

    @Before
    public void logIn() throws InterruptedException {
        // Runs before every test so that each one starts with a live session and a Profile set as
        // the app's.
        StandIn.logIn();
    }

    /** The file viewer the screen opened: the chooser's ACTION_VIEW intent on the app's FileProvider. */
    private static Intent viewed(BNetActivity main) throws InterruptedException {
        // The reference keeps the first non-null intent found, because getNextStartedActivity
        // consumes each intent and a later poll would lose it.
        AtomicReference<Intent> started = new AtomicReference<>();
        StandIn.await(() -> started.updateAndGet(i -> i != null ? i : shadowOf(main).getNextStartedActivity()) != null);
        // The started intent wraps the real one, which is the ACTION_VIEW intent held in
        // EXTRA_INTENT.
        Intent view = started.get().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("dk.velberel.bnet.adelby1.provider", view.getData().getAuthority());
        return view;
    }

    private static boolean fetched(String path) {
        // True once the backend has recorded at least one GET for that path.
        return !StandIn.state().requests("GET", path).isEmpty();
    }

    // The one site's presentation, read-only (no accept button).
    @Test
    public void sitePresentationShowsReadOnly() throws Exception {
        BNetActivity main = open(R.id.nav_site_presentation);
        awaitTexts(main, "Sunflower Daycare", "About us", "We are a daycare with 40 children in three groups.", "Monday to Friday 6:30-17:00");
        // assertNotEquals accepts a GONE or an INVISIBLE accept button, so the check is only that
        // the screen does not offer one.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fragmentHolder).findViewById(R.id.top_bar_action_accept).getVisibility());
    }

    // The dossier overview; its report opens as a file, its form is answered and stored.
    @Test
    public void dossierOpensItsReportAndForm() throws Exception {
        BNetActivity main = open(R.id.nav_dossier);
        awaitTexts(main, "Reports", "Development report", "Language assessment", "Agreements", "No agreements yet");
        tap(main, "Development report");
        // The file's name in the content URI is the report's title with .pdf appended.
        assertEquals("Development report.pdf", viewed(main).getData().getLastPathSegment());
        assertTrue(fetched("/Media/GetFileByIdAndType/901/Dossier"));

        tap(main, "Language assessment");
        input(main, "Comment").setText("We agree");
        // After the top-right action the screen returns to the overview, which the next awaitTexts
        // confirms before the backend is checked.
        topRight(main);
        awaitTexts(main, "Reports", "Development report");
        synchronized (StandIn.state()) {
            // get() throws if no dossier entry was stored, which fails the test.
            JsonObject entry = StandIn.state().formEntries.stream().filter(e -> e.get("Kind").getAsString().equals("dossier")).findFirst().get();
            assertEquals("We agree", entry.getAsJsonObject("Answers").get("Comment").getAsString());
        }
    }

    // A dossier item without metadata is listed with the others.
    @Test
    public void dossierListsAnItemWithoutMetadata() throws Exception {
        synchronized (StandIn.state()) {
            // The added item has only an Id, Title and Subtitle. It is never removed, so later
            // tests in the class also see the Notes dossier.
            StandIn.state().dossiers.add(JsonParser.parseString("{\"ChildId\": 101, \"Id\": \"h9\", \"Title\": {\"PlainText\": \"Notes\"}, \"ItemList\": [{\"Id\": \"991\", \"Title\": {\"PlainText\": \"Welcome note\"}, \"Subtitle\": {\"PlainText\": \"From the staff\"}}]}").getAsJsonObject());
        }
        BNetActivity main = open(R.id.nav_dossier);
        awaitTexts(main, "Notes", "Welcome note", "Development report");
    }

    // The waiting list (the one capacity child: no picker) opens its rules as a file and stores a new wish.
    // Enrollment and booking take the same path over their own lists.
    @Test
    public void waitingListOpensItsRulesAndStoresANewWish() throws Exception {
        BNetActivity main = open(R.id.nav_capacity_waiting_list);
        awaitTexts(main, "Waiting list", "Waiting list rules", "Wishes", "Sunflower Daycare", "Oak Tree Kindergarten", "Number 3 on the list");
        tap(main, "Waiting list rules");
        assertEquals("Waiting list rules.pdf", viewed(main).getData().getLastPathSegment());

        // The first top-right action opens the new-wish form, and the second, after the
        // institution is picked, submits it.
        topRight(main);
        pick(main, "Institution*", "Oak Tree Kindergarten");
        topRight(main);
        awaitTexts(main, "Waiting list wish", "Sunflower Daycare");
        synchronized (StandIn.state()) {
            // The new wish is read as the last form entry, which assumes entries are appended in
            // the order they were stored.
            JsonObject wish = StandIn.state().formEntries.get(StandIn.state().formEntries.size() - 1);
            assertEquals("WaitingList", wish.get("Kind").getAsString());
            assertEquals("Oak Tree Kindergarten", wish.getAsJsonObject("Answers").get("Institution").getAsString());
        }
    }

    // The waiting list that the system recreates (a rotation) asks again for the same child's list.
    @Test
    public void recreatedWaitingListLoadsAgain() throws Exception {
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        awaitTexts(drawer(controller, R.id.nav_capacity_waiting_list), "Waiting list rules");
        // The count taken before recreation is the baseline. The poll below passes only when the
        // recreated screen requests the list again.
        int loads = StandIn.state().requests("GET", "/WaitingList/List/101").size();
        controller.recreate();
        StandIn.await(() -> StandIn.state().requests("GET", "/WaitingList/List/101").size() > loads);
    }

    // A document whose download fails on the phone (no folder for a title with a slash) shows the
    // failed download's code.
    @Test
    public void failedDocumentDownloadShowsItsCode() throws Exception {
        // Reads the first header's document items of the first capacity list. A deep copy of the
        // first item is then retitled.
        JsonArray documents = StandIn.state().capacityLists.get(0).getAsJsonArray("HeaderItems").get(0).getAsJsonObject().getAsJsonArray("ItemList");
        JsonObject rules = documents.get(0).getAsJsonObject().deepCopy();
        // The slash in the title is what makes the download fail on the device.
        rules.getAsJsonObject("Title").addProperty("PlainText", "Rules 2024/25");
        synchronized (StandIn.state()) {
            // The copy is added under the State lock and removed again in finally, so the rest of
            // the class sees the original list.
            documents.add(rules);
        }
        try {
            BNetActivity main = open(R.id.nav_capacity_waiting_list);
            tap(main, "Rules 2024/25");
            StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The message must be the fail_with_errorcode text with "301" filled in.
            assertEquals(String.format(main.getString(R.string.fail_with_errorcode), "301"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            synchronized (StandIn.state()) {
                documents.remove(rules);
            }
        }
    }

    // The child's published portfolio books; a book opens as a PDF.
    @Test
    public void portfolioBookOpens() throws Exception {
        BNetActivity main = open(R.id.nav_portfolio);
        awaitTexts(main, "Emil's first year", "Emil's second year");
        tap(main, "Emil's second year");
        assertEquals("application/pdf", viewed(main).getType());
        assertTrue(fetched("/Media/GetFileByIdAndType/952/NemData"));
    }

    // Leaving the portfolio while its book downloads leaves the app usable.
    @Test
    public void leavingThePortfolioWhileABookDownloads() throws Exception {
        BNetActivity main = open(R.id.nav_portfolio);
        awaitTexts(main, "Emil's second year");
        // clickRow clicks the row's RecyclerView child, starting the download. The back press then
        // follows before any answer has run.
        StandIn.clickRow(main.findViewById(R.id.fragmentHolder), "Emil's second year");
        main.onBackPressed();
        // Waits until the window accepts touches again, showing that leaving mid-download does not
        // leave the screen blocked.
        StandIn.await(() -> (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        assertTrue(fetched("/Media/GetFileByIdAndType/952/NemData"));
    }

    // The data-protection notice is loaded into the web view.
    @Test
    public void dataProtectionNoticeShows() throws Exception {
        BNetActivity main = open(R.id.nav_data_protection_notice);
        WebView web = main.findViewById(R.id.terms_of_agreement_content);
        StandIn.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The notice arrives through loadDataWithBaseURL, so its data is searched for a sentence
        // from the notice.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("keeps your child's data only as long as the law requires"));
    }

    // Consent needs a valid IBAN; given, the mandate is stored and shown; withdrawing asks first.
    @Test
    public void sepaConsentIsCheckedStoredAndWithdrawnAfterConfirming() throws Exception {
        BNetActivity main = open(R.id.nav_sepa);
        awaitTexts(main, "Mette Lund", "Nordbank");
        View screen = main.findViewById(R.id.fragmentHolder);
        Switch consent = screen.findViewById(R.id.switch_sepa_agreement);
        ((EditText) screen.findViewById(R.id.edittext_sepa_IBAN)).setText("DE89 3704 0044 0532 0130 01");
        ((EditText) screen.findViewById(R.id.edittext_sepa_BIC)).setText("COBADEFFXXX");
        // The first IBAN differs from the accepted one only in its last digit. The app rejects it
        // with a toast, leaves the switch off and sends no POST.
        consent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.more_sepa_alert_iban_not_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(consent.isChecked());
        assertTrue(StandIn.state().requests("POST", "/users/5/DebtorCreditInfo").isEmpty());

        ((EditText) screen.findViewById(R.id.edittext_sepa_IBAN)).setText("DE89 3704 0044 0532 0130 00");
        consent.performClick();
        // Polls a copy of the backend's mandate until the consent POST has stored
        // AllowAutoWithdrawal as true.
        StandIn.await(() -> mandate().get("AllowAutoWithdrawal").getAsBoolean());
        assertEquals("DE89 3704 0044 0532 0130 00", mandate().get("BankAccountNumber").getAsString());
        // Uses the last-changed format text up to its first %, so the check does not depend on the
        // date the screen fills in.
        StandIn.await(() -> texts(main).stream().anyMatch(t -> t.startsWith(main.getString(R.string.more_sepa_last_changed).split("%")[0])));

        consent.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.isChecked());
        assertEquals(1, StandIn.state().requests("POST", "/users/5/DebtorCreditInfo").size());
        consent.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> !mandate().get("AllowAutoWithdrawal").getAsBoolean());
    }

    // Leaving the SEPA screen before its mandate (consent given) arrives: the late answer reaches no screen.
    @Test
    public void leavingSepaBeforeItsMandateArrives() throws Exception {
        JsonObject seeded = mandate();
        JsonObject consented = seeded.deepCopy();
        consented.addProperty("AllowAutoWithdrawal", true);
        consented.addProperty("DateAutoWithdrawalWasAccepted", "2025-03-01T09:00:00");
        synchronized (StandIn.state()) {
            // add on the same key replaces user 5's mandate with a consented copy. finally puts
            // the seeded one back.
            StandIn.state().debtorCreditInfo.add("5", consented);
        }
        try {
            StandIn.awaitAnswerAfter("DebtorCreditInfo", () -> {
                BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
                main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sepa));
                // Running the fragment transaction now attaches the SEPA screen, so its request is
                // out before the back press leaves it.
                main.getSupportFragmentManager().executePendingTransactions();
                main.onBackPressed();
            });
        } finally {
            synchronized (StandIn.state()) {
                StandIn.state().debtorCreditInfo.add("5", seeded);
            }
        }
    }

    private static JsonObject mandate() {
        synchronized (StandIn.state()) {
            // Returns a deep copy taken under the lock, so the caller reads a snapshot that
            // backend threads cannot change while it is being read.
            return StandIn.state().debtorCreditInfo.getAsJsonObject("5").deepCopy();
        }
    }

    // The children's reports; a report's file comes from the kindergarten host and opens.
    @Test
    public void childReportDownloadsAndOpens() throws Exception {
        BNetActivity main = open(R.id.nav_child_report);
        awaitTexts(main, "Health visit", "Language test");
        tap(main, "Language test");
        // The report's file is named after the stored file rather than the report's title, and it
        // is fetched from the childreport path.
        assertEquals("ida-language.pdf", viewed(main).getData().getLastPathSegment());
        assertTrue(fetched("/users/5/childreport/982"));
    }
}
