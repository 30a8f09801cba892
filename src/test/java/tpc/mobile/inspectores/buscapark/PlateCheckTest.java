/*
 * Covers a plate check from the home screen through to the tickets screen, and the plate display
 * widget. openHome registers sound playback tracking, starts the app and waits for the
 * CACHE_UPDATED broadcast so the local ticket cache is ready. check types letters and numbers,
 * submits them and returns the TicketsActivity the harness follows to. The tests then read the
 * ticket rows, the status icon, the fine text and colour, which sound played, the history row
 * added to home, and the query the stub server received. Two tests open TicketsActivity straight
 * from an intent or only build a PlateView, so no query is made.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.AppStart;
import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.services.api.GetTicketsResult;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;
import tpc.mobile.t2parking.plateview.PlateView;

public class PlateCheckTest extends AppTestBase {

    private InspectoresHomeActivity home;
    /**
     * Shadows of every media player created during the test, filled by the create listener so
     * played can search them.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private void openHome(String data) throws Exception {
        // Set before the app starts so that players created at launch are caught as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers a 300 ms media info for each sound's resource URI, since Robolectric's shadow
        // player cannot prepare a data source that has no registered info.
        for (int sound : new int[] {R.raw.ding, R.raw.ding3})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(300, 0));
        startApp(data, true);
        home = start.until(InspectoresHomeActivity.class);
        assertNotNull(home);
        // Waiting for the cache matters for the cached-ticket tests, which expect their plate to
        // be found locally.
        assertTrue(start.until(() -> sent("CACHE_UPDATED"), 10000));
    }

    private void type(String chars, String numbers, boolean keyboard) {
        ((EditText) home.findViewById(R.id.home_plate_chars)).setText(chars);
        EditText vNumbers = home.findViewById(R.id.home_plate_numbers);
        vNumbers.setText(numbers);
        // The send action on the numbers field and the consult button are both submit paths, and
        // the tests use each.
        if (keyboard)
            vNumbers.onEditorAction(EditorInfo.IME_ACTION_SEND);
        else
            home.findViewById(R.id.home_consult_btn).performClick();
    }

    private TicketsActivity check(String chars, String numbers, boolean keyboard) {
        type(chars, numbers, keyboard);
        return start.until(TicketsActivity.class);
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource a drawable was created from, so icons are compared by
        // resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Returns the message text of each row in order. With two tickets the panel holds three rows,
     * and the tickets are read from index 1.
     */
    private static List<String> rows(TicketsActivity tickets) {
        ViewGroup panel = tickets.findViewById(R.id.tickets_rows_panel);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++)
            rows.add(((TextView) panel.getChildAt(i).findViewById(R.id.ticket_info_row_msg)).getText().toString());
        return rows;
    }

    /**
     * True if any tracked player for this sound resource is in the STARTED state.
     */
    private boolean played(int sound) {
        for (ShadowMediaPlayer p : players)
            if (p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED)
                return true;
        return false;
    }

    /**
     * Returns the icon's resource id for one history row on home. The tests read row 0 right after
     * a check and expect it to describe that check.
     */
    private int historyIcon(int row) {
        ViewGroup panel = home.findViewById(R.id.history_rows_panel);
        return resId(((ImageView) panel.getChildAt(row).findViewById(R.id.history_info_row_ico)).getDrawable());
    }

    @Test
    public void remoteCheckSortsTicketsRecordsStandbyAndShowsExpiredFine() throws Exception {
        // the rows expected, as the tickets' times are written into the data
        String[] expected = {at(-100).substring(11, 16) + " a " + at(-60).substring(11, 16),
                at(-200).substring(11, 16) + " a " + at(-150).substring(11, 16)};
        // Ticket 7 runs from -200 to -150 minutes and ticket 8 from -100 to -60, so both have
        // ended. The expected rows list ticket 8 first, then ticket 7, each shown by the
        // hour-and-minute part of its times.
        openHome(data(config("false", "27"), ticket(7, "ABC123", -200, -150), ticket(8, "ABC123", -100, -60)));
        TicketsActivity tickets = check("ABC", "123", false);
        assertNotNull(tickets);

        // The first recorded query to the matricula service must carry the whole plate, the user,
        // and cache_hit false.
        Map<String, String> query = requests("matricula").get(0);
        assertEquals("ABC123", query.get("matricula"));
        assertEquals("false", query.get("cache_hit"));
        assertEquals(USER, query.get("usuario"));
        List<String> rows = rows(tickets);
        assertEquals(3, rows.size());
        assertEquals(expected[0], rows.get(1));
        assertEquals(expected[1], rows.get(2));
        // The plate is shown with two spaces between letters and numbers, the same format the
        // PlateView test below checks.
        assertEquals("ABC  123", ((PlateView) tickets.findViewById(R.id.vPlateView)).getPlateVal().getText().toString());

        // When only ended tickets exist, the screen shows the fine icon, the visible 110 b report
        // in its colour, and plays the ding3 sound.
        assertEquals(R.drawable.icono_multar, resId(((ImageView) tickets.findViewById(R.id.tickets_plate_status)).getDrawable()));
        TextView report = tickets.findViewById(R.id.vReportType);
        assertEquals(View.VISIBLE, report.getVisibility());
        assertEquals(tickets.getString(R.string.multar_110_b), report.getText().toString());
        assertEquals(tickets.getColor(R.color.multar_110b), report.getCurrentTextColor());
        assertTrue(played(R.raw.ding3));

        // On home, the check is recorded as a standby row with the plate and an HH:mm hour, the
        // empty view is hidden, and the letters field is cleared.
        assertEquals(R.drawable.icono_ticket_standby, historyIcon(0));
        View row = ((ViewGroup) home.findViewById(R.id.history_rows_panel)).getChildAt(0);
        assertEquals("ABC  123", ((PlateView) row.findViewById(R.id.vPlateView)).getPlateVal().getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.history_info_row_hour)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(View.GONE, home.findViewById(R.id.vEmptyView).getVisibility());
        assertEquals("", ((EditText) home.findViewById(R.id.home_plate_chars)).getText().toString());

        // The toolbar's back arrow is expected to finish the tickets screen.
        pressBackArrow(tickets);
        assertTrue(tickets.isFinishing());
    }

    @Test
    public void plateWithoutTicketsIsRecordedAsNoTicketsWithFine110a() throws Exception {
        // The only ticket is valid now but belongs to another plate, so QWE456 gets the "No tiene
        // tickets" row and the 110 a fine.
        openHome(data(config("false", "27"), ticket(9, "XYZ999", -30, 30)));
        TicketsActivity tickets = check("QWE", "456", true);
        assertEquals("No tiene tickets", rows(tickets).get(1));
        TextView report = tickets.findViewById(R.id.vReportType);
        assertEquals(tickets.getString(R.string.multar_110_a), report.getText().toString());
        assertEquals(tickets.getColor(R.color.multar_110a), report.getCurrentTextColor());
        assertEquals(tickets.getString(R.string.tickets_status_plate_msg_multar),
                ((TextView) tickets.findViewById(R.id.tickets_plate_status_msg)).getText().toString());
        assertEquals(R.drawable.icono_sin_ticket, historyIcon(0));
    }

    @Test
    public void cachedValidTicketIsOkAndConfirmedWithTheServer() throws Exception {
        // A ticket valid from 30 minutes ago to 30 minutes ahead is found in the cache, so the
        // screen is shown as correct with the ding sound.
        openHome(data(config("false", "27"), ticket(10, "SBA1234", -30, 30)));
        TicketsActivity tickets = check("SBA", "1234", false);
        assertEquals(R.drawable.icono_correcto, resId(((ImageView) tickets.findViewById(R.id.tickets_plate_status)).getDrawable()));
        assertEquals(View.GONE, tickets.findViewById(R.id.vReportType).getVisibility());
        assertTrue(played(R.raw.ding));
        assertEquals(R.drawable.icono_ticket_ok, historyIcon(0));
        // The confirmation query is polled for because it is sent after the screen opens. It
        // reports cache_hit true.
        assertTrue(start.until(() -> !requests("matricula").isEmpty(), 10000));
        assertEquals("true", requests("matricula").get(0).get("cache_hit"));
    }

    @Test
    public void failedCacheHitConfirmationShowsItsToast() throws Exception {
        openHome(data(config("false", "27"), ticket(10, "SBA1234", -30, 30)));
        // Going offline after the cache has loaded still lets the cached result open, but the
        // confirmation fails and shows its toast.
        start.setOnline(false);
        check("SBA", "1234", false);
        assertTrue(start.until(() -> app.getString(R.string.tickets_status_ok_confirmation_error)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void emptyLettersOrNumbersShowTheirToastAndSendNothing() throws Exception {
        openHome(data(config("false", "27")));
        // Letters are checked before numbers. Neither case sends a query or adds history, so the
        // empty view stays visible.
        type("", "123", false);
        assertEquals(app.getString(R.string.home_error_emtpy_chars), ShadowToast.getTextOfLatestToast());
        type("ABC", "", false);
        assertEquals(app.getString(R.string.home_error_emtpy_numbers), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("matricula").isEmpty());
        assertTrue(home.findViewById(R.id.vEmptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void validityHasOneMinuteMarginOnEachSide() throws Exception {
        // Builds the harness without launching the app, so TicketsActivity can be opened straight
        // from an intent.
        start = new AppStart(data(config("false", "27")));
        String[][] cases = {
                // ticket start and end in minutes from now, expected status message
                {"-60", "-0.5", "correct"}, {"0.5", "60", "correct"}, {"-60", "-1.5", "110 b"}, {"1.5", "60", "110 a"}};
        for (String[] c : cases) {
            Ticket t = new Ticket();
            long now = System.currentTimeMillis();
            // Fractional minutes become milliseconds, so -1.5 gives -90000.
            t.init = new Date(now + (long) (Double.parseDouble(c[0]) * 60000));
            t.end = new Date(now + (long) (Double.parseDouble(c[1]) * 60000));
            GetTicketsResult r = new GetTicketsResult();
            r.getTickets().add(t);
            // The tickets travel as a GetTicketsResult extra along with the plate parts, so no
            // query is made.
            TicketsActivity tickets = (TicketsActivity) start.open(new Intent(app, TicketsActivity.class)
                    .putExtra("key_tickets", r).putExtra("key_plate_chars", "A").putExtra("key_plate_numbers", "1"));
            TextView report = tickets.findViewById(R.id.vReportType);
            // A hidden report means the ticket is valid. The assertion message names the case's
            // start and end.
            String verdict = report.getVisibility() == View.GONE ? "correct" : report.getText().toString();
            assertEquals(c[0] + " " + c[1], c[2], verdict);
        }
    }

    @Test
    public void plateViewFormatsNewAndOldPlates() throws Exception {
        start = new AppStart(data(config("false", "27")));
        // Inflates the cache_row layout only to get a PlateView built from XML.
        PlateView plate = (PlateView) LayoutInflater.from(app).inflate(R.layout.cache_row, null).findViewById(R.id.vPlateView);
        // A space in the input becomes two spaces, and A1B123456 is split into letters and numbers
        // the same way. 12AB is left unchanged, and letters with no numbers get two trailing
        // spaces.
        String[][] cases = {{"SBA 1234", "SBA  1234"}, {"A1B123456", "A1B  123456"}, {"12AB", "12AB"}, {"ABC", "ABC  "}};
        for (String[] c : cases) {
            plate.setPlateVal(c[0]);
            assertEquals(c[1], plate.getPlateVal().getText().toString());
        }
        // made in code, and from a layout without a plate
        PlateView inCode = new PlateView(app);
        inCode.setPlateVal("SBA 1234");
        assertEquals("SBA  1234", inCode.getPlateVal().getText().toString());
        // A PlateView built with an empty attribute set is expected to show empty text.
        assertEquals("", new PlateView(app, Robolectric.buildAttributeSet().build()).getPlateVal().getText().toString());
    }

    @Test
    public void queryValuesWithSpacesAndAmpersandsReachTheServiceWhole() throws Exception {
        openHome(data(config("false", "27")));
        // Set after launch, so the value with spaces and an ampersand must reach the server's
        // query unchanged.
        Preferences.setUser(app, "ana maria & co");
        check("ABC", "123", false);
        assertEquals("ana maria & co", requests("matricula").get(0).get("usuario"));
    }

    @Test
    public void plateQueryStoresTheServerClockOffset() throws Exception {
        // Drops the opening brace of data's JSON and adds clock_offset_s in front, so the stub
        // server has a clock one hour ahead. The stored time must then be within 5 s of now plus
        // 3600 s.
        openHome("{\"clock_offset_s\":3600," + data(config("false", "27")).substring(1));
        check("ABC", "123", false);
        long offset = TimePreferences.getTime(app) - System.currentTimeMillis();
        assertTrue(String.valueOf(offset), Math.abs(offset - 3600000) < 5000);
    }
}
