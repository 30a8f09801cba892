// The app's start under Robolectric, its host here (see README): it does the system's part and no
// more. It starts the stand-in server with the given data, sets the device (an id, a connected
// network, a GPS), builds the launcher activity, creates ParkingService from the intent the app
// started, runs the main looper and builds each activity the app starts next.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import tpc.mobile.inspectores.buscapark.InspectoresActivity;

public class AppStart {

    public static final String DEVICE_ID = "356938035643809";

    public final InspectorsServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> otherIntents = new ArrayList<>();
    public Activity current;
    public ServiceController<? extends Service> service;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    /** Starts the server (null data: the data file in stubs/server) and sets up the device. */
    public AppStart(String dataJson) throws Exception {
        if (dataJson == null)
            dataJson = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8");
        server = InspectorsServer.start(dataJson, new File("stubs/server/files"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        setOnline(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Builds the launcher activity as the system would, and the service it starts. */
    public AppStart launch() {
        open(new Intent(app, InspectoresActivity.class).setAction(Intent.ACTION_MAIN));
        follow();
        return this;
    }

    /** Runs the main looper and builds every activity and service the app started meanwhile. */
    public void follow() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Only onCreate runs here. The system's startService also calls onStartCommand, and a
            // second start reaches the running instance rather than a new one, which here replaces
            // service.
            service = Robolectric.buildService(classOf(next.getComponent()), next).create();
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents are only kept here, where the system would resolve them through
            // intent filters.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()))
                otherIntents.add(next);
            else
                open(next);
        }
    }

    public Activity open(Intent intent) {
        // The previous activity stays resumed, where the system would pause and stop it.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(classOf(intent.getComponent()), intent).setup();
        activities.add(c);
        current = c.get();
        return current;
    }

    /** Follows the app until the condition holds, at most the given time. */
    public boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            follow();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Follows the app until an activity of this class is the current one. */
    public <T extends Activity> T until(Class<T> screen) {
        until(() -> screen.isInstance(current), 20000);
        return screen.cast(current);
    }

    /** Saves a picture of the current screen as target/screens/NAME.png. */
    public File screenshot(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Closes what is still open, as the system would when the process ends. */
    public void stop() {
        for (ActivityController<? extends Activity> c : activities)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        if (service != null)
            service.destroy();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(ComponentName component) {
        try {
            return (Class<T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
