/*
 * Robolectric tests that drive BNetActivity's feed, its detail and answer screens, picture
 * picking, bulletins and the check-in report by clicking real views and then checking both the
 * screen and what StandIn.state() holds. Each test gets a fresh main activity after
 * StandIn.logIn(), finds rows by their text (scrolling the RecyclerView until the row is laid
 * out), clicks them, and waits with StandIn.await for the UI or the state to catch up. The state
 * is shared across the whole class, since StandIn is started and stopped once, so tests that edit
 * seeded JSON put it back or depend on their own edits. Screens started for a result are built by
 * hand from the recorded intent, and their result is fed back to main with receiveResult.
 */
package dk.velberel.bnet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.AcceptActivityInvitationActivity;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.area.checkin_report.ReportAcceptFragment;
import dk.velberel.bnet.area.checkin_report.ReportAcceptedFragment;
import dk.velberel.bnet.area.checkin_report.ReportFragment;
import dk.velberel.bnet.area.checkin_report.ReportIntroFragment;
import dk.velberel.bnet.fragments.BulletinFragment;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.fragments.settings.PicturePreferenceFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feed jobs from the main screen's feed and drawer (FeedScreenTest has the first page and item types). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeedJobsTest {
    @BeforeClass
    public static void up() {
        // Runs once for the class, so every test below sees the same StandIn state, including
        // edits made by earlier tests.
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        // Drops calls still pending from one test so they are not answered while the next test
        // runs.
        StandIn.cancelPendingCalls();
    }

    /**
     * The current main screen; tests that rebuild it reassign this field, and row, shown,
     * shownFragment and openReportIntro always read whichever activity it holds now.
     */
    private BNetActivity main;

    @Before
    public void openMain() throws Exception {
        // Also called directly by summaryCameraSetsFirstChildsPicture to rebuild the main screen
        // after it has edited the seeded child.
        StandIn.logIn();
        main = Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    // Scrolling past the first page loads the next one (skip=10) with the oldest item; an item of a type
    // the app does not show there is passed over.
    @Test
    public void scrollingLoadsNextPage() throws Exception {
        // Appends an item dated 30 days back, in the yyyy-MM-ddT08:00:00 form built from today's
        // date; its type is one the feed does not show, so it must be skipped rather than break
        // the page.
        StandIn.state().feed.add(com.google.gson.JsonParser.parseString("{\"Type\": \"PlaydateInvitation\", \"RecipientUserIds\": [101], \"PublishDate\": \""
                + java.time.LocalDate.now().minusDays(30) + "T08:00:00\"}").getAsJsonObject());
        // row() keeps scrolling until this text is laid out, which pulls the second page in; the
        // assertion then checks that page was asked for with skip=10&take=10.
        row("Welcome to the new season");
        // anyMatch, because the log also holds the first page's request and any repeats.
        assertTrue(StandIn.state().requests("GET", "/users/5/feed").stream().anyMatch(x -> x.query.equals("skip=10&take=10")));
    }

    // Tapping a news row opens DetailsFragment with the whole text; an item sent without its attachment
    // list opens too.
    @Test
    public void tapOpensDetails() throws Exception {
        row("Summer party on Friday").performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof DetailsFragment);
        // find matches at a word boundary, so this long prefix of the body proves the whole text
        // is shown and not a cut-off summary.
        StandIn.await(() -> find(main.findViewById(R.id.fragmentHolder), "Join us for the summer party in the garden on Friday from 15:00. We light") != null);

        // Removes the Attachments list from the conference item in the shared state and keeps it
        // so it can be put back once the detail screen has opened.
        com.google.gson.JsonElement attachments = conference601().remove("Attachments");
        // A new activity, so the feed rows are built from the edited item.
        main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        row("Parent conferences in the Bumblebees").performClick();
        // Also waits for the fragment's view, because the fragment can be current before its view
        // exists.
        StandIn.await(() -> main.getCurrentFragment() instanceof DetailsFragment && main.getCurrentFragment().getView() != null);
        // Puts the attachment list back so later tests see the conference item as seeded.
        conference601().add("Attachments", attachments);
    }

    // An activity's details list its file attachment; picking it downloads it from the attachments host.
    @Test
    public void detailsDownloadAttachment() throws Exception {
        row("Trip to the forest").performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof DetailsFragment && main.getCurrentFragment().getView() != null);
        // The second attachment button opens a dialog listing the item's files by name.
        main.getCurrentFragment().getView().findViewById(R.id.feed_shared_content_second_attachment).performClick();
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Packing list", files.getAdapter().getItem(0));
        // A null view is enough here: the dialog's item listener is driven by position 0, the
        // "Packing list" entry.
        files.performItemClick(null, 0, 0);
        // Waits for a 200 answer on that attachment's path, not just a request, so a failed
        // download does not pass.
        StandIn.await(() -> StandIn.state().requests("GET", "/attachment/9501").stream().anyMatch(x -> x.status == 200));
    }

    // The activity's participate button opens the answer screen; Emil's answer is stored and shows in the row.
    @Test
    public void answersActivityInvitation() throws Exception {
        row("Trip to the forest").findViewById(R.id.feed_row_activity_participate).performClick();
        // Takes the intent the row fired, which is reused to build the answer screen and later to
        // hand its result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AcceptActivityInvitationActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the same intent so the answer screen gets the extras the row put on it.
        Activity answer = Robolectric.buildActivity(AcceptActivityInvitationActivity.class, started.intent).setup().get();
        // find returns a TextView; CheckBox is one, so the matched view is the child's checkbox
        // itself.
        CheckBox emil = (CheckBox) find(answer.findViewById(R.id.activity_accept_activity_invitation_container), "Emil");
        emil.setChecked(true);
        answer.findViewById(R.id.top_bar_action_accept).performClick();
        // The answer screen finishes only once its save has gone through, so this is the signal to
        // read the stored reply.
        StandIn.await(answer::isFinishing);

        JsonObject reply;
        // Reads the nested reply and spot count while holding the state object's lock, as the
        // other tests here do whenever they read or change nested feed JSON.
        synchronized (StandIn.state()) {
            reply = activity501().getAsJsonArray("Replies").get(0).getAsJsonObject();
            assertEquals(19, activity501().get("ParticipantSpotsLeft").getAsInt());
        }
        assertEquals(101, reply.get("UserId").getAsInt());
        assertTrue(reply.get("Attending").getAsBoolean());

        // Hands the answer screen's result back to main, as Android would on return, so main can
        // refresh the activity row.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        // shown is enough here, as the row is already laid out from the earlier click.
        StandIn.await(() -> ((TextView) shown("Trip to the forest").findViewById(R.id.feed_row_activity_reply_text)).getText().toString().equals("Emil"));
    }

    // The conference row's book button opens ConferenceActivity with the free slots; the picked slot is taken.
    @Test
    public void booksConferenceTimeslot() throws Exception {
        row("Parent conferences in the Bumblebees").findViewById(R.id.feed_row_conference_book).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity booking = Robolectric.buildActivity(ConferenceActivity.class, started.intent).setup().get();
        Spinner slots = booking.findViewById(R.id.child_time_chooser_view_spinner);
        // The assertions below read Timeslots index 2, so with this seed the last spinner entry is
        // the third timeslot.
        slots.setSelection(slots.getCount() - 1); // the last free slot
        booking.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(booking::isFinishing);

        synchronized (StandIn.state()) {
            // The picked slot is checked in the shared state: marked Occupied and tied to child
            // 101.
            JsonObject third = conference601().getAsJsonArray("Timeslots").get(2).getAsJsonObject();
            assertTrue(third.get("Occupied").getAsBoolean());
            assertEquals(101, third.get("ChildId").getAsInt());
        }
        // Feeding the booking result back lets the row show the booked child, checked by its
        // "Emil: " prefix.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(booking).getResultIntent());
        StandIn.await(() -> ((TextView) shown("Parent conferences in the Bumblebees").findViewById(R.id.feed_row_conference_booked))
                .getText().toString().startsWith("Emil: "));
    }

    // Error path: a slot someone else took after the list was read gives the app's "occupied" message.
    @Test
    public void takenSlotIsRefused() throws Exception {
        row("Parent conferences in the Bumblebees").findViewById(R.id.feed_row_conference_book).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity booking = Robolectric.buildActivity(ConferenceActivity.class, intent).setup().get();
        ((Spinner) booking.findViewById(R.id.child_time_chooser_view_spinner)).setSelection(1);
        // Done after the booking screen has loaded its list, so the screen still offers the slot
        // while the state says it is taken.
        synchronized (StandIn.state()) {
            JsonObject first = conference601().getAsJsonArray("Timeslots").get(0).getAsJsonObject();
            first.addProperty("Occupied", true);
            first.addProperty("ChildId", 999);
        }
        booking.findViewById(R.id.top_bar_action_accept).performClick();
        // The refusal shows as a toast whose text must equal the app's occupied-slot string.
        StandIn.await(() -> booking.getString(R.string.invitation_activity_booking_occupied).equals(ShadowToast.getTextOfLatestToast()));
        // The booking screen stays open on refusal, unlike the success path where it finishes.
        assertFalse(booking.isFinishing());
    }

    // The feed header's camera button picks an image; the upload is stored and the child's picture points at it.
    @Test
    public void setsChildPictureFromFeedCamera() throws Exception {
        // A one-element array so the await lambda can store the view it found.
        View[] camera = {null};
        // clickable only returns a visible view that already has a click listener, so this waits
        // until the header row is bound.
        StandIn.await(() -> (camera[0] = clickable(main.findViewById(R.id.my_recycler_view), R.id.feed_meta_make_profile_image)) != null);
        camera[0].performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The camera button asks for content through a picker intent; the test answers it with a
        // file of its own.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Cleared so whatever key appears next can only come from this upload.
        StandIn.state().profilePictures.clear();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage());

        StandIn.await(() -> !StandIn.state().profilePictures.isEmpty());
        // Takes the child id the upload was stored under, whichever child the header belongs to.
        int childId = StandIn.state().profilePictures.keySet().iterator().next();
        assertTrue(StandIn.state().profilePictures.get(childId).length > 0);
        StandIn.await(() -> ("https://api.example/users/" + childId + "/profilepicture").equals(Profile.getInstance().getChildById(childId).profileImageUrl));
    }

    // On the feed's summary page the first child's camera icon, not only the last's, sets that child's picture.
    @Test
    public void summaryCameraSetsFirstChildsPicture() throws Exception {
        // Setting the URL to null brings back the camera icon, which the summary page shows only
        // for a child without a picture; openMain then rebuilds main on this state.
        StandIn.state().child(101).ProfileImageUrl = null; // Emil without a picture, as seeded (other tests give him one)
        openMain();
        View[] camera = {null};
        // summaryCamera only matches a picture container with exactly two children and takes the
        // first one's camera.
        StandIn.await(() -> (camera[0] = summaryCamera(main.findViewById(R.id.my_recycler_view))) != null);
        camera[0].performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertTrue("no image picked", pick != null);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage());
        StandIn.await(() -> "https://api.example/users/101/profilepicture".equals(Profile.getInstance().getChildById(101).profileImageUrl));
    }

    // Settings › picture: the screen lists the family and, from the stand-in, the pickup persons; Emil's picked image is uploaded.
    @Test
    public void setsChildPictureFromSettings() throws Exception {
        // Granted before the screen opens so picking an image is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // PreferenceActivity's EXTRA_SHOW_FRAGMENT opens the settings straight on the picture
        // page.
        Intent open = new Intent(main, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PicturePreferenceFragment.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ListView[] list = {null};
        // Waiting for a pickup person's entry means the list is filled from StandIn, not only from
        // the local profile.
        StandIn.await(() -> (list[0] = preferences(settings.getWindow().getDecorView(), "Karen Lund")) != null);
        // The list is clicked at Emil's position; a null view is accepted by performItemClick.
        list[0].performItemClick(null, position(list[0], "Emil"), 0);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The picture screen uses the child's id as request code, so Emil's pick comes back with
        // 101.
        assertEquals(101, pick.requestCode);
        StandIn.state().profilePictures.clear();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage());
        StandIn.await(() -> StandIn.state().profilePictures.containsKey(101));
    }

    // The drawer's bulletin item offers both children; picking Emil lists his bulletins only.
    @Test
    public void bulletinForPickedChild() throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer handler directly, as a tap on the bulletin item would.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_bulletin));
        StandIn.await(() -> find(main.findViewById(R.id.fragmentHolder), "Ida") != null);
        View emil = find(main.findViewById(R.id.fragmentHolder), "Emil");
        while (!emil.hasOnClickListeners()) emil = (View) emil.getParent();
        emil.performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof BulletinFragment
                && find(main.findViewById(R.id.fragmentHolder), "Head lice in the house") != null);
        List<String> texts = new ArrayList<>();
        // Gathers every visible text on the bulletin screen; the messages print them all when an
        // assertion fails.
        collect(main.findViewById(R.id.fragmentHolder), texts);
        assertTrue(texts.toString(), texts.contains("Bumblebees: rubber boots"));
        // A bulletin of the other group must not show, proving the list is filtered to Emil.
        assertFalse(texts.toString(), texts.contains("Ladybirds: spare clothes"));
    }

    // Checking Emil out is refused with an unsigned report; intro, the PDF, the signature pad, then the
    // signature goes to the stand-in, which keeps it against the report, and the receipt shows.
    @Test
    public void signsCheckInReport() throws Exception {
        openReportIntro();
        // Accept on the intro moves to the accept screen, which fetches the report PDF by its id
        // and type.
        shownFragment().getView().findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(() -> shownFragment() instanceof ReportAcceptFragment
                && StandIn.state().requests("GET", "/Media/GetFileByIdAndType/rep-301/Report").stream().anyMatch(x -> x.status == 200));
        shownFragment().getView().findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(() -> shownFragment() instanceof ReportFragment);

        View report = shownFragment().getView();
        SignaturePad pad = report.findViewById(R.id.fragment_child_report_sign_pad);
        // With an empty pad this must send nothing; the count of exactly one save request below
        // depends on it.
        report.findViewById(R.id.top_bar_action_accept).performClick(); // nothing signed: nothing sent
        long t = SystemClock.uptimeMillis();
        // One stroke as action, x, y: down at (20, 20), two moves, and up at (140, 90).
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 20}, {MotionEvent.ACTION_MOVE, 80, 50}, {MotionEvent.ACTION_MOVE, 140, 90}, {MotionEvent.ACTION_UP, 140, 90}};
        // Event i is timed t + 30·i ms, so the up event comes at t + 90 after a down at t;
        // metaState is 0.
        for (int i = 0; i < stroke.length; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, stroke[i][0], stroke[i][1], stroke[i][2], 0));
        assertFalse(pad.isEmpty());
        report.findViewById(R.id.top_bar_action_accept).performClick();
        StandIn.await(() -> shownFragment() instanceof ReportAcceptedFragment);

        // Exactly one save, proving the earlier unsigned accept sent none.
        assertEquals(1, StandIn.state().requests("POST", "/nemtjekind/savesignature").size());
        synchronized (StandIn.state()) {
            // The first stored report is the one signed here; Signed must be true and the
            // Signature text not empty.
            JsonObject signed = StandIn.state().checkinReports.get(0);
            assertTrue(signed.get("Signed").getAsBoolean());
            assertFalse(signed.get("Signature").getAsString().isEmpty());
        }
    }

    // The report's intro, PDF and signature screens each survive the main screen being recreated (a rotation).
    @Test
    public void checkInReportScreensSurviveRecreate() throws Exception {
        // One controller for all three rounds, so each recreate carries on from the previous
        // round's activity.
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        for (Class<?> screen : List.of(ReportIntroFragment.class, ReportAcceptFragment.class, ReportFragment.class)) {
            // Read again each round because recreate replaces the activity the controller holds.
            main = controller.get();
            openReportIntro();
            // Clicks accept until the wanted screen shows: no clicks for the intro, one for the
            // PDF screen, two for the signature screen.
            while (!screen.isInstance(shownFragment())) {
                Fragment shown = shownFragment();
                shown.getView().findViewById(R.id.top_bar_action_accept).performClick();
                // Waits for a different fragment with its view built before clicking again.
                StandIn.await(() -> shownFragment() != shown && shownFragment().getView() != null);
            }
            // Recreates main while the chosen screen shows; the next round opens the report again
            // on the new activity.
            controller.recreate();
        }
    }

    /** Emil checked in at his institution: his check-out row in the feed, tapped, opens the unsigned report's intro. */
    private void openReportIntro() throws InterruptedException {
        Child emil = Profile.getInstance().getChildById(101);
        // Waits until the child's status has loaded before the check-in row is built from it.
        StandIn.await(() -> emil.getStatus() != null);
        // Marks child 101 as inside its geofence, as the check-out row is meant for a child
        // checked in on site.
        ApplicationContext.addChildGeofencingStatus(101, true);
        main.insertCheckInItem(emil);
        // The row text is the app's format string with the child's name, so it follows the
        // resource.
        row(main.getString(R.string.feed_checkin_check_out_child, "Emil")).performClick();
        StandIn.await(() -> shownFragment() instanceof ReportIntroFragment);
    }

    private Fragment shownFragment() {
        // Asks the fragment manager for the fragment in fragmentHolder, unlike getCurrentFragment
        // on the activity.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /** The feed row (a direct child of the feed's list) holding a text, scrolling through the list until it is laid out. */
    private View row(String title) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        // A counter the lambda can change: each poll that misses scrolls one position further.
        int[] next = {0};
        StandIn.await(() -> {
            boolean found = find(list, title) != null;
            // Wraps round the adapter's count, with Math.max keeping the modulus at least 1 on an
            // empty list; with 12 items it scrolls 0, 1 … 11, then 0 again.
            if (!found) list.scrollToPosition(next[0]++ % Math.max(1, list.getAdapter().getItemCount()));
            return found;
        });
        return shown(title);
    }

    private View shown(String title) {
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        // Climbs from the matching TextView to the row that is a direct child of the list, so
        // row-level ids can be found from it.
        View row = find(list, title);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    private Intent pickedImage() throws Exception {
        // Written to the app's cache folder; each call overwrites the same file.
        File image = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A blank 40×40 PNG is enough for a non-empty upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returned as a picker result whose data is the file's Uri.
        return new Intent().setData(Uri.fromFile(image));
    }

    /** The list (of the settings screen's lists) that holds a preference with that title. */
    private static ListView preferences(View view, String title) {
        // Checks for an adapter first so a ListView not yet filled is skipped instead of failing
        // in position().
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && position((ListView) view, title) >= 0) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView hit = preferences(((ViewGroup) view).getChildAt(i), title);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first Preference titled exactly so, or -1; String.valueOf turns a
     * null title into "null", so it never matches a real name.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) return i;
        }
        return -1;
    }

    private static View clickable(View view, int id) {
        // An invisible view stops the search in its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = clickable(((ViewGroup) view).getChildAt(i), id);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The shown camera icon of the first child on the summary page (the page with both children's pictures). */
    private static View summaryCamera(View view) {
        // Only the container holding exactly two pictures, the summary page, is used; its first
        // child is the first child's picture.
        if (view.getId() == R.id.feed_meta_image_container && ((ViewGroup) view).getChildCount() == 2) {
            View camera = ((ViewGroup) view).getChildAt(0).findViewById(R.id.feed_meta_make_profile_image);
            // A hidden camera gives null at once rather than searching on, so await retries on a
            // later poll.
            return camera.getVisibility() == View.VISIBLE ? camera : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = summaryCamera(((ViewGroup) view).getChildAt(i));
            if (hit != null) return hit;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // A space is added to both sides, so the text must start with the whole words asked for:
        // "Trip to the forest" matches "Trip to the forest (2)" but not "Trip to the forester".
        if (view instanceof TextView && (((TextView) view).getText().toString() + " ").startsWith(text + " ")) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // Skips invisible subtrees, so only what the user would see is collected, in depth-first
        // order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static JsonObject activity501() {
        // The activity item is found by ActivityId, the conference item below by Id.
        return feedItem("ActivityId", 501);
    }

    private static JsonObject conference601() {
        return feedItem("Id", 601);
    }

    private static JsonObject feedItem(String key, int id) {
        // Scans StandIn's feed in order and returns the first item with that key and number; items
        // without the key are skipped.
        for (JsonObject item : StandIn.state().feed) {
            if (item.has(key) && item.get(key).getAsInt() == id) return item;
        }
        // Fails the test with the key and id when no feed item carries them.
        throw new AssertionError("no feed item " + key + "=" + id);
    }
}
