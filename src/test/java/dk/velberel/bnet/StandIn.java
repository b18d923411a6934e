package dk.velberel.bnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.StandInBackend;
import backend.State;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared test helper: the stand-in backend (start in @BeforeClass, stop in @AfterClass) and a logged-in profile. */
public final class StandIn {
    public static final String USER = "mette.lund";
    public static final String PASSWORD = "Sunflower-2417";
    private static StandInBackend backend;

    private StandIn() {}

    public static void start() {
        backend = StandInBackend.start();
    }

    public static void stop() {
        backend.stop();
    }

    public static State state() {
        return backend.state();
    }

    /** Runs the main Looper (where Volley answers arrive) until done holds; fails after 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", ok);
    }

    /** A session for the seeded parent, and the Profile the app builds from GET /users/me, set as the app's. */
    public static Profile logIn() throws InterruptedException {
        String token;
        synchronized (state()) {
            token = state().newSession(state().user(USER));
        }
        VolleySingleton.getInstance().setToken(token);
        AtomicReference<Object> me = new AtomicReference<>();
        new VolleyFeedHandles(ApplicationContext.getInstance()).getMe(new NetworkListener<Profile>() {
            @Override
            public void acceptResponse(Profile response) {
                me.set(response);
            }

            @Override
            public void onError(String message, int statusCode, byte[] data) {
                me.set("error " + statusCode);
            }
        });
        await(() -> me.get() != null);
        Profile.setSelf((Profile) me.get());
        return (Profile) me.get();
    }

    /** The non-empty texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
