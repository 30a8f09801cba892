/*
 * Checks three storage rules under Robolectric, using the application's own database and
 * preferences and starting no activity. The first is whether a full ticket download is still due
 * today. The second is the order in which one plate's stored tickets come back. The third is that
 * history rows from earlier days are purged when the history is read.
 */
package tpc.mobile.inspectores.buscapark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tpc.mobile.inspectores.buscapark.db.HistoryDAO;
import tpc.mobile.inspectores.buscapark.db.TicketDAO;
import tpc.mobile.inspectores.buscapark.model.HistoryItem;
import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    /**
     * The Robolectric application, cast to ParkingApplication in the tests to reach its database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the date m minutes from now, so -120 is two hours ago. The 60000L literal keeps the
     * product in long arithmetic.
     */
    private static Date minutes(int m) {
        return new Date(System.currentTimeMillis() + m * 60000L);
    }

    @Test
    public void ticketsNowUntilTodaysFullDownloadIsSaved() {
        // Fresh preferences hold no download date, so a download is expected to be due.
        assertTrue(Preferences.getTicketsNow(app));
        Preferences.saveGetTicketDate(app, System.currentTimeMillis());
        assertFalse(Preferences.getTicketsNow(app));
        // A saved time of 1 ms after the epoch is long past, so a download is due again. The
        // yesterday case below then checks the day boundary itself, not just a very old date.
        Preferences.saveGetTicketDate(app, 1);
        assertTrue(Preferences.getTicketsNow(app));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Preferences.saveGetTicketDate(app, yesterday.getTimeInMillis());
        assertTrue(Preferences.getTicketsNow(app));
    }

    @Test
    public void ticketsOfOnePlateComeNewestFirst() {
        TicketDAO dao = new TicketDAO(((ParkingApplication) app).getParkingDB());
        // write() is called before any insert, as the history test also does.
        dao.write();
        // Each row is {id, start in minutes from now}, and each ticket ends 30 minutes after it
        // starts. Id 4 gets another plate and must be left out. Sorted newest first by start, the
        // expected order is id 2 (-10), id 3 (-60), id 1 (-120).
        int[][] rows = {{1, -120}, {2, -10}, {3, -60}, {4, -5}};
        for (int[] r : rows) {
            Ticket t = new Ticket();
            t.id = (long) r[0];
            t.plate = r[0] == 4 ? "OTHER1" : "ABC123";
            t.phoneCell = "099";
            t.created = t.init = minutes(r[1]);
            t.end = minutes(r[1] + 30);
            dao.insert(t);
        }
        List<Ticket> tickets = dao.getTickets("ABC123");
        assertEquals(3, tickets.size());
        assertEquals(2L, (long) tickets.get(0).id);
        assertEquals(3L, (long) tickets.get(1).id);
        assertEquals(1L, (long) tickets.get(2).id);
        assertEquals("099", tickets.get(0).phoneCell);
        // Compared in whole seconds with a delta of 1, because minutes(-10) is computed again
        // here, a little later than the stored value.
        assertEquals(minutes(-10).getTime() / 1000, tickets.get(0).init.getTime() / 1000, 1);
        // A null plate is expected to give an empty list rather than an error.
        assertTrue(dao.getTickets(null).isEmpty());
    }

    @Test
    public void historyOfEarlierDaysIsPurgedWhenRead() {
        HistoryDAO dao = new HistoryDAO(((ParkingApplication) app).getParkingDB());
        dao.write();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday's row is inserted first, and the test expects it to get id 1 and today's row
        // id 2.
        Date[] dates = {yesterday.getTime(), new Date()};
        for (Date d : dates) {
            HistoryItem h = new HistoryItem();
            h.setPlate("ABC123");
            h.setState(HistoryItem.STATE_OK);
            h.setCreated(d);
            dao.insert(h);
        }
        // Reading the whole history is the step that purges: afterwards get(1L) also finds
        // nothing.
        List<HistoryItem> history = dao.getAllHistory();
        assertEquals(1, history.size());
        assertEquals(2L, (long) history.get(0).getId());
        assertNull(dao.get(1L));
        assertEquals("ABC123", dao.get(2L).getPlate());
    }
}
