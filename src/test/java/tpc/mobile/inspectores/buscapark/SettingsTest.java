/*
 * Tests the settings screen opened from the home screen's menu. tapSetting launches the app and
 * follows it to home, opens the settings, fills the list and taps one row, returning the dialog
 * that appears. The tests then change the text size or the password. The password tests check the
 * toast, the stored preference, and what the stub server holds and received.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tpc.mobile.inspectores.buscapark.utils.ChangePassPreference;
import tpc.mobile.inspectores.buscapark.utils.Preferences;

public class SettingsTest extends AppTestBase {

    private InspectoresHomeActivity home;

    /** Opens the settings from the home screen's menu and taps the preference in that row. */
    private AlertDialog tapSetting(int row) throws Exception {
        startApp(data(config("false", "27")), true);
        home = start.until(InspectoresHomeActivity.class);
        assertNotNull(home);
        // Clicking the menu item and then running follow lets the settings fragment appear in
        // home_content before the list is read.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        start.follow();
        ListView list = home.findViewById(android.R.id.list);
        // Robolectric does no layout pass, so the list's items have to be populated before a row
        // can be clicked.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void changePassword(String newPassword) {
        // Finds the settings fragment in home_content and takes the edit field of the password
        // preference, whose dialog is the latest one open.
        SettingsFragment settings = (SettingsFragment) home.getFragmentManager().findFragmentById(R.id.home_content);
        EditText field = ((ChangePassPreference) settings.findPreference("setting_password")).getEditText();
        field.setText(newPassword);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void chosenTextSizeAppliesToThePlateFieldsOnReturn() throws Exception {
        // The text-size dialog offers four choices.
        assertEquals(4, tapSetting(0).getListView().getCount());
        // the size dialog hands the chosen value to the preference's change listener
        Preference size = ((SettingsFragment) home.getFragmentManager()
                .findFragmentById(R.id.home_content)).findPreference("setting_font_size2");
        // The value is passed as the string "3" and is expected to be stored as the integer 3.
        size.getOnPreferenceChangeListener().onPreferenceChange(size, "3");
        assertEquals(3, Preferences.getHomeFontSize(app));

        // Back from settings returns to home without finishing it or broadcasting EXIT.
        home.onBackPressed();
        start.follow();
        float density = app.getResources().getDisplayMetrics().scaledDensity;
        // Size 3 is expected to give 40 sp, so the pixel size is 40 times the scaled density.
        assertEquals(40 * density, ((EditText) home.findViewById(R.id.home_plate_chars)).getTextSize(), 0.1);
        assertEquals(40 * density, ((EditText) home.findViewById(R.id.home_plate_numbers)).getTextSize(), 0.1);
        assertFalse(home.isFinishing());
        assertFalse(sent("EXIT"));
    }

    @Test
    public void passwordChangeStoresTheNewPassword() throws Exception {
        tapSetting(1);
        changePassword("nueva456");
        assertTrue(start.until(() -> app.getString(R.string.settings_password_changed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("nueva456", Preferences.getPassword(app));
        assertEquals("nueva456", start.server.password(USER));
        // The change request carries the old password taken from preferences, together with the
        // user.
        assertEquals(PASS, requests("cambiopass").get(0).get("pass_actual"));
        assertEquals(USER, requests("cambiopass").get(0).get("user"));
    }

    @Test
    public void refusedPasswordChangeKeepsTheStoredPassword() throws Exception {
        tapSetting(1);
        // The stored password is made wrong after the dialog opens. The request then carries a
        // current password that does not match, so the server's password and the stored one are
        // both expected to stay as they were.
        Preferences.setPassword(app, "equivocada");
        changePassword("nueva456");
        assertTrue(start.until(() -> app.getString(R.string.settings_error_change_pass).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("equivocada", Preferences.getPassword(app));
        assertEquals(PASS, start.server.password(USER));
    }
}
