package dk.velberel.bnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.StandInBackend;
import backend.State;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import java.util.ArrayList;
import java.util.List;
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
        cancelPendingCalls();
        backend.stop();
    }

    /** Drops the app's calls still under way: their answers would reach the next test's screens while Robolectric sets that test up. */
    public static void cancelPendingCalls() {
        VolleySingleton.getInstance().getRequestQueue().cancelAll(request -> true);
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
        try {
            forgetFileProviderRoots();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** The texts of the visible TextViews under a view, in layout order. */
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

    /** Clicks the list row (the child of a RecyclerView) that shows the text; fails when none does. */
    public static void clickRow(View root, String text) {
        View row = find(root, text);
        assertTrue("no row " + text, row != null);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the first visible text under root that starts with text. */
    public static void clickText(View root, String text) {
        View view = findStart(root, text);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        assertTrue("no clickable " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findStart(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findStart(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the item of the popup menu shown last (the app's androidx PopupMenu shows it in a popup window). */
    public static void clickPopupItem(int itemId) {
        android.widget.PopupWindow popup = shadowOf(ApplicationContext.getInstance()).getLatestPopupWindow();
        assertTrue("no popup menu", popup != null && popup.isShowing());
        android.widget.ListView list = listIn(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no popup menu item " + itemId);
    }

    private static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the named file in the app's file chooser, the dialog shown last. */
    public static void pickFile(String name) {
        android.widget.ListView files = listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
        for (int i = 0; i < files.getCount(); i++) if (name.equals(files.getItemAtPosition(i).toString())) files.performItemClick(null, i, i);
    }

    /** The callback a list's ItemTouchHelper runs (its swipes; the helper keeps it to itself). */
    public static androidx.recyclerview.widget.ItemTouchHelper.Callback swipeCallback(androidx.recyclerview.widget.RecyclerView list) throws ReflectiveOperationException {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                java.lang.reflect.Field callback = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (androidx.recyclerview.widget.ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no swipe helper");
    }

    /** Runs the steps, which leave a screen while its request is out, then waits until the request whose address holds url has answered and the answer has run. */
    public static void awaitAnswerAfter(String url, Steps steps) throws Exception {
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        com.android.volley.RequestQueue.RequestEventListener finished = (request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED && !request.isCanceled() && request.getUrl().contains(url)) answered.set(true);
        };
        VolleySingleton.getInstance().getRequestQueue().addRequestEventListener(finished);
        try {
            steps.run();
            await(answered::get);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            VolleySingleton.getInstance().getRequestQueue().removeRequestEventListener(finished);
        }
    }

    /** Test steps that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** FileProvider keeps its roots for the process, while each Robolectric test gets new app directories: forget them. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
