/*
 * Runs the index card screen end to end. It logs in to StandInBackend from a device id approved
 * for the user, loads the profile with getMe, and opens IndexcardFormFragment for child id 101
 * inside a BNetActivity. It then checks the visible field texts and the header, and checks that
 * accept shows the missing-fields alert until the required field is filled, after which the POST
 * body holds the typed value and the UserId part. The helpers wait by idling the main looper,
 * collect visible texts depth first and store a network answer in an AtomicReference.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import backend.StandInBackend;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.indexcard.IndexcardFormFragment;
import dk.velberel.bnet.models.profile.Profile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IndexcardFormScreenTest {

    // The index card form shows the child's fields, refuses to submit without the required one, then posts the answers.
    @Test
    public void indexCardFormShowsFieldsAndSubmitsWhenRequiredFilled() throws Exception {
        StandInBackend backend = StandInBackend.start();
        try {
            // The device id approved here is the same one passed to postLogin below.
            backend.state().user("mette.lund").ApprovedInstances.add("form-test-device");
            VolleyFeedHandles handles = new VolleyFeedHandles(RuntimeEnvironment.getApplication());
            AtomicReference<Object> answer = new AtomicReference<>();
            handles.postLogin("mette.lund", "Sunflower-2417", "form-test-device", listener(answer));
            waitUntil(() -> answer.get() != null);
            // Cleared so the next wait ends on the getMe answer, not the login one.
            answer.set(null);
            handles.getMe(listener(answer));
            waitUntil(() -> answer.get() != null);
            // An error reply is stored as a String, so this cast throws if getMe failed.
            Profile.setSelf((Profile) answer.get());

            BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
            activity.switchFragment(IndexcardFormFragment.newInstance("101"));
            // Waits until the container exists and has at least one child, meaning the form has
            // rendered.
            waitUntil(() -> activity.findViewById(R.id.form_container) != null
                    && ((ViewGroup) activity.findViewById(R.id.form_container)).getChildCount() > 0);
            ViewGroup form = activity.findViewById(R.id.form_container);
            List<String> texts = new ArrayList<>();
            collect(form, texts);
            // Texts come from collect in view order. The container's second child holds the Doctor
            // input, which the test fills below.
            assertEquals(List.of("Health", "Doctor*", "Allergies", "Nuts", "May be photographed"), texts);
            assertEquals("Index card", ((TextView) activity.findViewById(R.id.menu_topbar_header)).getText().toString());

            activity.findViewById(R.id.top_bar_action_accept).performClick();
            assertEquals(activity.getString(R.string.generic_form_submit_alert_missing_required_fields_message),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            ((EditText) form.getChildAt(1).findViewById(R.id.edittext_form_input)).setText("Dr. Hansen");
            activity.findViewById(R.id.top_bar_action_accept).performClick();
            // Waits for the first POST to the form path. The body is then matched on exact part
            // text, CRLF line endings and content type included.
            waitUntil(() -> !backend.state().requests("POST", "/users/genericindexcard").isEmpty());
            String body = backend.state().requests("POST", "/users/genericindexcard").get(0).body;
            assertTrue(body, body.contains("name=\"Doctor\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nDr. Hansen\r\n"));
            // UserId carries the id the fragment was created with.
            assertTrue(body, body.contains("name=\"UserId\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n101\r\n"));
        } finally {
            backend.stop();
        }
    }

    /**
     * Depth-first walk that skips a hidden view together with its whole subtree and adds each
     * non-empty TextView text. EditText is a TextView, so typed or prefilled input is collected
     * too.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Both outcomes set the reference, so a wait for non-null ends on success or failure. A
     * failure leaves "error " followed by the status code.
     */
    private static <T> NetworkListener<T> listener(AtomicReference<Object> answer) {
        return new NetworkListener<T>() {
            @Override public void acceptResponse(T response) { answer.set(response); }
            @Override public void onError(String message, int statusCode, byte[] body) { answer.set("error " + statusCode); }
        };
    }

    /**
     * Each round idles the main looper and sleeps 25 ms, for at most 400 rounds, about 10 s. On
     * timeout it returns without failing, so the assertions that follow report the problem.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
