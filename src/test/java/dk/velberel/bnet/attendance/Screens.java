package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared by the attendance area's job tests: the main screen's drawer items, the texts of a screen, started activities. */
final class Screens {
    /** The last main screen's controller, to pause and resume it as Android does around another activity. */
    static ActivityController<BNetActivity> controller;

    private Screens() {}

    /** The main screen for the seeded parent, with the drawer item chosen. */
    static BNetActivity drawer(int itemId) throws InterruptedException {
        StandIn.logIn();
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        BNetActivity main = controller.get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selects the item directly rather than tapping the drawer. Idling lets the resulting
        // fragment transaction finish before the caller looks.
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The visible texts under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips null views, and skips GONE and INVISIBLE views together with everything under
        // them.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out. Buttons are TextViews too, so their labels count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Searches only rows that currently have views laid out, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The activity that the screen started last, built from its intent as Android would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the start
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
