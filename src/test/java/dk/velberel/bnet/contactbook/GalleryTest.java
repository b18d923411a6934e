/*
 * Walks from the drawer's gallery to one child's media grid against the StandIn backend, then
 * checks the three things a grid cell leads to: a photo opens the mini gallery, a video opens the
 * video screen, and a long-pressed photo is downloaded. Intents started by the main activity are
 * read back from Robolectric's shadow, and the target activities are built from them to check that
 * they start with those extras. Download requests are read from the DownloadManager shadow. The
 * test ends by leaving the gallery before broadcasting download completion.
 */
package dk.velberel.bnet.contactbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.GridView;
import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.fragments.NewGalleryFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GalleryTest {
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

    // Drawer gallery -> child picker -> the child's photos and videos from the gallery host; a photo opens
    // the mini gallery, a video the video screen; a long-pressed photo is downloaded through DownloadManager.
    @Test
    public void galleryShowsOpensAndDownloadsMedia() throws Exception {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // Applies the logged-in profile's configuration settings to the activity before the
        // gallery is opened.
        ConfigUtils.handleConfigParametersFromDisctionary(Profile.getInstance().appConfigurationSettings, main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gallery));
        // Waits until the picker lists a child, then taps another child in that list.
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.fragmentHolder)).contains("Ida"));
        StandIn.clickText(main.findViewById(R.id.fragmentHolder), "Emil");
        // Three grid items are expected: photos at positions 0 and 1 and a video at 2, as the
        // clicks below use them.
        StandIn.await(() -> main.getCurrentFragment() instanceof NewGalleryFragment
                && ((GridView) main.findViewById(R.id.gallery_fragment_grid)).getCount() == 3);
        GridView grid = main.findViewById(R.id.gallery_fragment_grid);
        // A successful thumbnail fetch for the first item shows the grid is loading images from
        // the backend.
        StandIn.await(() -> StandIn.state().requests("GET", "/images/3101/thumb").stream().anyMatch(x -> x.status == 200));
        assertEquals("forest-trip.png", ((MediaItem) grid.getItemAtPosition(0)).FileName);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(MiniGalleryActivity.class.getName(), photo.getComponent().getClassName());
        // The photo intent carries the clicked position as "index"; the default of -1 would show
        // that the extra is missing.
        assertEquals(0, photo.getIntExtra("index", -1));
        // Building the mini gallery from this intent checks that it starts with these extras.
        Robolectric.buildActivity(MiniGalleryActivity.class, photo).setup();

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video intent carries the MediaItem as the serializable "item", and its URL ends in
        // the item's id.
        assertEquals("https://gallery-host.example/videos/3103", ((MediaItem) video.getSerializableExtra("item")).getImageUrl());
        Robolectric.buildActivity(VideoActivity.class, video).setup();

        // Write permission is granted beforehand, so the download below proceeds without a
        // permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A long press selects item 1, and the top bar's accept action then starts its download.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        main.getCurrentFragment().getView().findViewById(R.id.top_bar_action_accept).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Only one request was made, so index 0 is the photo's download.
        DownloadManager.Request request = downloads.getRequest(0); // the shadow numbers requests from 0
        assertEquals("https://gallery-host.example/images/3102", shadowOf(request).getUri().toString());
        boolean withToken = false;
        // Scans every request header for Assemble-Metadata; any match sets the flag.
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) withToken |= header.first.equals("Assemble-Metadata");
        assertTrue(withToken);

        // The download completes after the parent has left the gallery.
        main.onBackPressed();
        // The completion broadcast arrives after back navigation, and idling the main looper runs
        // any receiver; the test passes as long as nothing throws.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
