/*
 * Robolectric tests that drive each form job from BNetActivity's drawer through its screens, using
 * Screens to tap, type and pick, and then check the server-side state that StandIn records. The
 * helpers entry, newest and answer read StandIn.state().formEntries under its lock. posts counts
 * the requests recorded for a path. chooseItem and latestAlert read the dialogs Robolectric
 * tracks. The class-level hooks start and stop StandIn once. Each test is logged in first and has
 * its pending calls dropped afterwards, so a late reply from one test cannot reach the next.
 */
package dk.velberel.bnet.area.genericform;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.feed.model.stickies.StickyParentSurvey;
import java.util.List;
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

/** The form jobs from the main screen's drawer, through GenericFormFragment, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {

    @BeforeClass
    public static void start() {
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
        StandIn.logIn();
    }

    /**
     * Matches on both Kind and Id under the state's lock and returns a Gson deep copy, so a test
     * keeps a snapshot that later server work cannot change. It returns null when no entry
     * matches, which the tab-action test waits for after a withdrawal.
     */
    private static JsonObject entry(String kind, String id) {
        synchronized (StandIn.state()) {
            for (JsonObject e : StandIn.state().formEntries) {
                if (e.get("Kind").getAsString().equals(kind) && e.get("Id").getAsString().equals(id)) return e.deepCopy();
            }
        }
        return null;
    }

    /** The id of the kind's newest entry (the last one added). */
    private static String newest(String kind) {
        // Walks every entry and overwrites id on each match, so the id of the kind's last entry in
        // list order wins. It stays null when the kind has none.
        String id = null;
        synchronized (StandIn.state()) {
            for (JsonObject e : StandIn.state().formEntries) if (e.get("Kind").getAsString().equals(kind)) id = e.get("Id").getAsString();
        }
        return id;
    }

    private static String answer(String kind, String id, String key) {
        JsonObject e = entry(kind, id);
        // Yields null both when the entry is gone and when its Answers lack the key, so callers
        // polling with equals on a literal simply keep waiting.
        return e == null || !e.getAsJsonObject("Answers").has(key) ? null : e.getAsJsonObject("Answers").get(key).getAsString();
    }

    private static int posts(String path) {
        // Counts all POSTs recorded for the exact path, for example 0 before a form with missing
        // fields is sent.
        return StandIn.state().requests("POST", path).size();
    }

    /** Waits for the latest dialog's list to offer the item, then taps it. */
    private static void chooseItem(String item) throws InterruptedException {
        // The await lambda cannot assign a local, so the found list is handed out through this
        // reference. Both the framework and the AppCompat AlertDialog are accepted, because
        // different screens show their choice sheets with either one.
        AtomicReference<ListView> list = new AtomicReference<>();
        StandIn.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            list.set(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                    : d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView() : null);
            // Keeps polling until the latest dialog has a list and that list already offers the
            // item, which covers adapters that fill in after the dialog appears.
            return list.get() != null && position(list.get(), item) >= 0;
        });
        int i = position(list.get(), item);
        // Passes the adapter's own row view and uses the position as the id too, which is enough
        // for OnItemClickListeners that read the position.
        list.get().performItemClick(list.get().getAdapter().getView(i, null, list.get()), i, i);
        // Runs the work the click posted, such as opening the chosen form, before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(ListView list, String item) {
        // Compares String.valueOf of each adapter item, so items of any type match by their text.
        // A miss gives -1, and that keeps chooseItem's wait going.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        return -1;
    }

    private static String latestAlert() {
        // Reads the message of the most recent AlertDialog through its Robolectric shadow. It is
        // used to check the missing-required-fields alert.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // The voucher list (one child with vouchers: no picker), a new voucher of a chosen type;
    // without its required fields nothing is sent, with them the voucher is stored and listed.
    @Test
    public void newVoucherOfAChosenTypeIsStoredAndListed() throws Exception {
        // The seeded parent has one child with vouchers, so the list opens without a child picker
        // and shows that child's two vouchers.
        BNetActivity main = open(R.id.nav_voucher);
        awaitTexts(main, "Voucher spring", "Voucher summer");
        // The top-right button on the list starts a new voucher, first asking for its type in a
        // choice dialog.
        topRight(main);
        chooseItem("Sibling discount");
        // Only waits for the form to show its Note* field, then submits it empty.
        input(main, "Note*");
        topRight(main);
        // With required fields empty the form shows the alert and sends nothing, so the multipart
        // submit path has 0 POSTs.
        assertEquals(main.getString(R.string.generic_form_submit_alert_missing_required_fields_message), latestAlert());
        assertEquals(0, posts("/voucher/SubmitVoucherMultiPart"));

        input(main, "Note*").setText("Ida starts in May");
        pick(main, "Period*", "Summer");
        topRight(main);
        // Back on the list, the new entry shows as "Voucher" beside the two seeded ones.
        awaitTexts(main, "Voucher spring", "Voucher summer", "Voucher");
        assertEquals("Ida starts in May", answer("voucher", newest("voucher"), "Note"));
        assertEquals("Summer", answer("voucher", newest("voucher"), "Period"));
        // The stored type is "SiblingDiscount" while the dialog showed "Sibling discount", so the
        // label and the sent value differ.
        assertEquals("SiblingDiscount", answer("voucher", newest("voucher"), "voucherType"));
        // The voucher is stored for child 101, the one child with vouchers.
        assertEquals(101, entry("voucher", newest("voucher")).get("ChildId").getAsInt());
    }

    // The voucher list that the system recreates (a rotation) still knows its child: it asks again
    // for the same child's vouchers.
    @Test
    public void recreatedVoucherListKeepsItsChild() throws Exception {
        // The controller is kept so the same activity can be recreated as the system would on
        // rotation.
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        awaitTexts(drawer(controller, R.id.nav_voucher), "Voucher spring", "Voucher summer");
        // Counts the loads of child 101's list before recreating. The await after recreate only
        // passes if the recreated screen asks for that same path again.
        int loads = StandIn.state().requests("GET", "/voucher/VoucherList/101/11").size();
        controller.recreate();
        StandIn.await(() -> StandIn.state().requests("GET", "/voucher/VoucherList/101/11").size() > loads);
    }

    // Vaccination documentation for a picked child; an entry reopens with its stored answer.
    @Test
    public void vaccinationEntryIsChangedAndReopensChanged() throws Exception {
        BNetActivity main = open(R.id.nav_vaccination_documentation);
        // Emil is picked from the child list first. Polio is then an entry of that child, stored
        // as id 512.
        tap(main, "Emil");
        tap(main, "Polio");
        // The opened entry's Vaccine* field starts with its stored answer.
        assertEquals("Polio", input(main, "Vaccine*").getText().toString());
        input(main, "Vaccine*").setText("Polio booster");
        topRight(main);
        // Waits on the server's stored answer rather than the screen, since saving is
        // asynchronous.
        StandIn.await(() -> "Polio booster".equals(answer("vaccination", "512", "Vaccine")));
        tap(main, "Polio");
        StandIn.await(() -> {
            // input declares InterruptedException, so it is wrapped in an AssertionError to keep
            // the polling lambda free of checked exceptions.
            try {
                return "Polio booster".equals(input(main, "Vaccine*").getText().toString());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    // The vaccination list that the system recreates still knows the picked child: it asks again for
    // that child's entries.
    @Test
    public void recreatedVaccinationListKeepsItsChild() throws Exception {
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        tap(drawer(controller, R.id.nav_vaccination_documentation), "Emil");
        awaitTexts(controller.get(), "Polio");
        // Same pattern as the voucher case, but the child comes from a tap on Emil, so the list
        // must remember a picked child rather than the only one.
        int loads = StandIn.state().requests("GET", "/Vaccination/VaccinationList/101/11").size();
        controller.recreate();
        StandIn.await(() -> StandIn.state().requests("GET", "/Vaccination/VaccinationList/101/11").size() > loads);
    }

    // A contract to sign opens its PDF, is signed on the pad and sent; it then shows as approved.
    @Test
    public void contractIsSignedDigitallyAndShowsApproved() throws Exception {
        BNetActivity main = open(R.id.nav_contract_signing);
        tap(main, "Emil");
        // Before signing, Care contract 2025 already shows with the sent state.
        awaitTexts(main, "Care contract 2025", main.getString(R.string.generic_form_contract_list_state_sent));
        tap(main, "Care contract 2026");
        tap(main, "Sign contract");
        // The agree button exists and is enabled only once the contract preview is ready, so
        // tapping earlier would not reach the approve flow.
        StandIn.await(() -> main.findViewById(R.id.buttonAgree) != null && main.findViewById(R.id.buttonAgree).isEnabled());
        tap(main, main.getString(R.string.generic_form_sign_contract_flow_button_title_approve));
        chooseItem(main.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_digitally));
        tap(main, main.getString(R.string.digital_signature_view_button_done));
        // The last dialog after the signature pad's done is the send confirmation, and its
        // positive button submits.
        android.app.AlertDialog send = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        send.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Contract 521 counts as signed once the server's MetaData mentions Approved.
        StandIn.await(() -> entry("contract", "521").get("MetaData").getAsString().contains("Approved"));
        String body = StandIn.state().requests("POST", "/Contract/SubmitContractMultiPart").get(0).body;
        // The multipart body must carry the signature as a file part named Signature.
        assertTrue(body.contains("name=\"Signature\"; filename="));
        String sent = main.getString(R.string.generic_form_contract_list_state_sent);
        awaitTexts(main, main.getString(R.string.generic_form_contract_list_state_approved), "Care contract 2026", "Care contract 2025");
        // After approval the sent state text shows nowhere on the list, although it showed before
        // the signing.
        assertFalse(texts(main).contains(sent));
    }

    // A termination poll of the child's list is changed and saved.
    @Test
    public void terminationPollIsSaved() throws Exception {
        BNetActivity main = open(R.id.nav_termination_contract);
        tap(main, "Emil");
        tap(main, "Termination of the after-school place");
        input(main, "Comment").setText("We move to Aarhus");
        topRight(main);
        StandIn.await(() -> "We move to Aarhus".equals(answer("termination", "531", "Comment")));
        // Exactly one save POST proves the form was sent once, not once per change.
        assertEquals(1, posts("/termination/saveterminationpoll"));
        // After saving, the screen returns to the list of the child's terminations.
        awaitTexts(main, "Termination of the after-school place");
    }

    // New general feedback with a topic picked from its drop-down.
    @Test
    public void newFeedbackIsSaved() throws Exception {
        BNetActivity main = open(R.id.nav_user_feedback);
        tap(main, "Emil");
        awaitTexts(main, "About lunch", "About pick-up");
        topRight(main);
        // Topic* is a drop-down, so pick opens its picker, taps Staff and confirms with done.
        pick(main, "Topic*", "Staff");
        input(main, "Message*").setText("Thank you for the trip");
        topRight(main);
        awaitTexts(main, "About lunch", "About pick-up", "Feedback");
        assertEquals("Staff", answer("feedback", newest("feedback"), "Topic"));
        assertEquals("Thank you for the trip", answer("feedback", newest("feedback"), "Message"));
        // The test never touches MayContact, yet the stored answer is "false".
        assertEquals("false", answer("feedback", newest("feedback"), "MayContact"));
    }

    // Rule: a drop-down opened again and cancelled keeps the choice made before.
    @Test
    public void cancellingAReopenedDropDownKeepsItsChoice() throws Exception {
        BNetActivity main = open(R.id.nav_user_feedback);
        tap(main, "Emil");
        awaitTexts(main, "About lunch");
        topRight(main);
        pick(main, "Topic*", "Staff");
        // Reopens the same picker and cancels it without choosing. The stored Topic must still be
        // Staff from the first pick.
        tap(main, "Topic*");
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("form_view_multiple_picker")).getView().findViewById(R.id.txtCancel).performClick();
        input(main, "Message*").setText("Thanks for the trip");
        topRight(main);
        StandIn.await(() -> "Thanks for the trip".equals(answer("feedback", newest("feedback"), "Message")));
        assertEquals("Staff", answer("feedback", newest("feedback"), "Topic"));
    }

    // The parent survey sticky's form (the feed serves no stickies yet: the sticky's own fragment).
    @Test
    public void parentSurveyIsSaved() throws Exception {
        BNetActivity main = open(R.id.nav_feed);
        // The sticky's fields choose the survey: child 101 and survey 561. Its fragment is shown
        // directly with switchFragment instead of through the feed.
        StickyParentSurvey sticky = new StickyParentSurvey();
        sticky.ChildId = 101;
        sticky.surveyId = 561;
        main.switchFragment(sticky.getFragment(main));
        pick(main, "Satisfaction*", "Very happy");
        topRight(main);
        StandIn.await(() -> "Very happy".equals(answer("parentSurvey", "561", "Satisfaction")));
    }

    // Medical results grouped by state; a new result of a chosen type needs its result.
    @Test
    public void newMedicalResultIsSubmitted() throws Exception {
        BNetActivity main = open(R.id.nav_medical_result);
        // Results show grouped by state, including the pending group heading.
        awaitTexts(main, "Covid test", "Strep test", main.getString(R.string.generic_form_medical_result_list_state_pending));
        topRight(main);
        // Choosing Strep test in the type dialog opens a new result form. The type is stored as
        // "2", as checked below.
        chooseItem("Strep test");
        awaitTexts(main, "Result*");
        topRight(main);
        assertEquals(main.getString(R.string.generic_form_submit_alert_missing_required_fields_message), latestAlert());
        pick(main, "Result*", "Positive");
        topRight(main);
        StandIn.await(() -> "Positive".equals(answer("medicalresult", newest("medicalresult"), "Result")));
        assertEquals("2", answer("medicalresult", newest("medicalresult"), "Type"));
        awaitTexts(main, "Covid test", "Strep test", "Test result");
    }

    // A result's stored photo is not sent again, so saving the result keeps it.
    @Test
    public void savingAMedicalResultKeepsItsStoredPhoto() throws Exception {
        // Gives seeded result 552 a stored Photo of "771" under the state lock before the screen
        // loads it.
        synchronized (StandIn.state()) {
            StandIn.state().formEntries.stream().filter(e -> e.get("Id").getAsString().equals("552")).findFirst().get().getAsJsonObject("Answers").addProperty("Photo", "771");
        }
        BNetActivity main = open(R.id.nav_medical_result);
        tap(main, "Strep test");
        awaitTexts(main, "Result*");
        // Counts earlier submits so the wait below sees this save's POST, whatever ran before.
        int before = posts("/medicalresults/submitmedicalresultmultiPart");
        topRight(main);
        StandIn.await(() -> posts("/medicalresults/submitmedicalresultmultiPart") > before);
        // Saving without touching the photo leaves the server's Photo at "771".
        assertEquals("771", answer("medicalresult", "552", "Photo"));
    }

    // The parent's contact info; the drawer's success message shows after saving.
    @Test
    public void contactInfoIsSavedWithTheSuccessMessage() throws Exception {
        BNetActivity main = open(R.id.nav_contact_info);
        // The form opens filled with the parent's stored phone, contact entry id 5.
        assertEquals("+45 20 41 17 33", input(main, "Phone*").getText().toString());
        input(main, "Phone*").setText("+45 31 31 31 31");
        topRight(main);
        StandIn.await(() -> "+45 31 31 31 31".equals(answer("contactInfo", "5", "Phone")));
        // The success toast comes from the drawer's contact info screen and is checked only after
        // the stored answer changes.
        StandIn.await(() -> main.getString(R.string.drawer_nav_contact_info_prompt_message_success).equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the form shows the new phone.
        assertTrue(texts(main).contains("+45 31 31 31 31"));
    }

    // A drop-down picker, the contract preview and the signature pad each survive the main screen
    // being recreated (a rotation) while they show; the picker, left without its field, closes.
    @Test
    public void pickerAndContractSigningSurviveRecreate() throws Exception {
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        BNetActivity languages = drawer(controller, R.id.nav_translation_language);
        // Tapping the picker title opens the drop-down picker fragment on the translation language
        // screen.
        tap(languages, languages.getString(R.string.more_menu_settings_translation_language_picker_title));
        assertTrue(languages.getSupportFragmentManager().findFragmentByTag("form_view_multiple_picker") != null);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the picker fragment is gone, because it had no field left to answer.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("form_view_multiple_picker") == null);
        // The first pass recreates while the contract preview (buttonAgree) shows. The second pass
        // runs the flow again on the recreated activity and recreates while the signature pad
        // shows. Each pass goes through drawer, which works on controller.get(), so it always uses
        // the current activity.
        for (int screen : new int[] {R.id.buttonAgree, R.id.signature_pad}) {
            BNetActivity main = drawer(controller, R.id.nav_contract_signing);
            tap(main, "Emil");
            tap(main, "Care contract 2026");
            tap(main, "Sign contract");
            StandIn.await(() -> main.findViewById(R.id.buttonAgree) != null && main.findViewById(R.id.buttonAgree).isEnabled());
            if (screen == R.id.signature_pad) {
                tap(main, main.getString(R.string.generic_form_sign_contract_flow_button_title_approve));
                chooseItem(main.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_digitally));
            }
            assertTrue(main.findViewById(screen) != null);
            controller.recreate();
        }
    }

    // Declining: the contract's decline poll opens, its answer is saved and the screens close to the list.
    @Test
    public void decliningAContractSavesTheDeclinePoll() throws Exception {
        BNetActivity main = open(R.id.nav_contract_signing);
        tap(main, "Emil");
        tap(main, "Care contract 2026");
        tap(main, "Sign contract");
        StandIn.await(() -> main.findViewById(R.id.buttonDisagree) != null && main.findViewById(R.id.buttonDisagree).isEnabled());
        tap(main, main.getString(R.string.generic_form_sign_contract_flow_button_title_disapprove));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(main, "Reason*", "Hours");
        topRight(main);
        StandIn.await(() -> "Hours".equals(answer("contractFeedback", newest("contractFeedback"), "Reason")));
        // The poll is stored with the declined contract's id, 521.
        assertEquals("521", answer("contractFeedback", newest("contractFeedback"), "ContractId"));
        // The screens close back to the contract list, with both contracts shown.
        awaitTexts(main, "Care contract 2026", "Care contract 2025");
    }

    // Rule: a field marked ShouldResubmit posts the form to its update path and shows the form the server returns.
    @Test
    public void resubmitFieldRefreshesTheFormFromTheServer() throws Exception {
        BNetActivity main = open(R.id.nav_termination_contract);
        tap(main, "Emil");
        awaitTexts(main, "Termination of the after-school place");
        // topRight opens a new termination form, whose Reason field is marked ShouldResubmit.
        topRight(main);
        pick(main, "Reason", "Moving");
        // Picking a reason alone sends the form to the update path once, with no tap on save.
        StandIn.await(() -> posts("/termination/updateterminationpoll") == 1);
        assertTrue(StandIn.state().requests("POST", "/termination/updateterminationpoll").get(0).body.contains("Moving"));
        // The form the server returned adds a Last day* field and shows the picked Moving, while
        // the save path stays untouched.
        awaitTexts(main, "Moving", "Last day*");
        assertEquals(0, posts("/termination/saveterminationpoll"));
    }

    // Rule: a resubmit the server refuses (the termination was withdrawn meanwhile) leaves the form usable.
    @Test
    public void refusedResubmitLeavesTheFormUsable() throws Exception {
        // A termination, 539, that exists only while its form is opened.
        JsonObject withdrawn = JsonParser.parseString("{\"Kind\": \"termination\", \"ChildId\": 101, \"Id\": \"539\", \"DisplayName\": \"Termination of the bus plan\", \"StatusIconKey\": \"\", \"Answers\": {}}").getAsJsonObject();
        synchronized (StandIn.state()) {
            StandIn.state().formEntries.add(withdrawn);
        }
        BNetActivity main = open(R.id.nav_termination_contract);
        tap(main, "Emil");
        tap(main, "Termination of the bus plan");
        awaitTexts(main, "Reason");
        // Removing it after the form has loaded makes the resubmit that follows fail on the
        // server.
        synchronized (StandIn.state()) {
            StandIn.state().formEntries.remove(withdrawn);
        }
        pick(main, "Reason", "Moving");
        StandIn.await(() -> main.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // The window must not keep FLAG_NOT_TOUCHABLE, so the form stays usable after the error
        // toast.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    // Rule: a tab action requests its path through genericTabActionRequest; its 200 closes the form.
    @Test
    public void tabActionReachesItsResultAndClosesTheForm() throws Exception {
        BNetActivity main = open(R.id.nav_termination_contract);
        tap(main, "Emil");
        tap(main, "Termination of the lunch plan");
        // The tab action removes termination 532 on the server. After its 200 the form closes back
        // to the list, which then drops the entry.
        tap(main, "Withdraw the termination");
        StandIn.await(() -> entry("termination", "532") == null);
        awaitTexts(main, "Termination of the after-school place");
        StandIn.await(() -> !texts(main).contains("Termination of the lunch plan"));
    }

}
