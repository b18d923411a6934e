/*
 * Checks under Robolectric that the manifest's Application object is the very one
 * ApplicationContext returns from both getInstance and getAppContext once the app has started.
 */
package dk.velberel.bnet;

import static org.junit.Assert.assertSame;

import dk.velberel.bnet.api.ApplicationContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void manifestApplicationIsCreated() {
        assertSame(RuntimeEnvironment.getApplication(), ApplicationContext.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), ApplicationContext.getAppContext());
    }
}
