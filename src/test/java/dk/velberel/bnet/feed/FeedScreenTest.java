/*
 * Tests feed parsing and the feed screen. The first test logs in through the Volley handles
 * against a StandInBackend of its own, stores the fetched profile and builds the main activity,
 * then polls the visible text until the oldest expected title appears and checks the order of the
 * titles. The other two tests feed JSON through the app's Gson and FeedItemFactory to check how
 * Type and StickyType choose classes and which inputs give null. listener and waitFor turn
 * asynchronous network callbacks into a polled AtomicReference.
 */
package dk.velberel.bnet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.StandInBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedItemFactory;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaAlbumFeedItem;
import dk.velberel.bnet.feed.model.NewsFeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;
import dk.velberel.bnet.feed.model.stickies.StickyContractSigning;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyIncompleteIndexCard;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.profile.Profile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp")
public class FeedScreenTest {

    // After login BNetActivity opens its start fragment, the feed, with the stand-in's items newest first.
    @Test
    public void startScreenShowsSeededFeed() throws Exception {
        // This class starts and stops its own backend instance in a finally block, unlike the
        // shared StandIn used by the other test classes.
        StandInBackend backend = StandInBackend.start();
        try {
            // Adds the device id used below to the user's approved instances before logging in.
            backend.state().user("mette.lund").ApprovedInstances.add("feed-test-device");
            VolleyFeedHandles handles = new VolleyFeedHandles(RuntimeEnvironment.getApplication());
            AtomicReference<Object> answer = new AtomicReference<>();
            handles.postLogin("mette.lund", "Sunflower-2417", "feed-test-device", listener(answer));
            waitFor(answer);
            // The reference must be cleared between calls, since waitFor stops as soon as it is
            // non-null.
            answer.set(null);
            handles.getMe(listener(answer));
            waitFor(answer);
            // Whatever answer arrived is cast to Profile, so an error string would fail here with
            // ClassCastException.
            Profile.setSelf((Profile) answer.get());

            BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
            List<String> texts = new ArrayList<>();
            // Up to 400 rounds of idling the main looper and sleeping 25 ms (about 10 s),
            // rebuilding the visible text list each round until the oldest title appears.
            for (int i = 0; i < 400 && !texts.contains("Nap-time blankets"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                texts.clear();
                collect(activity.findViewById(R.id.fragmentHolder), texts);
            }
            assertTrue(activity.getCurrentFragment() instanceof FeedFragment);
            String[] newestFirst = {"Summer party on Friday", "A day with the Ladybirds", "Trip to the forest",
                    "Meal plan this week", "New staff member", "Nap-time blankets"};
            for (int i = 0; i < newestFirst.length; i++) {
                assertTrue(texts.toString(), texts.contains(newestFirst[i]));
                // Each title must come after the one before it in tree order; indexOf compares
                // first occurrences.
                if (i > 0) assertTrue(texts.toString(), texts.indexOf(newestFirst[i - 1]) < texts.indexOf(newestFirst[i]));
            }
        } finally {
            backend.stop();
        }
    }

    // Rule: "Type" picks the item class on the first page (IFeedItemTypeAdapter) and on later pages
    // (FeedItemFactory); an overview's entries by their own Type; a news item that does not parse is dropped.
    @Test
    public void typePicksItemClass() {
        // types and classes are parallel arrays: types[i] must produce classes[i].
        String[] types = {"Diary", "News", "Activity", "MealPlan", "MediaAlbum", "Conference", "Overview"};
        Class<?>[] classes = {DiaryFeedItem.class, NewsFeedItem.class, ActivityFeedItem.class, MealPlanFeedItem.class,
                MediaAlbumFeedItem.class, ConferenceFeedItem.class, OverviewFeedItem.class};
        JsonArray items = new JsonArray();
        for (String type : types) {
            // Every item gets the same Title pattern, PublishDate and an empty Items array, so
            // only Type differs between them.
            items.add(JsonParser.parseString("{\"Type\":\"" + type + "\",\"Title\":\"t-" + type
                    + "\",\"PublishDate\":\"2024-03-05T08:30:00\",\"Items\":[]}"));
        }
        JsonObject init = new JsonObject();
        init.add("FeedItems", items);
        // The first page goes through Gson as InitFeedItem and later pages through FeedItemFactory
        // on the same JSON elements, so both paths are compared item by item.
        IFeedItem[] firstPage = GsonRequest.getGson().fromJson(init, InitFeedItem.class).FeedItems;
        for (int i = 0; i < types.length; i++) {
            IFeedItem later = FeedItemFactory.getFeedItem(items.get(i));
            assertSame(classes[i], firstPage[i].getClass());
            assertSame(classes[i], later.getClass());
            assertEquals("t-" + types[i], later.getTitle());
            // The timestamp has no zone and is expected to parse in the default time zone,
            // matching a GregorianCalendar built from the same fields.
            assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 8, 30).getTime(), firstPage[i].getPublishDate());
        }

        // Four entries, one with an unknown Type; only three remain, in their original order.
        OverviewFeedItem overview = (OverviewFeedItem) FeedItemFactory.getFeedItem(JsonParser.parseString(
                "{\"Type\":\"Overview\",\"Items\":[{\"Type\":\"NemTjekIndEntry\",\"Event\":\"CheckedIn\"},"
                + "{\"Type\":\"SleepRegistration\",\"RegistrationType\":\"Awake\"},"
                + "{\"Type\":\"HealthStatus\",\"ChildId\":101,\"ValidForDate\":\"2024-03-05T00:00:00\"},"
                + "{\"Type\":\"Unheard\"}]}"));
        List<OverviewSubType> entries = overview.getItems();
        assertEquals(3, entries.size());
        assertEquals("CheckedIn", ((NemTjekIndEntry) entries.get(0)).Event.name());
        assertEquals(SleepRegistration.RegType.Awake, ((SleepRegistration) entries.get(1)).RegistrationType);
        // The HealthStatus entry's ChildId ends up in UserId.
        assertEquals(101, ((HealthStatusModel) entries.get(2)).UserId);

        // A PublishDate that is not a timestamp makes the news item unparseable; both paths give
        // null instead of throwing.
        String badNews = "{\"Type\":\"News\",\"PublishDate\":\"next Friday\"}";
        assertNull(FeedItemFactory.getFeedItem(JsonParser.parseString(badNews)));
        assertNull(GsonRequest.getGson().fromJson("{\"FeedItems\":[" + badNews + "]}", InitFeedItem.class).FeedItems[0]);
    }

    // Rule: a sticky's StickyType picks its class (StickyTypeAdapter); a type it does not list, or none, gives null.
    @Test
    public void stickyTypePicksStickyClass() {
        // Five stickies: three known types, one unlisted type and one with no StickyType at all.
        StickyFeedItem[] stickies = GsonRequest.getGson().fromJson("{\"StickyItems\":[{\"StickyType\":\"IncompleteIndexCard\",\"ChildId\":101},"
                + "{\"StickyType\":\"UnreadMail\"},{\"StickyType\":\"ContractToSign\"},{\"StickyType\":\"Weather\"},{}]}", InitFeedItem.class).StickyItems;
        assertSame(StickyIncompleteIndexCard.class, stickies[0].getClass());
        assertEquals(101, stickies[0].ChildId);
        assertSame(StickyUnreadMail.class, stickies[1].getClass());
        assertSame(StickyContractSigning.class, stickies[2].getClass());
        assertNull(stickies[3]);
        assertNull(stickies[4]);
    }

    /**
     * Collects non-empty texts in tree order, skipping views that are not VISIBLE together with
     * their whole subtrees.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * An error stores "error " plus the status code, so waitFor also stops on failure.
     */
    private static <T> NetworkListener<T> listener(AtomicReference<Object> answer) {
        return new NetworkListener<T>() {
            @Override public void acceptResponse(T response) { answer.set(response); }
            @Override public void onError(String message, int statusCode, byte[] body) { answer.set("error " + statusCode); }
        };
    }

    /**
     * Polls up to 400 times with 10 ms sleeps (about 4 s) and returns quietly on timeout, leaving
     * null in the reference.
     */
    private static void waitFor(AtomicReference<Object> answer) throws InterruptedException {
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
