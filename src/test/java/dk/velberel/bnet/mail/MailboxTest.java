/*
 * Exercises the mail folders on the main screen, with StandIn's stored mails as the record of each
 * effect. The folders cover listing, reading, searching, swiping, moving between folders and
 * downloading an attachment. Every test logs in, builds a fresh BNetActivity, reaches a folder
 * through the drawer's listener, and waits with StandIn.await on shown text or on a stored field
 * before the next step. The folder numbers asserted are 2 for the inbox, 3 for deleted and 4 for
 * the archive, as the moves in the tests trace. Helpers read StandIn.state() under its lock and
 * return deep copies. The swipe steps call the list's swipe callback directly on a view holder.
 */
package dk.velberel.bnet.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.fragments.mail.PostMessageDetailsFragment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostBoxAdapter;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * On a 2000dp-tall screen a RecyclerView lays out far more rows at once, which the lookups by
 * shown text and by adapter position depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MailboxTest {
    @BeforeClass
    public static void up() {
        // One StandIn serves the whole class, so a mail one test moves stays moved for the tests
        // after it.
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    @After
    public void dropPendingCalls() {
        // Drops calls still queued after a test, so their answers cannot reach a later test's
        // screen.
        StandIn.cancelPendingCalls();
    }

    // The inbox drawer item lists the inbox newest first; opening an unread mail shows it,
    // marks it read in the stand-in, lowers the badge, and the next list read has it opened.
    @Test
    public void readsInboxAndMarksMailRead() throws Exception {
        BNetActivity main = mainScreen();
        int unread;
        synchronized (StandIn.state()) {
            // The count is computed from the stored mails before any is opened, so it is the
            // baseline for the decrement checked later.
            unread = StandIn.state().unreadMailCount(StandIn.state().user(StandIn.USER));
        }
        // Badge counts arrive after setup, so they are awaited before they are compared.
        StandIn.await(() -> Profile.getInstance().getBadgeCounts() != null);
        assertEquals(unread, Profile.getInstance().getBadgeCounts().getUnreadNemPostCount());
        PostBoxFragment box = openBox(main, R.id.nav_inbox, "Packing list for the forest trip");
        List<String> texts = StandIn.texts(box.getView());
        // The autumn meeting mail must sort above the packing list. The message argument prints
        // every shown text if the check fails.
        assertTrue(texts.toString(), texts.indexOf("Parent meeting in the autumn") < texts.indexOf("Packing list for the forest trip"));
        // This subject belongs to a mail in the deleted folder, so it must not appear in the
        // inbox.
        assertFalse(texts.toString(), texts.contains("Lost and found"));

        StandIn.clickRow(box.getView(), "Parent meeting in the autumn");
        StandIn.await(() -> main.getCurrentFragment() instanceof PostMessageDetailsFragment
                && main.getCurrentFragment().getView() != null && main.getCurrentFragment().getView().getVisibility() == View.VISIBLE);
        assertTrue(StandIn.texts(main.getCurrentFragment().getView()).toString().contains("autumn parent meeting"));
        // Mail 9001 is the autumn meeting mail, and its MailOpened flag in the store changes only
        // once the app has reported the read.
        StandIn.await(() -> mail(9001).get("MailOpened").getAsBoolean());
        // The badge drops by exactly one, the mail just opened.
        assertEquals(unread - 1, Profile.getInstance().getBadgeCounts().getUnreadNemPostCount());

        // Reopening the inbox makes a fresh list read, whose entry for 9001 must now carry
        // MailOpened.
        box = openBox(main, R.id.nav_inbox, "Parent meeting in the autumn");
        PostBoxAdapter adapter = adapter(box);
        assertTrue(adapter.mDataset.stream().filter(m -> m.MailId == 9001).findFirst().get().MailOpened);
    }

    // Rule: search sends the typed words and lists only the mails that hold them.
    @Test
    public void searchListsOnlyMatchingMails() throws Exception {
        PostBoxFragment box = search("packing");
        PostBoxAdapter adapter = adapter(box);
        // Both the dataset size and the shown text are awaited, since the list can still show the
        // unfiltered inbox until the answer comes.
        StandIn.await(() -> adapter.mDataset.size() == 1 && StandIn.texts(box.getView()).contains("Packing list for the forest trip"));
        assertFalse(StandIn.texts(box.getView()).contains("Parent meeting in the autumn"));
        // The request log shows the word was sent to the server as searchwords, not matched on the
        // device.
        assertTrue(StandIn.state().requests("GET", "/mails").stream().anyMatch(x -> x.query.contains("searchwords=packing")));
    }

    // Rule: two search words, one with æøå, go as one query value; the page number stays.
    @Test
    public void searchWordsAreEncoded() throws Exception {
        PostBoxFragment box = search("thursday rugbrød");
        // The space becomes %20 and ø becomes its UTF-8 bytes, percent-encoded, all in one
        // searchwords value followed by pagenumber=1.
        StandIn.await(() -> StandIn.state().requests("GET", "/mails").stream()
                .anyMatch(x -> x.query.contains("searchwords=thursday%20rugbr%C3%B8d&pagenumber=1")));
        StandIn.await(() -> StandIn.texts(box.getView()).contains("Packing list for the forest trip"));
        assertEquals(1, adapter(box).mDataset.size());
    }

    // Rule: undo after an earlier delete has gone out brings back only the mail swiped since.
    @Test
    public void undoAfterSentDeleteRestoresOnlyLaterMail() throws Exception {
        BNetActivity main = mainScreen();
        PostBoxFragment archive = openBox(main, R.id.nav_archive, "Photos from the summer");
        // A swipe toward START deletes, as the wait for folder 3 on the next line shows.
        swipeAway(archive, 9008);
        // Waiting for folder 3 makes sure the first delete has reached the store before the second
        // swipe.
        StandIn.await(() -> mail(9008).get("MailFolder").getAsInt() == 3);
        swipeAway(archive, 9007);
        // The undo bar's button is found by its text in the archive's view.
        StandIn.clickText(archive.getView(), RuntimeEnvironment.getApplication().getString(R.string.undo_view_undo));
        StandIn.await(() -> StandIn.texts(archive.getView()).contains("Contract for Emil"));
        // Mail 9008, whose delete had already gone out, must stay away, while 9007 comes back to
        // the list.
        assertFalse(StandIn.texts(archive.getView()).contains("Photos from the summer"));
        // Mail 9007 keeps folder 4, the archive it was swiped from.
        assertEquals(4, mail(9007).get("MailFolder").getAsInt());
    }

    // Rules: delete moves a mail to folder 3, restore (undo) puts it back where it was,
    // archive moves it to folder 4, and a delete in the deleted folder removes it; the lists follow.
    @Test
    public void movesUndoAndDeleteChangeFolders() throws Exception {
        BNetActivity main = mainScreen();
        openMail(main, R.id.nav_inbox, "Welcome to Sunflower Daycare");
        // The delete icon on the details screen moves mail 9002 to folder 3.
        main.getCurrentFragment().getView().findViewById(R.id.post_item_details_delete_icon).performClick();
        StandIn.await(() -> mail(9002).get("MailFolder").getAsInt() == 3);
        // The details screen closes itself after the answer, so each step waits for that before
        // opening the next folder.
        awaitClosed(main);

        openMail(main, R.id.nav_deleted, "Welcome to Sunflower Daycare");
        menuAction(main, R.id.post_menu_restore);
        // Restore puts 9002 back in folder 2, the inbox it came from.
        StandIn.await(() -> mail(9002).get("MailFolder").getAsInt() == 2);
        awaitClosed(main);

        openMail(main, R.id.nav_inbox, "Welcome to Sunflower Daycare");
        menuAction(main, R.id.post_menu_archive);
        // Archive moves 9002 to folder 4.
        StandIn.await(() -> mail(9002).get("MailFolder").getAsInt() == 4);
        awaitClosed(main);
        // The archive list must still show its other mails beside 9002.
        assertTrue(StandIn.texts(openBox(main, R.id.nav_archive, "Welcome to Sunflower Daycare").getView()).contains("Contract for Emil"));
        // The sent folder is checked for the reply to the welcome mail, which is listed there.
        assertTrue(StandIn.texts(openBox(main, R.id.nav_sendt, "Ida's nap").getView()).contains("Re: Welcome to Sunflower Daycare"));

        PostBoxFragment deleted = openBox(main, R.id.nav_deleted, "Lost and found");
        PostBoxAdapter adapter = adapter(deleted);
        // The position is looked up by MailId, since earlier moves can shift where 9005 sits in
        // the list.
        int at = adapter.mDataset.indexOf(adapter.mDataset.stream().filter(m -> m.MailId == 9005).findFirst().get());
        adapter.onItemDelete(at);
        adapter.uploadAndEmptyDeleteQueue();
        // A delete in the deleted folder removes 9005 from the store altogether, so the wait is on
        // mail() returning null.
        StandIn.await(() -> mail(9005) == null);
        // Mail 9006, next to it in the same folder, must stay in folder 3.
        assertEquals(3, mail(9006).get("MailFolder").getAsInt());
    }

    // Rule: after a mail is swiped to the archive, tapping a row below it opens that row's mail.
    @Test
    public void tapAfterArchiveSwipeOpensTappedMail() throws Exception {
        BNetActivity main = mainScreen();
        PostBoxFragment inbox = openBox(main, R.id.nav_inbox, "Packing list for the forest trip");
        RecyclerView list = inbox.getView().findViewById(R.id.postbox_recyclerview);
        // Position 0 is the newest inbox row, mail 9001. A swipe toward END archives it, which the
        // wait for folder 4 confirms.
        StandIn.swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        StandIn.await(() -> mail(9001).get("MailFolder").getAsInt() == 4);
        // The packing list row has moved up after the swipe, and the tap must open that mail.
        StandIn.clickRow(inbox.getView(), "Packing list for the forest trip");
        StandIn.await(() -> main.getCurrentFragment() instanceof PostMessageDetailsFragment && main.getCurrentFragment().getView() != null
                && StandIn.texts(main.getCurrentFragment().getView()).contains("Packing list for the forest trip"));
        synchronized (StandIn.state()) {
            // Puts 9001 back in the inbox, since the store lives for the whole class and other
            // tests read 9001 from the inbox.
            StandIn.state().mails.stream().filter(m -> m.get("MailId").getAsInt() == 9001).findFirst().get().addProperty("MailFolder", 2);
        }
    }

    // An attachment of a mail downloads from the mail-attachments host.
    @Test
    public void attachmentDownloadsFromMailHost() throws Exception {
        BNetActivity main = mainScreen();
        openMail(main, R.id.nav_inbox, "Packing list for the forest trip");
        main.getCurrentFragment().getView().findViewById(R.id.post_item_details_attachment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        // The dialog lists the mail's attachments by name, and the first item is the one tapped.
        assertEquals("Packing list", list.getAdapter().getItem(0));
        StandIn.forgetFileProviderRoots();
        list.performItemClick(null, 0, 0);
        // Waiting with peekNextStartedActivity leaves the started intent in the queue, so the next
        // line can still take it.
        StandIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // Only the first recorded attachment request is checked: it succeeded and asked for
        // attachment id 81.
        assertEquals(200, StandIn.state().requests("GET", "/mailattachments").get(0).status);
        assertEquals("id=81", StandIn.state().requests("GET", "/mailattachments").get(0).query);
    }

    private static BNetActivity mainScreen() throws InterruptedException {
        StandIn.logIn();
        return Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    /** The inbox from the main screen, with the words typed into its search field and searched for. */
    private static PostBoxFragment search(String words) throws InterruptedException {
        // The inbox is opened and waited on first, so the search runs against a loaded list.
        PostBoxFragment box = openBox(mainScreen(), R.id.nav_inbox, "Packing list for the forest trip");
        // The search icon brings up the header's text field.
        box.getView().findViewById(R.id.postbox_header_search).performClick();
        EditText field = box.getView().findViewById(R.id.postbox_header_edittext);
        field.setText(words);
        // IME_ACTION_SEARCH acts as a press of the keyboard's search key, which starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return box;
    }

    private static PostBoxFragment openBox(BNetActivity main, int navItem, String shown) throws InterruptedException {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(navItem));
        // The shown text confirms that the new folder's list has loaded, not just that some post
        // box is current.
        StandIn.await(() -> main.getCurrentFragment() instanceof PostBoxFragment && main.getCurrentFragment().getView() != null
                && StandIn.texts(main.getCurrentFragment().getView()).contains(shown));
        return (PostBoxFragment) main.getCurrentFragment();
    }

    private static void openMail(BNetActivity main, int navItem, String subject) throws InterruptedException {
        StandIn.clickRow(openBox(main, navItem, subject).getView(), subject);
        // The details screen counts as open only once its view is visible.
        StandIn.await(() -> main.getCurrentFragment() instanceof PostMessageDetailsFragment
                && main.getCurrentFragment().getView() != null && main.getCurrentFragment().getView().getVisibility() == View.VISIBLE);
    }

    private static void menuAction(BNetActivity main, int item) throws InterruptedException {
        main.getCurrentFragment().getView().findViewById(R.id.post_item_details_more_icon).performClick();
        // The item is picked from the popup that the more icon opened.
        StandIn.clickPopupItem(item);
    }

    /** Until the details screen has closed itself after the stand-in's answer. */
    private static void awaitClosed(BNetActivity main) throws InterruptedException {
        // Only the fragment type is checked, so this does not wait for the list to reload.
        StandIn.await(() -> main.getCurrentFragment() instanceof PostBoxFragment);
    }

    private static void swipeAway(PostBoxFragment box, int mailId) throws ReflectiveOperationException {
        RecyclerView list = box.getView().findViewById(R.id.postbox_recyclerview);
        List<PostMessage> mails = adapter(box).mDataset;
        // The row is located by MailId, because positions move as mails are swiped away.
        int at = mails.indexOf(mails.stream().filter(m -> m.MailId == mailId).findFirst().get());
        // The view holder at that adapter position is handed straight to the swipe callback, with
        // START as the direction.
        StandIn.swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(at), ItemTouchHelper.START);
    }

    private static PostBoxAdapter adapter(PostBoxFragment box) {
        return (PostBoxAdapter) ((androidx.recyclerview.widget.RecyclerView) box.getView().findViewById(R.id.postbox_recyclerview)).getAdapter();
    }

    /**
     * Reads under the lock and returns a deep copy. It returns null once the mail is gone from the
     * store, which the delete test waits for.
     */
    static JsonObject mail(int id) {
        synchronized (StandIn.state()) {
            for (JsonObject m : StandIn.state().mails) if (m.get("MailId").getAsInt() == id) return m.deepCopy();
        }
        return null;
    }
}
