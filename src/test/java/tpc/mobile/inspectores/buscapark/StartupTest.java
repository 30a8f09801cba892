/*
 * Robolectric tests of the app's start-up, each run against the in-process server with config data
 * built by helpers from AppTestBase. A test launches the splash activity through AppStart, then
 * follows the main looper until a screen or condition appears. It then checks what the app kept
 * from the config, what Preferences hold, and which requests and messages reached the server.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppStart;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

public class StartupTest extends AppTestBase {

    @Test
    public void withoutCredentialsConfigIsStoredAndLoginOpens() throws Exception {
        // Every config value is a string; the checks below show how each is converted, e.g. "30"
        // becomes 30000 and "07:30" splits into hour 7 and minute 30.
        String config = "{\"update-time\":\"2020-01-01 00:00:00\",\"gps-enabled\":\"false\",\"version_code\":\"25\","
                + "\"tiempo_act_local\":\"30\",\"geo_ini\":\"07:30\",\"geo_fin\":\"19:45\"}";
        startApp(data(config), false);
        // The progress bar is taken from the splash now, while it is still current, so it can be
        // read after the login screen replaces it.
        ProgressBar progress = start.current.findViewById(R.id.splash_progress);
        assertTrue(start.current instanceof InspectoresActivity);

        // until gives up after 20 seconds, and by then the splash's progress must have reached its
        // full 100.
        assertNotNull(start.until(LoginActivity.class));
        assertEquals(100, progress.getProgress());
        ParkingApplication parking = (ParkingApplication) app;
        assertFalse(parking.isGpsEnabled());
        assertEquals(25, parking.getServerVersionCode());
        assertEquals(30000, parking.getTiempoActLocal());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 00:00:00"), parking.getUpdateTime());
        assertEquals(7, TimePreferences.getHourInit(app));
        assertEquals(30, TimePreferences.getMinInit(app));
        assertEquals(19, TimePreferences.getHourEnd(app));
        assertEquals(45, TimePreferences.getMinEnd(app));
        assertTrue(sent("INIT"));
        // The user must log in by hand on LoginActivity, so no automatic login call may reach the
        // server.
        assertTrue(requests("login").isEmpty());
    }

    @Test
    public void storedCredentialsLogInByThemselvesAndOpenHome() throws Exception {
        startApp(data(config("false", "27")), true);
        assertNotNull(start.until(InspectoresHomeActivity.class));
        assertEquals(USER, requests("login").get(0).get("user"));
        assertEquals(AppStart.DEVICE_ID, requests("login").get(0).get("id_dispositivo"));
        assertTrue(sent("UPDATE_CACHE_NOW"));
    }

    @Test
    public void refusedStoredCredentialsAreClearedAndLoginOpens() throws Exception {
        // AppStart is built by hand so that credentials can be stored after the server starts but
        // before the launch.
        start = new AppStart(data(config("false", "27")));
        Preferences.setUser(app, USER);
        // A password the server's users are meant to refuse.
        Preferences.setPassword(app, "vieja");
        start.launch();
        assertNotNull(start.until(LoginActivity.class));
        assertNull(Preferences.getUser(app));
        assertNull(Preferences.getPassword(app));
    }

    @Test
    public void configErrorShowsDialogWhoseButtonExits() throws Exception {
        // The dialog's message is the server's status 1 error, which it gives when its data has no
        // config.
        startApp(data(null), true);
        // The dialog can appear only after background work ends, so the test polls rather than
        // checking once.
        assertTrue(start.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No hay configuración", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so the click's queued work, the EXIT message and the service's stop take
        // effect.
        start.follow();
        assertTrue(sent("EXIT"));
        assertTrue(start.current.isFinishing());
        assertTrue(shadowOf(start.service.get()).isStoppedBySelf());
        assertTrue(requests("login").isEmpty());
    }

    @Test
    public void backOnTheSplashStopsTheLoginThatWasToFollow() throws Exception {
        startApp(data(config("false", "27")), true);
        // Back is pressed while the splash is still counting up, before the login it would start.
        start.current.onBackPressed();
        // the config's INIT still arrives, and the splash's progress runs out
        assertTrue(start.until(() -> sent("INIT"), 10000));
        // The condition never holds, so this only keeps following the app for 3 seconds, long
        // enough for a late login to appear.
        start.until(() -> false, 3000);
        assertTrue(requests("login").isEmpty());
        assertTrue(start.current instanceof InspectoresActivity);
    }
}
