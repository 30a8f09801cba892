/*
 * Tests the service layer beneath the screens. One test checks that JacksonParser maps JSON into
 * result objects. The other checks that ServiceTask routes an action's outcome to the matching
 * callback method. Parsing needs no server, while the task test starts the stub server through
 * AppStart and polls for callbacks because the tasks run asynchronously.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppStart;
import tpc.mobile.inspectores.buscapark.model.Config;
import tpc.mobile.inspectores.buscapark.services.api.GetConfigAction;
import tpc.mobile.inspectores.buscapark.services.api.GetConfigResult;
import tpc.mobile.inspectores.buscapark.services.api.LoginResult;
import tpc.mobile.inspectores.buscapark.services.core.Action;
import tpc.mobile.inspectores.buscapark.services.core.AsyncCallback;
import tpc.mobile.inspectores.buscapark.services.core.JacksonParser;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.Result;
import tpc.mobile.inspectores.buscapark.services.core.ServiceException;
import tpc.mobile.inspectores.buscapark.services.core.ServiceResult;
import tpc.mobile.inspectores.buscapark.services.core.ServiceTask;

@RunWith(RobolectricTestRunner.class)
public class ServiceCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Parses from a UTF-8 byte stream, as a response body would arrive.
     */
    private static <R extends Result> R parse(Class<R> type, String json) throws Exception {
        return new JacksonParser<R>(type).parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void jacksonMapsLoginAndConfigResults() throws Exception {
        // The unknown "extra" key must be ignored rather than make parsing fail.
        LoginResult login = parse(LoginResult.class,
                "{\"status\":0,\"login_result\":{\"login_successful\":true,\"welcome_msg\":\"Hola\"},\"extra\":1}");
        assertEquals(0, login.getStatus());
        assertTrue(login.getValues().getLoginSuccesful());
        assertEquals("Hola", login.getValues().getWelcomeMsg());

        // Config values arrive as strings and are converted: version_code "31" becomes 31,
        // tiempo_act_local "45" becomes 45, and update-time is read with the yyyy-MM-dd HH:mm:ss
        // pattern.
        GetConfigResult result = parse(GetConfigResult.class, "{\"status\":0,\"config\":{\"update-time\":\"2024-03-05 06:07:08\","
                + "\"gps-enabled\":\"true\",\"version_code\":\"31\",\"tiempo_act_local\":\"45\",\"geo_ini\":\"08:15\",\"geo_fin\":\"x\"}}");
        Config config = result.getConfig();
        assertEquals("true", config.getGpsEnabled());
        assertEquals(31, (int) config.getVersionCode());
        assertEquals(45, (int) config.getTiempoActLocal());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 06:07:08"), config.getUpdateTime());
        // geo_ini "08:15" splits into hour 8 and minute 15.
        assertEquals(8, config.getGeoIniHour(app));
        assertEquals(15, config.getGeoIniMin(app));
        // An unreadable end falls back to the stored window (18:00 by default)
        assertEquals(18, config.getGeoFinHour(app));
        assertEquals(0, config.getGeoFinMin(app));

        // A non-zero status keeps the errors text and leaves the config null.
        GetConfigResult failed = parse(GetConfigResult.class, "{\"status\":4,\"errors\":\"Sin datos\"}");
        assertEquals(4, failed.getStatus());
        assertEquals("Sin datos", failed.getErrors());
        assertNull(failed.getConfig());
    }

    @Test
    public void taskSendsServiceStatusAndOtherFailuresToTheirCallbacks() throws Exception {
        AppStart start = new AppStart(AppTestBase.data(null));
        List<String> calls = new ArrayList<>();
        // Records each callback as a line of text, so the calls can be checked for count, order
        // and which method ran.
        AsyncCallback<ServiceResult> callback = new AsyncCallback<ServiceResult>() {
            @Override public void onSuccess(ServiceResult result) { calls.add("ok " + result.getResult(0).getStatus()); }
            @Override public void onFailure(int errorCode, String msg) { calls.add("status " + errorCode + " " + msg); }
            @Override public void onFailure(String title, String msg, Throwable e) { calls.add("other " + title); }
        };
        // The service answers config with status 1 when it has none
        ServiceTask task = new ServiceTask(app, new GetConfigAction(app));
        task.setCallback(callback);
        task.execute();
        assertTrue(start.until(() -> calls.size() == 1, 10000));
        // A status returned by the service goes to onFailure(int, String), with code 1 and the
        // server's message.
        assertEquals("status 1 No hay configuración", calls.get(0));

        // A network failure goes to the three-argument onFailure, with the offline title.
        start.setOnline(false);
        task = new ServiceTask(app, new GetConfigAction(app));
        task.setCallback(callback);
        task.execute();
        assertTrue(start.until(() -> calls.size() == 2, 10000));
        assertEquals("other " + app.getString(R.string.services_error_offline_title), calls.get(1));

        // A cancelled task calls nothing
        task = new ServiceTask(app, new Action<Result>() {
            @Override public Result execute(List<Param> params) throws ServiceException { return new Result(); }
            @Override public Result execute(Param... params) throws ServiceException { return new Result(); }
        });
        // The action returns at once, so cancelling immediately after execute is the only thing
        // that can stop the callback. The 300 ms wait gives a late callback time to arrive before
        // the count is checked.
        task.setCallback(callback);
        task.execute();
        task.cancel(true);
        start.until(() -> false, 300);
        assertEquals(2, calls.size());
        // The two config tasks earlier in this test made requests to the stub server, and those
        // were recorded.
        assertFalse(start.server.requests.isEmpty());
    }
}
