package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private AppStart start;

    @After
    public void tearDown() {
        start.stop();
    }

    @Test
    public void launcherShowsSplashThenLogin() throws Exception {
        start = new AppStart(null).launch();
        assertTrue(start.current instanceof InspectoresActivity);
        assertNotNull(start.current.findViewById(R.id.splash_progress));
        assertNotNull(start.service);
        assertTrue(start.current.getClass().getName(), start.until(LoginActivity.class) != null);
    }
}
