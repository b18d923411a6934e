package dk.velberel.bnet.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import java.util.ArrayList;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofenceCheckInTest {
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

    // Geofence: the location service's enter and exit events for the institution's fence, handed to
    // LocationIntentService, reach the main screen's LOCATIONUPDATE receiver, which marks the child in or out of range.
    @Test
    public void enterAndExitReachMainScreen() throws InterruptedException {
        // GPS check-in on for Emil, set here: the main screen's first-start location notice would come before
        // the dialogs of every other test
        synchronized (StandIn.state()) {
            // Turns on GPS check-in for child 101; the status checks below read the same id.
            StandIn.state().child(101).AppConfigurationSettings.put("GPS_CHECKIN", "true");
        }
        StandIn.logIn();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(BNetActivity.class).setup();
        Child emil = Profile.getInstance().getChildById(101);
        NamedGeofence fence = new NamedGeofence();
        fence.child = emil;
        // Uses the first valid region of the child's institution, so the institution needs at
        // least one.
        fence.region = emil.institution.getValidRegions().get(0);
        // Google's location service has confirmed the fence; GeofenceController keeps it so (saveGeofence)
        app.getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE).edit()
                .putString(fence.region.getSafeId(), new Gson().toJson(fence)).commit();

        deliver(app, fence.geofence(), Geofence.GEOFENCE_TRANSITION_ENTER);
        // Compared with Boolean.TRUE, so a missing (null) status fails as well as a false one.
        assertEquals(Boolean.TRUE, ApplicationContext.getChildGeofencingStatus(101));
        deliver(app, fence.geofence(), Geofence.GEOFENCE_TRANSITION_EXIT);
        assertEquals(Boolean.FALSE, ApplicationContext.getChildGeofencingStatus(101));
    }

    /** The intent Google's location service sends to the PendingIntent GeofenceController registered. */
    private static void deliver(Application app, Geofence geofence, int transition) {
        // Builds the intent the location service sends: the fence is parceled and marshalled to
        // bytes, one byte array per fence in the list extra.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        // The bytes are already copied out by marshall, so the parcel can be recycled.
        parcel.recycle();
        Intent event = new Intent(app, LocationIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        // onHandleIntent is called directly on the created service, on the test thread. The idle
        // then delivers what it posts to the screen's receiver.
        Robolectric.buildIntentService(LocationIntentService.class, event).create().get().onHandleIntent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
