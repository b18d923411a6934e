/*
 * Drives the main activity under Robolectric through the contact book against the StandIn backend
 * and checks both the screens and the backend's recorded state. openChat logs in, opens the
 * contact book from the drawer and taps a child, then waits until the chat fragment shows a given
 * message; TranslationTest reuses it. chat and lastPost read the backend's chat JSON, and
 * sendWithAttachment types and sends a message, then waits for the stored attachment. countImages
 * walks the view tree. Pending calls are cancelled after every test so none is left over when the
 * next one starts.
 */
package dk.velberel.bnet.contactbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import backend.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageView;
import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;
import dk.velberel.bnet.fragments.ContactFragment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactBookChatTest {
    /**
     * Started once for the whole class, so every test here talks to the same StandIn instance.
     */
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

    /** The drawer's contact book, then the chat of the child named: the main screen as it then stands. */
    static BNetActivity openChat(String child, String shownMessage) throws InterruptedException {
        // Logs in before the activity is built, so setup() starts from a logged-in user.
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact_book));
        // The wait always looks for the same child name, whichever child is tapped next; it only
        // shows that the child list has loaded.
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Ida Lund"));
        StandIn.clickText(main.findViewById(R.id.fragmentHolder), child);
        // Waits for both the fragment switch and the given message, since the fragment can be
        // current before its messages are on screen.
        StandIn.await(() -> main.getCurrentFragment() instanceof ContactBookMessagesFragment
                && StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains(shownMessage));
        return main;
    }

    /**
     * Linear search of the backend's contactBookChats by ChatId; an unknown id fails the test with
     * an AssertionError carrying the id instead of returning null.
     */
    private static JsonObject chat(String id) {
        for (JsonObject chat : StandIn.state().contactBookChats) if (chat.get("ChatId").getAsString().equals(id)) return chat;
        throw new AssertionError(id);
    }

    /**
     * Takes the last element of the chat's Posts array as the newest post; an empty array would
     * make get(-1) throw.
     */
    private static JsonObject lastPost(String chatId) {
        JsonArray posts = chat(chatId).getAsJsonArray("Posts");
        return posts.get(posts.size() - 1).getAsJsonObject();
    }

    // Drawer contact book -> children with their latest message -> a chat with its text and file
    // messages (read on opening); an empty message cannot be sent; a text goes to the stand-in and shows.
    @Test
    public void chatShowsMessagesAndSendsText() throws Exception {
        // The message to wait on belongs to this chat, so the call returns only once the chat's
        // messages are shown.
        BNetActivity main = openChat("Emil Lund", "Husk regntøj og skiftetøj");
        assertTrue(StandIn.texts(main.findViewById(R.id.fragmentHolder)).containsAll(java.util.List.of(
                "Emil Lund", "Emil has a cold, please keep an eye on him.", "packing-list.docx")));
        // Opening the chat must mark it read, so the backend's UnreadCount for chat-101 is 0.
        assertEquals(0, chat("chat-101").get("UnreadCount").getAsInt());

        // With the text field empty the send icon is disabled, and setting text enables it; these
        // two checks cover the empty-message rule.
        assertFalse(main.findViewById(R.id.ic_contactbook_message_send).isEnabled());
        ((EditText) main.findViewById(R.id.contactbook_edittext)).setText("Pick-up at four today");
        assertTrue(main.findViewById(R.id.ic_contactbook_message_send).isEnabled());
        main.findViewById(R.id.ic_contactbook_message_send).performClick();
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Pick-up at four today"));
        // The backend's stored post, not the screen, confirms what was sent: the text, sender id
        // 5, and that the sender is not an employee.
        JsonObject sent = lastPost("chat-101");
        assertEquals("Pick-up at four today", sent.get("Message").getAsString());
        assertEquals(5, sent.get("PublishedById").getAsInt());
        assertFalse(sent.get("PublisherIsEmployee").getAsBoolean());
    }

    // An image picked for a message is posted after the text (PUT to the new comment) and shows in the chat.
    @Test
    public void messageWithImageUploadsAttachment() throws Exception {
        BNetActivity main = openChat("Ida Lund", "Ida sov godt i dag");
        // Writes a real PNG into the app cache so the picked Uri points at an existing file; its
        // bytes are the Base64-decoded content of a file already held by the backend.
        File picked = new File(main.getCacheDir(), "swing.png");
        byte[] png = Base64.getDecoder().decode(StandIn.state().contactBookFiles.get("chat-101-2-a1").getAsString());
        Files.write(picked.toPath(), png);
        // Hands the picker result straight to the current fragment's onActivityResult, with
        // request code 0 and RESULT_OK, skipping any system picker.
        main.getCurrentFragment().onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // One child in the upload container means the image is staged as one pending attachment,
        // and staging alone enables send.
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.contactbook_file_upload_container)).getChildCount());
        assertTrue(main.findViewById(R.id.ic_contactbook_message_send).isEnabled());

        // Here the wait looks for the message text, while the paperclip test waits for the file
        // name.
        JsonObject attachment = sendWithAttachment(main, "On the swing", "On the swing");
        assertEquals("swing.png", attachment.get("FileName").getAsString());
        State state = StandIn.state();
        // The stored file, keyed by the attachment Id, must decode to exactly the bytes written,
        // so the upload carried the file unchanged.
        assertArrayEquals(png, Base64.getDecoder().decode(state.contactBookFiles.get(attachment.get("Id").getAsString()).getAsString()));
        // Waits for a successful GET of the new image by its id before the image views are
        // counted.
        StandIn.await(() -> state.requests("GET", "/contactbook/image/" + attachment.get("Id").getAsString()).stream().anyMatch(x -> x.status == 200));
        // The fragment must then hold two ContactBookImageView instances, the new attachment among
        // them.
        assertEquals(2, countImages(main.findViewById(R.id.fragmentHolder)));
    }

    // A file picked with the paperclip goes with the next message and shows in the chat.
    @Test
    public void paperclipFileIsSentWithMessage() throws Exception {
        BNetActivity main = openChat("Ida Lund", "Ida sov godt i dag");
        // Writes the file to external storage under the name that StandIn.pickFile selects below.
        Files.write(new File(Environment.getExternalStorageDirectory(), "menu.pdf").toPath(), "Week 12 menu".getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.ic_contactbook_message_file_upload).performClick();
        // StandIn.pickFile answers the picker that the paperclip click opened, choosing menu.pdf.
        StandIn.pickFile("menu.pdf");
        JsonObject attachment = sendWithAttachment(main, "This week's menu", "menu.pdf");
        assertEquals("menu.pdf", attachment.get("FileName").getAsString());
        // Decodes the stored Base64 as UTF-8 and compares it with the written text, proving the
        // file's content arrived.
        assertEquals("Week 12 menu", new String(Base64.getDecoder().decode(StandIn.state().contactBookFiles.get(attachment.get("Id").getAsString()).getAsString()), StandardCharsets.UTF_8));
    }

    // A file message downloads its own attachment, under its name, from the address it carries, and opens it.
    @Test
    public void fileMessageDownloadsItsAttachment() throws Exception {
        BNetActivity main = openChat("Emil Lund", "packing-list.docx");
        // Tapping the file name opens a dialog, and its positive button starts the download.
        StandIn.clickText(main.findViewById(R.id.fragmentHolder), "packing-list.docx");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs asynchronously, so the test waits until the activity has started
        // something before reading it.
        StandIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent carries the viewing intent in EXTRA_INTENT, and that intent's data
        // ends in the attachment's file name.
        Intent viewed = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("packing-list.docx", viewed.getData().getLastPathSegment());
        // The first recorded GET for this attachment id must have returned 200.
        assertEquals(200, StandIn.state().requests("GET", "/contactbook/file/chat-101-3-a1").get(0).status);
    }

    // The drawer's contacts, through the child picker, list the institution's children whose parents share
    // details with parents (Noah's parent shares none); a shared phone number dials.
    @Test
    public void institutionContactsShowSharedAndDial() throws Exception {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The contacts entry must be visible in the drawer for this user before it is used.
        assertTrue(nav.getMenu().findItem(R.id.nav_contacts).isVisible());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contacts));
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Ida"));
        // Tapping the child in the picker leads to ContactFragment.
        StandIn.clickText(main.findViewById(R.id.fragmentHolder), "Ida");
        StandIn.await(() -> main.getCurrentFragment() instanceof ContactFragment
                && StandIn.texts(main.findViewById(R.id.fragmentHolder)).containsAll(java.util.List.of("Emil Lund", "Freja Nielsen")));
        assertFalse(StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Noah Jensen"));
        // The contacts request for path /contact/11 carries the query limitToUser=102, which
        // limits the list to that user.
        assertEquals("limitToUser=102", StandIn.state().requests("GET", "/contact/11").get(0).query);

        // Opening the row shows the contact's details, including the phone number tapped next.
        StandIn.clickRow(main.findViewById(R.id.fragmentHolder), "Freja Nielsen");
        StandIn.clickText(main.findViewById(R.id.fragmentHolder), "+45 40 18 22 31");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: Uri unchanged, spaces included.
        assertEquals("tel:+45 40 18 22 31", dial.getData().toString());
    }

    /** Sends the typed text in Ida's chat; the one attachment the stand-in stored with it, once the chat shows shown. */
    private static JsonObject sendWithAttachment(BNetActivity main, String text, String shown) throws InterruptedException {
        ((EditText) main.findViewById(R.id.contactbook_edittext)).setText(text);
        main.findViewById(R.id.ic_contactbook_message_send).performClick();
        // Waits on both the backend (exactly one attachment on chat-102's last post) and the
        // screen, so the attachment returned is the one just sent; the chat id is always chat-102.
        StandIn.await(() -> lastPost("chat-102").getAsJsonArray("Attachments").size() == 1
                && StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains(shown));
        return lastPost("chat-102").getAsJsonArray("Attachments").get(0).getAsJsonObject();
    }

    /**
     * Depth-first count of ContactBookImageView below view; a match counts 1 without looking
     * inside it, and other non-group views count 0.
     */
    private static int countImages(android.view.View view) {
        if (view instanceof ContactBookImageView) return 1;
        int n = 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) n += countImages(((android.view.ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}
