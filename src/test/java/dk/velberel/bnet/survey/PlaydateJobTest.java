/*
 * Drives the playdate screens end to end under Robolectric. BNetActivity is opened either by menu
 * item or by a playdate push, and the list fragment is taken once a row with a given description
 * appears. New playdates and answers go through the real create and comment activities.
 * Robolectric starts neither, so the tests build each one from the recorded intent and hand its
 * result back to the main activity by hand. Swipes call the list's ItemTouchHelper callback
 * directly. What was sent is checked in StandIn.state(), whose playdates are JSON objects found by
 * description.
 */
package dk.velberel.bnet.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.quickmenu.PlaydateActivity;
import dk.velberel.bnet.fcm.MyFirebaseMessagingService;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.sharedmenu.CommentActivity;
import dk.velberel.bnet.views.CustomDatePickerButton;
import dk.velberel.bnet.views.CustomTimePickerButton;
import dk.velberel.bnet.views.MultiSelect;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * row() only sees rows the RecyclerView has laid out as children, so the tall h2000dp screen lets
 * more rows be found without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlaydateJobTest {

    /**
     * StandIn is started once for the class and stopped after it, so both tests share it; each
     * test logs in on its own.
     */
    @BeforeClass
    public static void up() {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    /**
     * Runs after each test because the one StandIn outlives each test's activities.
     */
    @After
    public void dropPendingCalls() {
        StandIn.cancelPendingCalls();
    }

    // nav_playdate lists the children's playdates; the button creates one with two playmates, an
    // invitation is answered (swipe, comment screen) and the new playdate cancelled (swipe): each shows in
    // the list and is stored by the stand-in.
    @Test
    public void createsAnswersAndCancelsPlaydates() throws Exception {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The menu item is passed to the activity's listener directly instead of clicking the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_playdate));
        // shown() waits for a loaded list, so the status read next comes from a laid-out row.
        PlaydateFragment list = shown(main, "Lego afternoon at Noah's");
        assertEquals(main.getString(R.string.playdate_status_no_reply), status(list, "Lego afternoon at Noah's"));

        // The list's add button (id fragment_illness_fab) starts PlaydateActivity for a result;
        // Robolectric only records that intent, so the test builds the activity from it.
        list.getView().findViewById(R.id.fragment_illness_fab).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        PlaydateActivity create = Robolectric.buildActivity(PlaydateActivity.class, opened).setup().get();
        // Ticks dialog entries 0 and 1; the stored invitees are expected as 201 then 202, in that
        // order.
        invite(create, 0, 1);
        ((EditText) create.findViewById(R.id.activity_playdate_description)).setText("Football in the garden");
        create.findViewById(R.id.top_bar_action_accept).performClick();
        // Waiting for isFinishing makes sure the save has completed before the stored playdate is
        // looked up.
        StandIn.await(create::isFinishing);
        JsonObject created = stored("Football in the garden");
        // Host child and host parent are nested objects that carry an Id: child 101, parent 5.
        assertEquals(101, created.getAsJsonObject("HostChildId").get("Id").getAsInt());
        assertEquals(5, created.getAsJsonObject("HostParentId").get("Id").getAsInt());
        assertEquals(List.of(201, 202), ids(created.getAsJsonArray("Invitees"), "Id"));
        // The result is passed back as RESULT_CANCELED with no data, and the test still expects
        // the list to show the new playdate with the host status.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        StandIn.await(() -> main.getString(R.string.playdate_status_host).equals(status(list, "Football in the garden")));

        // An END swipe answers the invitation; answer() fills and confirms the comment screen and
        // returns its result to main.
        answer(main, list, "Lego afternoon at Noah's", ItemTouchHelper.END, "Emil brings his cars");
        StandIn.await(() -> main.getString(R.string.playdate_status_attending).equals(status(list, "Lego afternoon at Noah's")));
        // The new answer is expected as the second entry, index 1, of that playdate's Answers.
        JsonObject answer = stored("Lego afternoon at Noah's").getAsJsonArray("Answers").get(1).getAsJsonObject();
        assertEquals(101, answer.get("InviteeId").getAsInt());
        assertEquals("Attending", answer.get("Answer").getAsString());
        assertEquals("Emil brings his cars", answer.get("Comment").getAsString());

        // The hosted playdate is cancelled by the START swipe alone; no comment screen is handled
        // for it here.
        callback(list).onSwiped(holder(list, "Football in the garden"), ItemTouchHelper.START);
        StandIn.await(() -> main.getString(R.string.playdate_status_canceled).equals(status(list, "Football in the garden")));
        // created was read before the cancel, so this expects the stored object itself to be
        // changed in place, with its invitees kept.
        assertTrue(created.get("Canceled").getAsBoolean());
        assertEquals(List.of(201, 202), ids(created.getAsJsonArray("Invitees"), "Id"));
    }

    // Rules: the playdate push opens the list, where each playdate shows its state for the child
    // (host, answered, cancelled) and only those neither cancelled nor over can be swiped; answering again
    // replaces the child's answer. A new playdate without a playmate, or starting in the past, is refused.
    @Test
    public void playdateStatesAndRefusals() throws Exception {
        StandIn.logIn();
        // A PlaydateInvitation message for receiver 101 is fed straight into the messaging
        // service; receiver and sender are JSON strings in the message data.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("CloudMessageType", "PlaydateInvitation").addData("Count", "1")
                .addData("CloudMessageReceiver", "{\"Name\":\"Emil\",\"UserId\":101}")
                .addData("CloudMessageSender", "{\"Name\":\"Peter Holm\",\"UserId\":9}").build());
        // The first posted notification's content intent is what opens BNetActivity below, so the
        // list is reached from the push and not from the menu.
        Notification push = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class, shadowOf(push.contentIntent).getSavedIntent()).setup().get();
        PlaydateFragment list = shown(main, "Puppet theatre");
        // Four rows cover the host, cancelled and attending states; the push is expected to open
        // the same list fragment.
        assertEquals(main.getString(R.string.playdate_status_host), status(list, "Playdate at our place"));
        assertEquals(main.getString(R.string.playdate_status_canceled), status(list, "Bike ride in the park"));
        assertEquals(main.getString(R.string.playdate_status_attending), status(list, "Baking buns"));
        assertEquals(main.getString(R.string.playdate_status_attending), status(list, "Puppet theatre"));
        RecyclerView history = list.getView().findViewById(R.id.dual_header_history_container);
        // getMovementFlags is nonzero only for a swipeable row: the hosted playdate. The cancelled
        // one gives 0, and so does "Baking buns", which is attended but over.
        assertTrue(callback(list).getMovementFlags(history, holder(list, "Playdate at our place")) != 0);
        assertEquals(0, callback(list).getMovementFlags(history, holder(list, "Bike ride in the park")));
        assertEquals(0, callback(list).getMovementFlags(history, holder(list, "Baking buns")));

        // A START swipe with an empty comment answers not attending to "Puppet theatre", which was
        // attending before.
        answer(main, list, "Puppet theatre", ItemTouchHelper.START, "");
        StandIn.await(() -> main.getString(R.string.playdate_status_not_attending).equals(status(list, "Puppet theatre")));
        JsonObject answers = stored("Puppet theatre");
        // The one Answers entry keeps id 7041, so the earlier answer was replaced and no second
        // one was added.
        assertEquals(List.of(7041), ids(answers.getAsJsonArray("Answers"), "Id"));
        assertEquals("NotAttending", answers.getAsJsonArray("Answers").get(0).getAsJsonObject().get("Answer").getAsString());

        // POSTs to the child's playdate path are counted first, so the end can check that neither
        // refused save sent anything.
        int posts = StandIn.state().requests("POST", "/users/101/playdate").size();
        list.getView().findViewById(R.id.fragment_illness_fab).performClick();
        PlaydateActivity create = Robolectric.buildActivity(PlaydateActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // This waits on the same condition as invite(), so the refusal below comes from no
        // playmate being chosen and not from an unloaded picker.
        StandIn.await(() -> create.findViewById(R.id.activity_playdate_invitees).isEnabled());
        create.findViewById(R.id.top_bar_action_accept).performClick();
        assertEquals(create.getString(R.string.playdate_activity_error_no_people_invited), ShadowToast.getTextOfLatestToast());
        invite(create, 2);
        // onDateSet takes a zero-based month, so March (getMonthValue() 3) is passed as 2; with
        // time 00:00, the start lies in the past for the rest of the day.
        LocalDate today = LocalDate.now();
        ((CustomDatePickerButton) create.findViewById(R.id.activity_playdate_date_start)).datePicker
                .onDateSet(null, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        ((CustomTimePickerButton) create.findViewById(R.id.activity_playdate_time_start)).timePicker.onTimeSet(null, 0, 0);
        create.findViewById(R.id.top_bar_action_accept).performClick();
        assertEquals(create.getString(R.string.playdate_activity_error_start_time_in_the_past), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the activity open and adds no POST to the count taken before.
        assertFalse(create.isFinishing());
        assertEquals(posts, StandIn.state().requests("POST", "/users/101/playdate").size());
    }

    /** Picks playmates (by their place in the list) in the invitee dialog, once the playmates are loaded. */
    private static void invite(PlaydateActivity create, int... playmates) throws InterruptedException {
        MultiSelect invitees = create.findViewById(R.id.activity_playdate_invitees);
        // Clicking is held back until the picker is enabled.
        StandIn.await(invitees::isEnabled);
        invitees.findViewById(R.id.multi_select_button).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Each index is clicked once on the dialog's list, in the order given; indexes follow the
        // dialog's own order of playmates.
        for (int i : playmates) ((ShadowAlertDialog) shadowOf(dialog)).clickOnItem(i);
        // The positive button confirms the clicked entries and closes the dialog.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Swipes an invitation the given way and confirms the comment screen it opens with the comment. */
    private static void answer(BNetActivity main, PlaydateFragment list, String description, int direction, String text) throws Exception {
        callback(list).onSwiped(holder(list, description), direction);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
        ((EditText) comment.findViewById(R.id.activity_comment_comment)).setText(text);
        comment.findViewById(R.id.top_bar_action_accept).performClick();
        // Accept must finish the comment screen. Its result code and intent are then handed to
        // main, because Robolectric does not return results between activities on its own.
        assertTrue(comment.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
    }

    /** The swipe callback the list's ItemTouchHelper was built with. */
    private static ItemTouchHelper.Callback callback(PlaydateFragment list) throws Exception {
        // The callback is looked up from the list's RecyclerView, so onSwiped and getMovementFlags
        // can be called without a touch gesture.
        return StandIn.swipeCallback(list.getView().findViewById(R.id.dual_header_history_container));
    }

    private static PlaydateFragment shown(BNetActivity main, String description) throws InterruptedException {
        // The checks run in order: PlaydateFragment type, then a non-null view, then the row.
        // row() calls getView() without a null check, so the view test must come first.
        StandIn.await(() -> main.getCurrentFragment() instanceof PlaydateFragment && main.getCurrentFragment().getView() != null
                && row((PlaydateFragment) main.getCurrentFragment(), description) != null);
        return (PlaydateFragment) main.getCurrentFragment();
    }

    private static RecyclerView.ViewHolder holder(PlaydateFragment list, String description) {
        // The row must exist; a missing description gives null here, and getParent() then throws a
        // NullPointerException.
        View row = row(list, description);
        return ((RecyclerView) row.getParent()).getChildViewHolder(row);
    }

    private static String status(PlaydateFragment list, String description) {
        View row = row(list, description);
        // Returns null for a missing row instead of throwing, so await conditions can compare with
        // equals while the list is still loading; equals(null) is false.
        return row == null ? null : ((TextView) row.findViewById(R.id.history_playdate_status)).getText().toString();
    }

    /** The list row whose description is that text, or null. */
    private static View row(PlaydateFragment list, String description) {
        // Only attached children are searched, so a row that is not laid out is never found.
        RecyclerView history = list.getView().findViewById(R.id.dual_header_history_container);
        for (int i = 0; i < history.getChildCount(); i++) {
            TextView text = history.getChildAt(i).findViewById(R.id.history_playdate_description);
            // Rows without a description view are skipped; contentEquals compares with the
            // CharSequence from getText() directly.
            if (text != null && description.contentEquals(text.getText())) return history.getChildAt(i);
        }
        return null;
    }

    private static JsonObject stored(String description) {
        // Returns the first stored playdate whose Description matches; when none matches, the test
        // fails with an AssertionError.
        for (JsonObject p : StandIn.state().playdates) {
            if (description.equals(p.get("Description").getAsString())) return p;
        }
        throw new AssertionError("not stored: " + description);
    }

    private static List<Integer> ids(Iterable<JsonElement> array, String name) {
        List<Integer> ids = new ArrayList<>();
        // Collects the named int field in array order. For example, Invitees [{Id:201},{Id:202}]
        // with "Id" gives [201, 202]; an element without that field throws.
        for (JsonElement e : array) ids.add(e.getAsJsonObject().get(name).getAsInt());
        return ids;
    }
}
