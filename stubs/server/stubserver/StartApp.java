// The start command (see README): runs the app under Robolectric against the stand-in server with
// the data file stubs/server/data.json and saves each screen it reaches in target/screens/.
// Not a test: its name keeps it out of the test command unless asked with -Dtest=StartApp.
package stubserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tpc.mobile.inspectores.buscapark.InspectoresHomeActivity;
import tpc.mobile.inspectores.buscapark.LoginActivity;
import tpc.mobile.inspectores.buscapark.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppStart start = new AppStart(null);
        String user = System.getProperty("user", "inspector");
        if (start.server.password(user) != null) {
            Preferences.setUser(start.app, user);
            Preferences.setPassword(start.app, start.server.password(user));
        }
        start.launch();
        System.out.println("Splash: " + start.screenshot("1-splash"));
        start.until(() -> start.current instanceof LoginActivity || start.current instanceof InspectoresHomeActivity, 20000);
        start.until(() -> false, 3000);
        System.out.println(start.current.getClass().getSimpleName() + ": " + start.screenshot("2-" + start.current.getClass().getSimpleName()));
        start.stop();
    }
}
