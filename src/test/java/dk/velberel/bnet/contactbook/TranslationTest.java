/*
 * Checks the translation language setting end to end: the drawer's language screen stores a picked
 * code in preferences, and a staff message's translate button in the contact book chat first leads
 * to that screen once, and only on a later tap posts the text for translation.
 * ContactBookChatTest.openChat is reused to reach the chat. Helpers locate the multiple-picker
 * view, its dialog fragment and the translate button in a message row by searching the view and
 * fragment trees.
 */
package dk.velberel.bnet.contactbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.views.FormViewMultiplePicker;
import dk.velberel.bnet.area.translationlanguage.TranslationLanguageFragment;
import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;
import dk.velberel.bnet.utils.PreferenceUtil;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TranslationTest {
    /**
     * The message's original text, used both to find its row and to check the request body.
     */
    private static final String STAFF_MESSAGE = "Husk regntøj og skiftetøj";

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

    // The drawer's translation language screen stores the picked code; a staff message's translate
    // button first shows that screen once (nothing sent), then sends the text and shows the stand-in's translation.
    @Test
    public void pickedLanguageTranslatesStaffMessage() throws Exception {
        // openChat leaves the chat open, and the test then switches to the language screen from
        // the drawer.
        BNetActivity main = ContactBookChatTest.openChat("Emil Lund", STAFF_MESSAGE);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_translation_language));
        // Waits for both the fragment and its picker view, since the view may appear after the
        // fragment becomes current.
        StandIn.await(() -> main.getCurrentFragment() instanceof TranslationLanguageFragment && picker(main) != null);
        picker(main).performClick();
        // The dialog is a fragment whose view exists only once it is created, so both are awaited.
        StandIn.await(() -> pickerDialog(main) != null && pickerDialog(main).getView() != null);
        StandIn.clickText(pickerDialog(main).getView(), "English");
        pickerDialog(main).getView().findViewById(R.id.txtDone).performClick();
        StandIn.await(() -> StandIn.texts(picker(main)).contains("English"));
        // The top bar's accept action stores the choice, and the code saved for English is "en".
        main.findViewById(R.id.top_bar_action_accept).performClick();
        assertEquals("en", PreferenceUtil.Companion.getString(PreferenceUtil.PreferenceType.TRANSLANTION_LANGUAGE_CODE, main));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact_book));
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Emil Lund"));
        StandIn.clickText(main.findViewById(R.id.fragmentHolder), "Emil Lund");
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains(STAFF_MESSAGE));
        // First tap: the language screen is shown instead of a translation, and no recorded
        // translate POST proves nothing was sent.
        translateButton(main, STAFF_MESSAGE).performClick();
        StandIn.await(() -> main.getCurrentFragment() instanceof TranslationLanguageFragment && picker(main) != null);
        assertTrue(StandIn.state().requests("POST", "/TranslateWithAutodetection").isEmpty());
        // Accepting the language screen leads back to the chat, which the next wait checks.
        main.findViewById(R.id.top_bar_action_accept).performClick();

        StandIn.await(() -> main.getCurrentFragment() instanceof ContactBookMessagesFragment
                && StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains(STAFF_MESSAGE));
        // Second tap, after the screen has been shown once, sends the request.
        translateButton(main, STAFF_MESSAGE).performClick();
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Remember raingear and spare clothes"));
        String body = StandIn.state().requests("POST", "/TranslateWithAutodetection").get(0).body;
        // The body is checked by substring for the JSON Text and LanguageCode fields, and it
        // becomes the failure message if the check fails.
        assertTrue(body, body.contains("\"Text\":\"" + STAFF_MESSAGE + "\"") && body.contains("\"LanguageCode\":\"en\""));
        // The row now shows the translated text, and its button carries the label for showing the
        // original.
        assertEquals(main.getString(R.string.feed_cell_button_original), ((android.widget.TextView) translateButton(main, "Remember raingear and spare clothes")).getText().toString());
    }

    /**
     * First FormViewMultiplePicker under the fragment holder, or null while none is inflated.
     */
    private static View picker(BNetActivity main) {
        return find(main.findViewById(R.id.fragmentHolder), FormViewMultiplePicker.class);
    }

    /**
     * Searches the support fragment manager's fragments and returns null while the dialog is not
     * shown.
     */
    private static FormPickerStringDialog pickerDialog(BNetActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FormPickerStringDialog) return (FormPickerStringDialog) f;
        return null;
    }

    /** The translate button in the row of the staff message that shows text. */
    private static View translateButton(BNetActivity main, String text) {
        // Only rows currently attached as children of the RecyclerView are searched, so the
        // message must be laid out; the class's h2000dp qualifier gives a tall screen.
        RecyclerView list = main.findViewById(R.id.contactbook_message_recycle_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandIn.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i).findViewById(R.id.messenger_messege_tbn_translate);
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Depth-first search that returns the first view of the given type, checking a view before its
     * children, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
