package dk.velberel.bnet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.fragments.FeedFragment;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {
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

    // Issue 9 / start path: BNetActivity for a logged-in profile shows its drawer and the feed start screen.
    @Test
    public void mainScreenShowsDrawerAndFeed() throws InterruptedException {
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.drawer_layout));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_feed).isVisible());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeedFragment));
    }
}
