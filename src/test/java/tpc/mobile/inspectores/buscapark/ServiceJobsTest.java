/*
 * Covers the app's background jobs. These are GPS position reporting and how it stops on exit,
 * downloading a newer version and handing it to the package installer, a failed download, and the
 * my-tickets screen's back arrow. Each test drives the app through AppStart: launch starts it,
 * follow runs pending work, and until polls for a condition. The tests then read what the stub
 * server recorded and which intents left the app.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import tpc.mobile.inspectores.buscapark.utils.Preferences;

public class ServiceJobsTest extends AppTestBase {

    /**
     * Builds a GPS fix at the current time with a fixed accuracy of 12.5, which the report must
     * carry as precision.
     */
    private static Location location(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(12.5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void gpsLocationIsReportedInsideTheWindowAndUpdatesStopOnExit() throws Exception {
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        start = new AppStart(data(config("true", "27")));
        // The fix is simulated before launch, so one is already available when the app starts.
        shadowOf(gps).simulateLocation(location(-34.9, -56.16));
        // The credentials are stored before launch, and the report is expected to carry this user.
        Preferences.setUser(app, USER);
        Preferences.setPassword(app, PASS);
        start.launch();
        assertTrue(start.until(() -> !start.server.locations.isEmpty(), 20000));
        Map<String, String> report = start.server.locations.get(0);
        assertEquals(USER, report.get("usuario"));
        assertEquals("-34.9", report.get("latitud"));
        assertEquals("-56.16", report.get("longitud"));
        assertEquals("12.5", report.get("precision"));
        assertEquals("false", report.get("cache_hit"));

        ParkingApplication parking = (ParkingApplication) app;
        // The test expects GPS to be enabled under this config.
        assertTrue(parking.isGpsEnabled());
        // A later fix must reach the application's current location once pending work has run.
        shadowOf(gps).simulateLocation(location(-34.8, -56.1));
        start.follow();
        assertEquals(-34.8, parking.getLocation().getLatitude(), 0.0001);

        InspectoresHomeActivity home = start.until(InspectoresHomeActivity.class);
        // Pressing back on home is expected to broadcast EXIT and make the service stop itself.
        home.onBackPressed();
        start.follow();
        assertTrue(sent("EXIT"));
        assertTrue(shadowOf(start.service.get()).isStoppedBySelf());
        start.service.destroy();
        // After the service is destroyed, a new fix must not change the stored location. This
        // shows the location updates were removed.
        shadowOf(gps).simulateLocation(location(1, 1));
        start.follow();
        assertEquals(-34.8, parking.getLocation().getLatitude(), 0.0001);
        start.service = null;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Writes a package file named after version 28 into a temporary folder, which the stub
        // server is then given to serve.
        File files = Files.createTempDirectory("apps").toFile();
        byte[] apk = "paquete de la version 28".getBytes("UTF-8");
        Files.write(new File(files, "T2Parking_vc_28.apk").toPath(), apk);
        start = new AppStart(data(config("false", "28")));
        start.server.load(data(config("false", "28")), files);
        start.launch();
        assertTrue(start.until(() -> sent("UPDATE_APP_T2PARKING"), 20000));
        // When an update is due, the normal INIT broadcast is not expected.
        assertFalse(sent("INIT"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_app_dialog_msg), shadowOf(dialog).getMessage().toString());

        // Accepting the dialog starts the download. The test then expects an ACTION_VIEW intent
        // with the package MIME type, pointing at a file in the public Downloads folder whose
        // bytes match what the server served. It also expects an EXIT broadcast and the current
        // screen to finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(start.until(() -> !start.otherIntents.isEmpty(), 20000));
        Intent install = start.otherIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "T2Parking_vc_28.apk"), saved);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertTrue(sent("EXIT"));
        assertTrue(start.current.isFinishing());
    }

    @Test
    public void failedDownloadShowsTheUpdateError() throws Exception {
        // No package file is given to the server in this test, and accepting the dialog is
        // expected to end in the update error toast.
        startApp(data(config("false", "29")), false);
        assertTrue(start.until(() -> sent("UPDATE_APP_T2PARKING"), 20000));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(start.until(() -> app.getString(R.string.update_app_error).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A failed download must send no install intent and leave the current screen open.
        assertTrue(start.otherIntents.isEmpty());
        assertFalse(start.current.isFinishing());
    }

    @Test
    public void myTicketsOpensWithAToolbarWhoseArrowReturns() throws Exception {
        start = new AppStart(data(config("false", "27")));
        // Opened straight from an intent, and the package manager must resolve the activity by its
        // class name.
        MyTicketsActivity tickets = (MyTicketsActivity) start.open(new Intent(app, MyTicketsActivity.class));
        assertEquals(MyTicketsActivity.class.getName(),
                app.getPackageManager().getActivityInfo(tickets.getComponentName(), 0).name);
        pressBackArrow(tickets);
        assertTrue(tickets.isFinishing());
    }
}
