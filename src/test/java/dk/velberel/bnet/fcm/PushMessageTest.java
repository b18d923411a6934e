/*
 * Passes RemoteMessage data to the app's messaging service under Robolectric and inspects what the
 * NotificationManager shadow recorded. The first test checks that CloudMessageType chooses the
 * title, text and tap target, and that switching pref_notification off suppresses posting. The
 * second builds the main activity from each notification's saved tap intent to check which
 * fragment it opens. The third checks that a new push token is stored.
 */
package dk.velberel.bnet.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import com.google.firebase.messaging.RemoteMessage;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import java.util.List;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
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

    // The push message's type picks the handler that posts the notification on channel "firebase";
    // pref_notification off posts none.
    @Test
    public void typePicksNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // setupService creates the service and runs its onCreate, so it is used as a started
        // service would be.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The app's solution name is a format argument in several expected strings.
        String solution = app.getString(R.string.solution_name);

        // The receiver is a JSON object string inside the data, and its Name fills the news text.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("CloudMessageType", "News").addData("Count", "1")
                .addData("CloudMessageReceiver", "{\"Name\":\"Emil\",\"UserId\":101}").build());
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification news = posted.get(0);
        assertEquals("firebase", news.getChannelId());
        // Expected strings are formatted from the same resources, so the check does not depend on
        // the locale's wording.
        assertEquals(app.getString(R.string.notification_handler_new_from_app, solution), news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_handler_news_for_child_single, "Emil", solution), news.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent's saved intent shows the tap target: the main activity with
        // followUpClass set to the message type.
        Intent tap = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(BNetActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(CloudMessageType.News, tap.getSerializableExtra("followUpClass"));

        Thread.sleep(2); // notification ids are the time in ms
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("CloudMessageType", "NewNemPost").addData("Count", "2")
                .addData("CloudMessageSender", "{\"Name\":\"Sunflower Daycare\",\"UserId\":7}").build());
        posted = notifications.getAllNotifications();
        assertEquals(2, posted.size());
        // The order of getAllNotifications is not relied on; the one that is not the earlier news
        // notification is taken.
        Notification mail = posted.get(0) == news ? posted.get(1) : posted.get(0);
        assertEquals(app.getString(R.string.notification_handler_nempost_new_nempost, app.getString(R.string.notification_handler_nempost_mail)),
                mail.extras.getString(Notification.EXTRA_TITLE));
        // The sender's name and the Count value 2 fill the mail text.
        assertEquals(app.getString(R.string.notification_handler_nempost_mail_received_from_sender, "Sunflower Daycare", 2),
                mail.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the mail notification leads to the login activity instead of the main screen.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(mail.contentIntent).getSavedIntent().getComponent().getClassName());

        // commit() writes synchronously, so the setting is in place before the next message.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", false).commit();
        // The same pause keeps any notification from this message from reusing an earlier id.
        Thread.sleep(2);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("CloudMessageType", "News").addData("Count", "3")
                .addData("CloudMessageReceiver", "{\"Name\":\"Ida\",\"UserId\":102}").build());
        // The count stays at 2, so with notifications off the third message posted nothing.
        assertEquals(2, notifications.getAllNotifications().size());
    }

    // Tapping a posted notification opens the screen its handler names in the main screen
    // (news: the feed with the seeded news; contact book and holiday period: their lists).
    @Test
    @Config(qualifiers = "h2000dp")
    public void tapOpensHandlersScreen() throws Exception {
        // Logs in first, so each main activity built from a tap intent can open its screen.
        StandIn.logIn();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        String[] types = {"News", "ContactBook", "HolidayPeriod"};
        // Parallel arrays: types[i] must open screens[i].
        Class<?>[] screens = {FeedFragment.class, ContactBookChildListFragment.class, HolidayPeriodFragment.class};
        for (int i = 0; i < types.length; i++) {
            Thread.sleep(2); // notification ids are the time in ms
            service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                    .addData("CloudMessageType", types[i]).addData("Count", "1")
                    .addData("CloudMessageReceiver", "{\"Name\":\"Emil\",\"UserId\":101}").build());
            Intent tap = shadowOf(latest().contentIntent).getSavedIntent();
            // Builds a fresh main activity from each tap intent, as tapping the notification would
            // start it.
            BNetActivity main = Robolectric.buildActivity(BNetActivity.class, tap).setup().get();
            assertTrue(types[i], screens[i].isInstance(main.getCurrentFragment()));
            // Only for news, also waits for seeded news to appear in the feed.
            if (i == 0) StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Summer party on Friday"));
        }
    }

    // A new push token is kept in pref firebaseToken.
    @Test
    public void newTokenIsStored() {
        // onNewToken is called directly on the service that Robolectric creates.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("token-4711");
        assertEquals("token-4711", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("firebaseToken", null));
    }

    /**
     * Returns the notification with the largest when; on ties the first one seen is kept, and the
     * result is null if none was posted.
     */
    private static Notification latest() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification latest = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) if (latest == null || n.when > latest.when) latest = n;
        return latest;
    }
}
