/*
 * Drives the login screen through the shared harness, covering empty fields, a refused password, a
 * successful login and an offline device. openLogin starts the app with a config and lets the
 * harness follow it to LoginActivity. type fills both fields, and each test submits with the
 * button or the keyboard's send action. The checks cover the latest toast, the stored credentials,
 * the login requests the stub server recorded and the broadcasts the app sent.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tpc.mobile.inspectores.buscapark.utils.Preferences;

public class LoginTest extends AppTestBase {

    private LoginActivity login;

    private LoginActivity openLogin() throws Exception {
        startApp(data(config("false", "27")), false);
        login = start.until(LoginActivity.class);
        assertNotNull(login);
        return login;
    }

    private void type(String user, String pass) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(pass);
    }

    /**
     * Toasts that depend on a server answer appear asynchronously, so this polls for up to 10 s
     * instead of reading once.
     */
    private void waitToast(String text) {
        assertTrue(start.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void emptyUserOrPasswordShowsItsToastAndSendsNothing() throws Exception {
        openLogin();
        type("", "x");
        login.findViewById(R.id.login_enter_btn).performClick();
        // The empty-field toasts are checked right after the click, with no waiting, and the
        // username is checked first.
        assertEquals(login.getString(R.string.login_incorrect_empty_username), ShadowToast.getTextOfLatestToast());
        // A password made of one space is expected to count as empty.
        type(USER, " ");
        ((EditText) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(login.getString(R.string.login_incorrect_empty_password), ShadowToast.getTextOfLatestToast());
        // The condition is never true, so this just lets pending work run for 300 ms, giving a
        // late login request time to be recorded before asserting there was none.
        start.until(() -> false, 300);
        assertTrue(requests("login").isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        openLogin();
        type(USER, "otra");
        ((EditText) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        // This text comes from the stub server's answer, not from a string resource.
        waitToast("Usuario o contraseña incorrectos");
        // The typed password reaches the server unchanged.
        assertEquals("otra", requests("login").get(0).get("pass"));
        assertFalse(login.isFinishing());
        assertTrue(start.current == login);
        // A refused login must not ask for a cache update.
        assertFalse(sent("UPDATE_CACHE_NOW"));
    }

    @Test
    public void rightPasswordStoresCredentialsAndOpensHome() throws Exception {
        openLogin();
        type(USER, PASS);
        login.findViewById(R.id.login_enter_btn).performClick();
        InspectoresHomeActivity home = start.until(InspectoresHomeActivity.class);
        assertNotNull(home);
        // A successful login is expected to show a welcome toast built from the user name, store
        // both credentials, broadcast UPDATE_CACHE_NOW and finish the login screen.
        assertEquals("Bienvenido " + USER, ShadowToast.getTextOfLatestToast());
        assertEquals(USER, Preferences.getUser(app));
        assertEquals(PASS, Preferences.getPassword(app));
        assertTrue(sent("UPDATE_CACHE_NOW"));
        assertTrue(login.isFinishing());
        assertNotNull(home.findViewById(R.id.home_plate_chars));
        assertNotNull(home.findViewById(R.id.history_rows_panel));
    }

    @Test
    public void offlineShowsTheOfflineMessage() throws Exception {
        openLogin();
        // Going offline after the screen is open makes the submit show the offline resource
        // message and store no user.
        start.setOnline(false);
        type(USER, PASS);
        login.findViewById(R.id.login_enter_btn).performClick();
        waitToast(login.getString(R.string.services_error_offline_msg));
        assertNull(Preferences.getUser(app));
    }
}
