/*
 * Robolectric tests that start BNetActivity for a parent logged in against the StandIn backend and
 * check that the feed comes up. The backend runs for the whole class. Pending calls are cancelled
 * after each test so a late answer cannot reach the next test's screens. Each test calls
 * StandIn.logIn first, so the activity starts with a session token and a set Profile.
 */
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

    // Start path: BNetActivity for a logged-in profile shows its drawer and the feed start screen.
    @Test
    public void mainScreenShowsDrawerAndFeed() throws InterruptedException {
        StandIn.logIn();
        // setup() runs the activity through create, start and resume, so its fragments are
        // attached before the checks.
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.drawer_layout));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_feed).isVisible());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeedFragment));
    }

    // A parent whose name is blank and a child not yet placed (served without its Institution) still get the main screen.
    @Test
    public void mainScreenStartsForBlankNameAndUnplacedChild() throws InterruptedException {
        // The edits take the State's lock, as logIn does when it opens a session, and come before
        // logIn so the Profile it builds from GET /users/me reflects them.
        synchronized (StandIn.state()) {
            StandIn.state().user(StandIn.USER).Name = " ";
            StandIn.state().child(102).InstitutionId = 0;
        }
        StandIn.logIn();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeedFragment));
    }
}
