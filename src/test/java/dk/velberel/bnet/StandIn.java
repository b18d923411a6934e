package dk.velberel.bnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import backend.StandInBackend;
import backend.State;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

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

    /** The launcher's login screen with username and password typed and the login button pressed. */
    public static NewLoginActivity typeAndPressLogin(String user, String password) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_clearable)).setText(user);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
        login.findViewById(R.id.textview_login_login_button).performClick();
        return login;
    }

    /** The next started activity of that class (those started before it are passed over), or null. */
    public static Intent started(Activity from, Class<?> target) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return i;
        }
        return null;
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
}
