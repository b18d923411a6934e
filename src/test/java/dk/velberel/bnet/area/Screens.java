package dk.velberel.bnet.area;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper for the form and document jobs: the main screen, its drawer and the views of the screen on top. */
public final class Screens {
    private Screens() {}

    /** The main screen for the seeded parent (StandIn.logIn first), with the drawer item chosen. */
    public static BNetActivity open(int navItem) throws Exception {
        StandIn.forgetFileProviderRoots();
        return drawer(Robolectric.buildActivity(BNetActivity.class).setup(), navItem);
    }

    /** The drawer item opened on the (recreated) main screen of the controller. */
    public static BNetActivity drawer(ActivityController<BNetActivity> controller, int navItem) {
        BNetActivity main = controller.get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The visible texts (edit texts too) of the screen on top. */
    public static List<String> texts(BNetActivity main) {
        List<String> texts = new ArrayList<>();
        collect(main.findViewById(R.id.fragmentHolder), texts);
        return texts;
    }

    /** Waits until the screen on top shows all the texts. */
    public static void awaitTexts(BNetActivity main, String... wanted) throws InterruptedException {
        StandIn.await(() -> texts(main).containsAll(List.of(wanted)));
    }

    /** Taps the view showing the text (its nearest clickable parent). */
    public static void tap(BNetActivity main, String text) throws InterruptedException {
        awaitTexts(main, text);
        tap(main.findViewById(R.id.fragmentHolder), text);
    }

    /** Picks a choice of a form's drop-down field: opens its picker, taps the choice, then done. */
    public static void pick(BNetActivity main, String field, String choice) throws InterruptedException {
        tap(main, field);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("form_view_multiple_picker")).getView();
        tap(dialog, choice);
        dialog.findViewById(R.id.txtDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The right top-bar button (accept, add) of the screen on top. */
    public static void topRight(BNetActivity main) {
        main.findViewById(R.id.fragmentHolder).findViewById(R.id.top_bar_action_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text input of the form field with this title. */
    public static EditText input(BNetActivity main, String title) throws InterruptedException {
        awaitTexts(main, title);
        View v = find(main.findViewById(R.id.fragmentHolder), title);
        while (v.findViewById(R.id.edittext_form_input) == null) v = (View) v.getParent();
        return v.findViewById(R.id.edittext_form_input);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        assertNotNull(view);
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
