/*
 * Shared Robolectric base for tests that run the whole app. Builder methods produce the JSON the
 * AppStart server is seeded with: one inspector, an optional config and tickets timed relative to
 * now. startApp launches the app from its start, with or without saved credentials, and helpers
 * read back the requests the server received and the broadcasts the app sent. stopApp runs after
 * each test.
 */
package tpc.mobile.inspectores.buscapark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppStart;
import tpc.mobile.inspectores.buscapark.utils.Preferences;

/** Runs the app from its start against the stand-in server, with data each test makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String USER = "inspector";
    protected static final String PASS = "clave123";

    protected AppStart start;
    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopApp() {
        // start stays null in tests that never call startApp or build an AppStart, so nothing is
        // stopped then.
        if (start != null)
            start.stop();
    }

    /** A date the given minutes from now, as the service writes it. */
    protected static String at(int minutes) {
        // The long factor 60000L keeps large minute offsets from overflowing int; the pattern is
        // the one AppsUtils.getDate parses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    protected static String ticket(long id, String plate, int fromMinutes, int toMinutes) {
        // The phone's last digit is id % 10, so ticket 103 gets "099123453"; creation and start
        // times both use fromMinutes.
        return "{\"id\":" + id + ",\"estado\":\"A\",\"matricula\":\"" + plate + "\",\"celular\":\"09912345" + id % 10
                + "\",\"creado\":\"" + at(fromMinutes) + "\",\"inicio\":\"" + at(fromMinutes) + "\",\"fin\":\"" + at(toMinutes) + "\"}";
    }

    protected static String config(String gps, String versionCode) {
        return "{\"update-time\":\"2020-01-01 00:00:00\",\"gps-enabled\":\"" + gps + "\",\"version_code\":\"" + versionCode
                + "\",\"tiempo_act_local\":\"60\",\"geo_ini\":\"00:00\",\"geo_fin\":\"23:59\"}";
    }

    protected static String data(String config, String... tickets) {
        // A null config leaves the "config" key out entirely; "users" maps USER to PASS.
        return "{\"users\":{\"" + USER + "\":\"" + PASS + "\"}," + (config == null ? "" : "\"config\":" + config + ",")
                + "\"tickets\":[" + String.join(",", tickets) + "]}";
    }

    /** Starts the app, logged in as the data's inspector when asked. */
    protected AppStart startApp(String data, boolean loggedIn) throws Exception {
        start = new AppStart(data);
        if (loggedIn) {
            // The credentials are stored before launch, so they are already in place when the app
            // starts.
            Preferences.setUser(app, USER);
            Preferences.setPassword(app, PASS);
        }
        return start.launch();
    }

    /** Taps the toolbar's back arrow. */
    protected static void pressBackArrow(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Each ImageButton child of the toolbar is clicked; the navigation arrow is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
    }

    protected List<Map<String, String>> requests(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        // Matching requests are copied while holding start.server's monitor, so callers can
        // inspect them after the lock is released.
        synchronized (start.server) {
            for (Map<String, String> r : start.server.requests)
                if (action.equals(r.get("action")))
                    found.add(r);
        }
        return found;
    }

    protected boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction()))
                return true;
        return false;
    }
}
