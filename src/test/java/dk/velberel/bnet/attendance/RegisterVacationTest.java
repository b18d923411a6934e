/*
 * Drives the vacation screen end to end against a StandInBackend. Before each test, the backend
 * starts, a session opens for a seeded parent, and that user's profile is fetched through
 * VolleyFeedHandles and installed as Profile's self. After each test, the profile and token are
 * cleared and the backend stops. The test picks dates through the screen's DatePickerDialogs,
 * accepts, waits for the activity to finish, and then inspects the absences the backend stored.
 * Waiting always idles the main looper, because callbacks posted there run only when Robolectric
 * idles it.
 */
package dk.velberel.bnet.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import backend.StandInBackend;
import backend.State;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterVacationTest {
    private StandInBackend backend;

    @Before
    public void logIn() throws Exception {
        backend = StandInBackend.start();
        State state = backend.state();
        // The backend's state is locked for each access here and below, since the backend handles
        // requests on its own threads.
        synchronized (state) {
            // The token makes every later Volley request act as the new session's user.
            VolleySingleton.getInstance().setToken(state.newSession(state.user("mette.lund")));
        }
        // The reference carries the profile out of the callback. onError is empty, so a failed
        // fetch surfaces as the await timeout.
        AtomicReference<Profile> me = new AtomicReference<>();
        new VolleyFeedHandles(RuntimeEnvironment.getApplication()).getMe(new NetworkListener<Profile>() {
            @Override public void acceptResponse(Profile p) { me.set(p); }
            @Override public void onError(String m, int code, byte[] body) { }
        });
        await(() -> me.get() != null);
        Profile.setSelf(me.get());
    }

    @After
    public void stop() {
        // Clears the profile and token so the next test starts logged out.
        Profile.setSelf(null);
        VolleySingleton.getInstance().setToken(null);
        backend.stop();
    }

    // The vacation FAB's screen (no child chosen: both children) posts one DayOff per child.
    @Test
    public void registersVacationForBothChildren() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VacationActivity.class)
                .putExtra("showPrevious", false).putExtra("userid", 0);
        VacationActivity activity = Robolectric.buildActivity(VacationActivity.class, intent).setup().get();
        // Dates are taken relative to today, so 20 and 22 days ahead are always in the future.
        LocalDate today = LocalDate.now();

        pick(activity, R.id.menu_vacation_startdate, today.plusDays(20));
        pick(activity, R.id.menu_vacation_enddate, today.plusDays(22));
        ((EditText) activity.findViewById(R.id.menu_vacation_comments)).setText("Summer house");
        // Accepting sends the registration. The backend is read only once the screen is finishing,
        // so finishing serves as the sign that its posts are done.
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        await(activity::isFinishing);

        List<JsonObject> added = new ArrayList<>();
        synchronized (backend.state()) {
            // Keeps only absences whose Id is above 704. The test expects exactly the two the
            // screen posted to pass this filter.
            for (JsonObject a : backend.state().absences) if (a.get("Id").getAsInt() > 704) added.add(a);
        }
        assertEquals(2, added.size());
        List<Integer> children = new ArrayList<>();
        for (JsonObject a : added) {
            children.add(a.get("UserId").getAsInt());
            assertEquals("DayOff", a.get("Type").getAsString());
            // startsWith lets the stored value carry a time part after the ISO date that
            // LocalDate.toString gives.
            assertTrue(a.get("FirstAbsentDay").getAsString().startsWith(today.plusDays(20).toString()));
            assertTrue(a.get("LastAbsentDay").getAsString().startsWith(today.plusDays(22).toString()));
            assertEquals("Summer house", a.get("Comment").getAsString());
        }
        // One absence each for users 101 and 102, the two children posted for.
        assertTrue(children.contains(101) && children.contains(102));
    }

    /**
     * Clicks the date button, takes the dialog it opened as the latest one, and sets and confirms
     * the day. The month goes in minus 1 because DatePicker months are zero-based: June, month
     * value 6, is passed as 5.
     */
    private static void pick(VacationActivity activity, int button, LocalDate day) {
        activity.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's result reaches the screen before the next field is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper on each pass. The final check
     * fails with "timed out" if the condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
