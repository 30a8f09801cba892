/*
 * Exercises the tickets cache end to end: the full daily download that replaces the table and its
 * failure path, updates started by UPDATE_CACHE_NOW, downloads started by clock or date changes,
 * and the cache screen's list and ticket dialog. Each test seeds the AppStart server, launches the
 * app and polls with start.until for server requests, CACHE_UPDATED broadcasts or table contents,
 * reading the table directly through TicketDAO.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.AppStart;
import tpc.mobile.inspectores.buscapark.db.TicketDAO;
import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

public class CacheTest extends AppTestBase {

    private List<Long> cachedIds() {
        // Ids are sorted, so comparisons do not depend on table order.
        TicketDAO dao = new TicketDAO(((ParkingApplication) app).getParkingDB());
        dao.read();
        List<Long> ids = new ArrayList<>();
        for (Ticket t : dao.getCache())
            ids.add(t.id);
        Collections.sort(ids);
        return ids;
    }

    private int cacheUpdates() {
        // Counts every CACHE_UPDATED sent so far; tests take the count before acting and wait for
        // it to grow.
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("CACHE_UPDATED".equals(i.getAction()))
                n++;
        return n;
    }

    private InspectoresHomeActivity loadedHome(String data) throws Exception {
        startApp(data, true);
        InspectoresHomeActivity home = start.until(InspectoresHomeActivity.class);
        // Waits up to 10 s for the first CACHE_UPDATED; the never-true condition after it just
        // waits one second.
        assertTrue(start.until(() -> cacheUpdates() >= 1, 10000));
        // the update that the login asked for follows the full download
        start.until(() -> false, 1000);
        return home;
    }

    @Test
    public void fullDownloadReplacesTheTableWithTheDaysTickets() throws Exception {
        // The "clock_offset_s" key is spliced in by dropping the data's opening brace; with 600
        // the app's time is expected about 600000 ms ahead. Ticket 3 ended 1950 minutes ago and is
        // expected to be left out.
        start = new AppStart("{\"clock_offset_s\":600," + data(config("false", "27"),
                ticket(1, "AAA111", -30, 30), ticket(2, "BBB222", -10, 50), ticket(3, "CCC333", -2000, -1950)).substring(1));
        // Ticket 99 is stored first, so its absence later shows the download replaced the table
        // instead of adding to it.
        insertCached(99);
        assertTrue(Preferences.getTicketsNow(app));

        start.launch();
        assertTrue(start.until(() -> cacheUpdates() == 1, 20000));
        assertEquals(Arrays.asList(1L, 2L), cachedIds());
        assertEquals(AppStart.DEVICE_ID, requests("tickets_dia").get(0).get("id_dispositivo"));
        assertFalse(Preferences.getTicketsNow(app));
        assertFalse(Preferences.isStartingCache(app));
        long offset = TimePreferences.getTime(app) - System.currentTimeMillis();
        assertTrue(String.valueOf(offset), Math.abs(offset - 600000) < 5000);
    }

    private void insertCached(long id) {
        TicketDAO dao = new TicketDAO(((ParkingApplication) app).getParkingDB());
        dao.write();
        Ticket old = new Ticket();
        old.id = id; old.plate = "OLD999"; old.phoneCell = "0"; old.created = old.init = old.end = new Date();
        dao.insert(old);
    }

    @Test
    public void failedFullDownloadShowsToastAndMarksTheDateFailed() throws Exception {
        start = new AppStart(data(config("false", "27"), ticket(1, "AAA111", -30, 30)));
        // With no device id, the full download is expected to fail: toast shown, download still
        // due, no CACHE_UPDATED, and ticket 99 kept.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        insertCached(99);
        start.launch();
        assertTrue(start.until(() -> app.getString(R.string.splash_load_cache_error).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(Preferences.getTicketsNow(app));
        assertFalse(Preferences.isStartingCache(app));
        assertEquals(0, cacheUpdates());
        // the cache kept for offline checks
        assertEquals(Arrays.asList(99L), cachedIds());
    }

    @Test
    public void updateBatchThatCannotBeStoredFailsAndAFullDownloadBringsItsTickets() throws Exception {
        loadedHome(data(config("false", "27"), ticket(1, "AAA111", -30, 30)));
        // Ticket 5 is complete; ticket 6 lacks "celular".
        start.server.addTicket(JsonParser.parseString(ticket(5, "EEE555", 0, 60)).getAsJsonObject());
        JsonObject noPhone = JsonParser.parseString(ticket(6, "FFF666", 0, 60)).getAsJsonObject();
        noPhone.remove("celular");
        start.server.addTicket(noPhone);
        app.sendBroadcast(new Intent("UPDATE_CACHE_NOW"));
        // The batch holding ticket 6 is expected to fail and a second tickets_dia download to
        // follow, leaving tickets 1 and 5 only.
        assertTrue(start.until(() -> requests("tickets_dia").size() == 2, 10000));
        assertTrue(start.until(() -> cachedIds().equals(Arrays.asList(1L, 5L)), 10000));
    }

    @Test
    public void updateNowAddsNewTicketsWithoutClearingAndWaitsForAFullDownload() throws Exception {
        loadedHome(data(config("false", "27"), ticket(1, "AAA111", -30, 30)));
        start.server.addTicket(JsonParser.parseString(ticket(5, "EEE555", 0, 60)).getAsJsonObject());
        int updates = requests("actualizar").size();
        int broadcasts = cacheUpdates();

        // While the starting flag is set, UPDATE_CACHE_NOW is expected to send no actualizar
        // request; the one-second wait gives the app time to act.
        Preferences.setStartingCache(app, true);
        app.sendBroadcast(new Intent("UPDATE_CACHE_NOW"));
        start.until(() -> false, 1000);
        assertEquals(updates, requests("actualizar").size());

        // Once the flag is cleared, ticket 5 is expected next to 1, plus a CACHE_UPDATED, with
        // still only the launch's tickets_dia request.
        Preferences.setStartingCache(app, false);
        app.sendBroadcast(new Intent("UPDATE_CACHE_NOW"));
        assertTrue(start.until(() -> cachedIds().size() == 2, 10000));
        assertEquals(Arrays.asList(1L, 5L), cachedIds());
        assertTrue(start.until(() -> cacheUpdates() > broadcasts, 5000));
        assertEquals(1, requests("tickets_dia").size());
    }

    @Test
    public void clockOrDateChangeStartsAFullDownloadAtOnce() throws Exception {
        loadedHome(data(config("false", "27"), ticket(1, "AAA111", -30, 30)));
        int broadcasts = cacheUpdates();
        // Each broadcast must cause exactly one more tickets_dia request before the next is sent.
        for (String change : new String[] {Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED}) {
            int downloads = requests("tickets_dia").size();
            app.sendBroadcast(new Intent(change));
            assertTrue(change, start.until(() -> requests("tickets_dia").size() == downloads + 1, 10000));
        }
        assertTrue(start.until(() -> cacheUpdates() >= broadcasts + 2, 10000));
        assertEquals(Arrays.asList(1L), cachedIds());
    }

    @Test
    public void cacheScreenListsTicketsAndShowsTheTappedOnesDetails() throws Exception {
        // The first 16 characters, down to the minute, of ticket 21's start time, as the dialog is
        // expected to show it.
        String start21 = at(-30).substring(0, 16);
        InspectoresHomeActivity home = loadedHome(data(config("false", "27"),
                ticket(21, "AAA111", -30, 30), ticket(103, "BBB222", -10, 50)));
        shadowOf(home).clickMenuItem(R.id.menu_cache);
        CacheActivity cache = start.until(CacheActivity.class);
        assertNotNull(cache);
        ListView list = cache.findViewById(R.id.cache_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("103", ((TextView) list.getChildAt(0).findViewById(R.id.cache_info_row_id)).getText().toString());
        assertEquals("BBB222", ((TextView) list.getChildAt(0).findViewById(R.id.cache_info_row_plate)).getText().toString());
        assertEquals("21", ((TextView) list.getChildAt(1).findViewById(R.id.cache_info_row_id)).getText().toString());

        shadowOf(list).performItemClick(0);
        // 099123453 is the phone ticket() builds for id 103.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ticket 103", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Matricula: BBB222\nTelefono: 099123453\n"));
        dialog.dismiss();
        shadowOf(list).performItemClick(1);
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog() && dialog.isShowing());
        // Robolectric's showDialog prepares a managed dialog only when it creates it; the framework
        // prepares it on every show, as here
        cache.onPrepareDialog(0, dialog);
        // The message is read from the dialog's own TextView, after onPrepareDialog has refilled
        // it for ticket 21.
        String msg = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(msg, msg.startsWith("Matricula: AAA111\n"));
        assertTrue(msg, msg.contains("Inicio: " + start21));

        // With the screen open, a new ticket and UPDATE_CACHE_NOW should grow the list to three
        // rows and show the cache_updating toast.
        start.server.addTicket(JsonParser.parseString(ticket(150, "CCC333", 0, 60)).getAsJsonObject());
        app.sendBroadcast(new Intent("UPDATE_CACHE_NOW"));
        assertTrue(start.until(() -> list.getCount() == 3, 10000));
        assertEquals(app.getString(R.string.cache_updating), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openTicketDialogIsRebuiltWhenTheSystemRecreatesTheScreen() throws Exception {
        // The activity is built directly, with only ticket 77 in the table and no AppStart, so
        // start stays null.
        insertCached(77);
        ActivityController<CacheActivity> screen =
                Robolectric.buildActivity(CacheActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.cache_list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Bundle state = new Bundle();
        screen.saveInstanceState(state).pause().stop().destroy();
        CacheActivity restored = Robolectric.buildActivity(CacheActivity.class).setup(state).get();
        // Robolectric's showDialog keeps its dialogs out of the saved state; the framework rebuilds
        // an open managed dialog on restore through onCreateDialog, as here
        AlertDialog rebuilt = (AlertDialog) restored.onCreateDialog(0);
        rebuilt.show();
        assertEquals("Ticket 77", shadowOf(rebuilt).getTitle().toString());
        // finish ends the restored activity, since stopApp has nothing to stop in this test.
        restored.finish();
    }
}
