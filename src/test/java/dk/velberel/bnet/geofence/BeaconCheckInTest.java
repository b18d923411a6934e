/*
 * Runs the main screen under Robolectric with location permissions and Bluetooth LE turned on,
 * then calls the beacon monitor's notifier directly to check when a region entry posts a local
 * notification. StandIn is started once for the class, so the beacon added to its state inside the
 * lock is already there when logIn runs and the screen is set up. The order of steps in the single
 * test matters. An entry while the screen is resumed must post nothing. An entry after pause posts
 * one notification. A third entry right after cancelAll checks that no repeat is posted.
 */
package dk.velberel.bnet.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BeaconCheckInTest {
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
        // Runs after every test, so calls one test left queued cannot land in the next.
        StandIn.cancelPendingCalls();
    }

    // Beacons: with the location permissions granted, the main screen monitors the institution's beacon
    // region; entering it while the app is hidden raises the local notification on channel "default", not again
    // within 15 minutes, and not while the app is shown.
    @Test
    public void regionEnterWhileHiddenNotifiesOncePerCooldown() throws InterruptedException {
        // the institution's beacon, set here: the main screen's first-start location notice would come before
        // the dialogs of every other test
        synchronized (StandIn.state()) {
            JsonObject beacon = new JsonObject();
            beacon.addProperty("Name", "Sunflower entrance");
            // Uuid, Major and Minor must match the identifiers of the Region built below for the
            // entry events.
            beacon.addProperty("Uuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e");
            beacon.addProperty("Major", 11);
            beacon.addProperty("Minor", 1);
            // The beacon is added before logIn and before the screen is built, so it is already
            // part of the state they read.
            StandIn.state().institution(11).getAsJsonArray("Beacons").add(beacon);
        }
        StandIn.logIn();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the BLE system feature are set before setup because the screen checks
        // them when it starts, and the notifier read below only exists once monitoring has begun.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ActivityController<BNetActivity> screen = Robolectric.buildActivity(BNetActivity.class).setup();
        // the app's own notice about background location comes first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets the screen finish what follows the dismissed notice before
        // the notifier is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the first registered notifier. Calling it by hand supplies the region events, so
        // nothing here depends on real scanning.
        MonitorNotifier monitor = BeaconManager.getInstanceForApplication(app).getMonitoringNotifiers().iterator().next();
        Region entrance = new Region("Sunflower entrance", Identifier.parse("f7826da6-4fa2-4e98-8024-bc5b71e0893e"),
                Identifier.parse("11"), Identifier.parse("1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // The screen is still resumed here, so this entry must leave the notification list empty.
        monitor.didEnterRegion(entrance);
        assertEquals(0, notifications.size());

        // Pausing the screen makes the app count as hidden for the next entry.
        screen.pause();
        monitor.didEnterRegion(entrance);
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("default", n.getChannelId());
        assertEquals(app.getString(R.string.region_monitoring_local_notification_default), n.extras.getString(Notification.EXTRA_TEXT));

        // cancelAll empties the shadow's list. An empty list after the next entry therefore shows
        // that nothing new was posted, and not merely that the old notification remained.
        manager.cancelAll();
        monitor.didEnterRegion(entrance);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
