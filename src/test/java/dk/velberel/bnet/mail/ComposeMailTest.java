/*
 * Drives the mail composer through the main screen and checks each result in StandIn's stored
 * mails, not only in the UI. Each test logs in and builds a fresh BNetActivity. It opens the
 * composer from the header quick action or from an opened mail, fills receiver, subject and body,
 * and presses send. It then polls with StandIn.await until the mail turns up under the right user
 * id. The sender's copy is stored under user 5 in folder 1, and the recipient's copy under 202 or
 * 201 in folder 2, as the assertions trace. The lookup helpers read StandIn.state() only inside
 * its lock and return deep copies, so assertions never see the list change under them.
 */
package dk.velberel.bnet.mail;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.fragments.mail.PostComposerFragment;
import dk.velberel.bnet.fragments.mail.PostMessageDetailsFragment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A RecyclerView lays out only the rows that fit, so a 2000dp-tall screen lets many more rows
 * exist at once for lookups by their shown text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ComposeMailTest {
    @BeforeClass
    public static void up() {
        // Started once for the whole class, so the stored mails carry over from one test to the
        // next.
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        // Cancels calls a test left queued, so late answers cannot reach the next test's screen.
        StandIn.cancelPendingCalls();
    }

    // The compose-mail quick action opens the composer; a recipient from the address book,
    // subject and text are sent, and the mail stands in the parent's sent folder and the staff
    // member's inbox.
    @Test
    public void sendsNewMailToAddressBookContact() throws Exception {
        BNetActivity main = mainScreen();
        PostComposerFragment composer = composer(main);
        // The receiver is given as the contact's display name, and the assertions below show it
        // resolved to that contact's e-mail address.
        fill(composer, "Anna Berg", "Pickup on Friday", "Grandma picks Ida up on Friday.");
        composer.getView().findViewById(R.id.fragment_post_composer_send).performClick();
        // The composer leaving the screen marks the send as answered, and the stored mails are
        // read only after that.
        StandIn.await(() -> !(main.getCurrentFragment() instanceof PostComposerFragment));

        // Two rows are expected for one send: the sender's copy under user 5 and the delivered
        // copy under user 202.
        JsonObject sent = newest("Pickup on Friday", 5);
        JsonObject received = newest("Pickup on Friday", 202);
        // Folder 1 is the sender's copy and folder 2 the recipient's. The address was filled in
        // from the address book, not typed.
        assertEquals(1, sent.get("MailFolder").getAsInt());
        assertEquals("anna.berg@sunflower.example", sent.get("ToEmail").getAsString());
        assertEquals(2, received.get("MailFolder").getAsInt());
        assertEquals("Grandma picks Ida up on Friday.", received.get("Body").getAsString());
        assertEquals("mette.lund@example.org", received.get("FromEmail").getAsString());
    }

    // A file picked with the attachment button goes out with the mail; the stand-in keeps it with the stored mail.
    @Test
    public void sendsPickedAttachment() throws Exception {
        BNetActivity main = mainScreen();
        PostComposerFragment composer = composer(main);
        // The file must exist on external storage before the pick returns it by name.
        Files.write(new File(Environment.getExternalStorageDirectory(), "allergy-note.pdf").toPath(), "Ida is allergic to nuts.".getBytes(UTF_8));
        composer.getView().findViewById(R.id.fragment_post_composer_attachment).performClick();
        StandIn.pickFile("allergy-note.pdf");
        // The composer shows the picked file's name as a toast, which confirms the pick arrived
        // before the fields are filled.
        assertEquals("allergy-note.pdf", ShadowToast.getTextOfLatestToast());
        fill(composer, "Anna Berg", "Allergy note", "The note from the doctor is attached.");
        composer.getView().findViewById(R.id.fragment_post_composer_send).performClick();
        // Here the wait is on the recipient's stored mail itself, not on the composer closing.
        StandIn.await(() -> newest("Allergy note", 202) != null);
        JsonObject received = newest("Allergy note", 202);
        assertEquals(1, received.get("AttachmentCount").getAsInt());
        JsonObject attachment = received.getAsJsonArray("Attachments").get(0).getAsJsonObject();
        assertEquals("allergy-note.pdf", attachment.get("FileName").getAsString());
        // The stored Data is Base64 text. The MIME decoder also accepts line breaks inside it, and
        // the decoded bytes must equal the text written to the file above.
        assertEquals("Ida is allergic to nuts.", new String(Base64.getMimeDecoder().decode(attachment.get("Data").getAsString()), UTF_8));
    }

    // Reply (to the sender, by mail id) and forward (the original text to a chosen contact)
    // from an opened mail.
    @Test
    public void repliesAndForwardsOpenedMail() throws Exception {
        BNetActivity main = mainScreen();
        openParentMeeting(main);
        main.getCurrentFragment().getView().findViewById(R.id.post_item_details_reply_icon).performClick();
        PostComposerFragment reply = awaitComposer(main);
        // Reply fills the receiver with the sender's display name. The subject gains the "Re: "
        // prefix that the lookups below search for.
        assertEquals("Sunflower Daycare", ((EditText) reply.getView().findViewById(R.id.fragment_post_composer_receiver)).getText().toString());
        ((EditText) reply.getView().findViewById(R.id.fragment_post_composer_body)).setText("We will be there.");
        reply.getView().findViewById(R.id.fragment_post_composer_send).performClick();
        // Both conditions are needed: the reply must be stored under user 201, and the composer
        // must have closed so the next openParentMeeting starts from a settled screen.
        StandIn.await(() -> newest("Re: Parent meeting in the autumn", 201) != null && !(main.getCurrentFragment() instanceof PostComposerFragment));
        assertEquals("We will be there.", newest("Re: Parent meeting in the autumn", 201).get("Body").getAsString());
        // As with a new mail, the sender's copy lands in folder 1 under user 5.
        assertEquals(1, newest("Re: Parent meeting in the autumn", 5).get("MailFolder").getAsInt());

        openParentMeeting(main);
        main.getCurrentFragment().getView().findViewById(R.id.post_item_details_more_icon).performClick();
        // Forward sits in the popup menu behind the more icon, not on its own button.
        StandIn.clickPopupItem(R.id.post_menu_forward);
        PostComposerFragment forward = awaitComposer(main);
        ((EditText) forward.getView().findViewById(R.id.fragment_post_composer_receiver)).setText("Anna Berg");
        forward.getView().findViewById(R.id.fragment_post_composer_send).performClick();
        StandIn.await(() -> newest("Fw: Parent meeting in the autumn", 202) != null);
        // Only a phrase of the original is checked, since the forwarded body may hold more than
        // the original text.
        assertTrue(newest("Fw: Parent meeting in the autumn", 202).get("Body").getAsString().contains("autumn parent meeting"));
    }

    // Rules: an unknown recipient and an empty field each show the app's own message and send nothing.
    @Test
    public void composerChecksSendNothing() throws Exception {
        BNetActivity main = mainScreen();
        PostComposerFragment composer = composer(main);
        // Both counts are taken before the cases, so the end can show that neither the store nor
        // the POST log grew.
        int mails = mailCount();
        int posts = StandIn.state().requests("POST", "/mails").size();
        // Each row holds receiver, subject, body and the toast text expected for that case. The
        // first has an unknown receiver, and the other two leave the subject or the body empty.
        String[][] cases = {{"Santa Claus", "Hello", "Text", RuntimeEnvironment.getApplication().getString(R.string.nempost_composer_unknown_recipient)},
                {"Anna Berg", "", "Text", RuntimeEnvironment.getApplication().getString(R.string.nempost_composer_all_fields_need_to_be_filled)},
                {"Anna Berg", "Hello", "", RuntimeEnvironment.getApplication().getString(R.string.nempost_composer_all_fields_need_to_be_filled)}};
        for (String[] c : cases) {
            fill(composer, c[0], c[1], c[2]);
            composer.getView().findViewById(R.id.fragment_post_composer_send).performClick();
            StandIn.await(() -> true);
            // Each case must leave its own message as the latest toast and keep the composer on
            // screen. The next fill overwrites all three fields, so no case carries over into the
            // next.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(main.getCurrentFragment() instanceof PostComposerFragment);
        }
        assertEquals(mails, mailCount());
        assertEquals(posts, StandIn.state().requests("POST", "/mails").size());
    }

    private static BNetActivity mainScreen() throws InterruptedException {
        StandIn.logIn();
        // setup() takes the activity through create, start and resume before it is handed back.
        return Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    private static PostComposerFragment composer(BNetActivity main) throws InterruptedException {
        // Calls the activity's click handler with the header button directly instead of performing
        // a click on the view.
        main.onClick(main.findViewById(R.id.bnet_header_fab_composemail));
        return awaitComposer(main);
    }

    /** The composer once the address book has come (the contact spinner gone). */
    private static PostComposerFragment awaitComposer(BNetActivity main) throws InterruptedException {
        // getView is checked for null first, since the fragment can already be current before its
        // view exists.
        StandIn.await(() -> main.getCurrentFragment() instanceof PostComposerFragment && main.getCurrentFragment().getView() != null
                && main.getCurrentFragment().getView().findViewById(R.id.fragment_post_composer_contacts_spinner).getVisibility() == View.GONE);
        return (PostComposerFragment) main.getCurrentFragment();
    }

    /**
     * setText on all three fields replaces what was there before, which lets one composer be
     * refilled case after case.
     */
    private static void fill(PostComposerFragment composer, String to, String subject, String body) {
        ((EditText) composer.getView().findViewById(R.id.fragment_post_composer_receiver)).setText(to);
        ((EditText) composer.getView().findViewById(R.id.fragment_post_composer_subject)).setText(subject);
        ((EditText) composer.getView().findViewById(R.id.fragment_post_composer_body)).setText(body);
    }

    private static void openParentMeeting(BNetActivity main) throws InterruptedException {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selecting the item through the activity's listener opens the inbox without opening the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_inbox));
        StandIn.await(() -> main.getCurrentFragment() instanceof PostBoxFragment && main.getCurrentFragment().getView() != null
                && StandIn.texts(main.getCurrentFragment().getView()).contains("Parent meeting in the autumn"));
        // The list has to show the subject first, since the row is found by its text.
        StandIn.clickRow(main.getCurrentFragment().getView(), "Parent meeting in the autumn");
        // The details screen counts as open only once its view is visible, not merely attached.
        StandIn.await(() -> main.getCurrentFragment() instanceof PostMessageDetailsFragment
                && main.getCurrentFragment().getView() != null && main.getCurrentFragment().getView().getVisibility() == View.VISIBLE);
    }

    /** The newest stored mail with that subject in the user's mailbox, or null. */
    private static JsonObject newest(String subject, int userId) {
        // Matches are collected in store order, so the last one is the most recently added mail
        // with that subject. Copies are made inside the lock and read after it.
        List<JsonObject> found = new ArrayList<>();
        synchronized (StandIn.state()) {
            for (JsonObject m : StandIn.state().mails) {
                if (m.get("UserId").getAsInt() == userId && subject.equals(m.get("Subject").getAsString())) found.add(m.deepCopy());
            }
        }
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static int mailCount() {
        synchronized (StandIn.state()) {
            // Counts every user's mails, so any stored mail, wherever it went, would change the
            // result.
            return StandIn.state().mails.size();
        }
    }
}
