/*
 * Keeps ticket records in the TICKETS table, where each row has an SQLite-assigned _id plus the
 * ticket's own ID, state, plate, phone number and three times stored as "yyyy-MM-dd HH:mm:ss"
 * text. Lists are built with getTicket, which turns the current cursor row into a Ticket.
 * getTickets filters by plate and sorts by start time, getCache returns every row, and
 * getCacheCursor returns an open cursor ordered by ID for a CursorAdapter. All queries run on the
 * connection opened through read() or write() on ParkingDB.
 */
package tpc.mobile.inspectores.buscapark.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;

public class TicketDAO extends DAO<Long, Ticket> {
	private static final String TAG = "TicketDAO";
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public TicketDAO(ParkingDB odb) {
		super(odb);
	}

	@Override
	public void insert(Ticket t) {
		ContentValues values = new ContentValues();
		// The ticket's own ID is stored as given, while SQLite assigns the _id key, so the same ID
		// can be inserted twice.
		values.put(TicketDAO.table.columns.id, t.id);
		values.put(TicketDAO.table.columns.state, t.state);
		values.put(TicketDAO.table.columns.plate, t.plate);
		values.put(TicketDAO.table.columns.cellphone, t.phoneCell);
		// created, init and end must all be non-null Dates, or sdf.format throws before anything
		// is written.
		values.put(TicketDAO.table.columns.created, sdf.format(t.created));
		values.put(TicketDAO.table.columns.init, sdf.format(t.init));
		values.put(TicketDAO.table.columns.end, sdf.format(t.end));
		// insertOrThrow raises SQLException when SQLite rejects the row, for example for a null
		// plate or phone number.
		helper.db.insertOrThrow(TicketDAO.table.name, null, values);
	}

	@Override
	public void delete(Long key) {
		Log.v(TAG, "delete " + key);
		// Removes every row carrying this ID, not just one.
		String whereClause = TicketDAO.table.columns.id + "=?";
		String[] whereArgs = new String[] { String.valueOf(key) };
		helper.db.delete(TicketDAO.table.name, whereClause, whereArgs);
	}

	@Override
	public void update(Ticket object) {
		Log.v(TAG, "update not implmented");
	}

	@Override
	public Ticket get(Long key) {
		String[] columns = new String[] { TicketDAO.table.columns.id, TicketDAO.table.columns.state, TicketDAO.table.columns.plate, TicketDAO.table.columns.cellphone, TicketDAO.table.columns.created, TicketDAO.table.columns.init, TicketDAO.table.columns.end };
		String selection = TicketDAO.table.columns.id + "=?";
		String[] selectionArgs = new String[] { String.valueOf(key) };
		Cursor c = helper.db.query(TicketDAO.table.name, columns, selection, selectionArgs, null, null, null);
		Ticket t = null;
		if (c.getCount() > 0) {
			c.moveToFirst();
			t = new Ticket();
			t.id = c.getLong(c.getColumnIndex(TicketDAO.table.columns.id));
			t.state = c.getString(c.getColumnIndex(TicketDAO.table.columns.state));
			t.plate = c.getString(c.getColumnIndex(TicketDAO.table.columns.plate));
			t.phoneCell = c.getString(c.getColumnIndex(TicketDAO.table.columns.cellphone));
			t.created = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.created)));
			t.init = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.init)));
			t.end = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.end)));
		}
		c.close();
		return t;
	}

	public List<Ticket> getTickets(String plate) {
		Log.v(TAG, "getTickets " + plate);
		String[] columns = new String[] { TicketDAO.table.columns.id, TicketDAO.table.columns.state, TicketDAO.table.columns.plate, TicketDAO.table.columns.cellphone, TicketDAO.table.columns.created, TicketDAO.table.columns.init, TicketDAO.table.columns.end };
		String selection = TicketDAO.table.columns.plate + "=?";
		// String.valueOf turns a null plate into the text "null", which then matches only rows
		// stored with that plate text.
		String[] selectionArgs = new String[] { String.valueOf(plate) };
		Cursor c = helper.db.query(TicketDAO.table.name, columns, selection, selectionArgs, null, null, null);
		List<Ticket> tickets = new ArrayList<Ticket>();
		int count = c.getCount();
		if (count > 0) {
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				Ticket t = getTicket(c);
				tickets.add(t);
				c.moveToNext();
			}
		}
		c.close();
		// Newest start time first
		Collections.sort(tickets, new Comparator<Ticket>() {

			@Override
			public int compare(Ticket lhs, Ticket rhs) {
				// Sorts by init, newest first: if lhs starts at 10:00 and rhs at 09:00, lhs.init
				// is after rhs.init, giving -1, so lhs comes first; equal times give 0 and keep
				// their order.
				return lhs.init.before(rhs.init) ? 1 : (lhs.init.after(rhs.init) ? -1 : 0);
			}
		});

		return tickets;
	}

	/**
	 * Reads the row the cursor is on without moving it, so the cursor must include all seven
	 * ticket columns.
	 */
	public Ticket getTicket(Cursor c) {
		Ticket t = new Ticket();
		t.id = c.getLong(c.getColumnIndex(TicketDAO.table.columns.id));
		t.state = c.getString(c.getColumnIndex(TicketDAO.table.columns.state));
		t.plate = c.getString(c.getColumnIndex(TicketDAO.table.columns.plate));
		t.phoneCell = c.getString(c.getColumnIndex(TicketDAO.table.columns.cellphone));
		t.created = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.created)));
		t.init = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.init)));
		t.end = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.end)));
		return t;
	}

	public void deleteAll() {
		Log.v(TAG, "deleteAll tickets ");
		// A null where clause deletes every ticket row.
		helper.db.delete(TicketDAO.table.name, null, null);
	}

	public List<Ticket> getCache() {
		List<Ticket> cache = new ArrayList<Ticket>();
		Log.v(TAG, "getCache ");
		String[] columns = new String[] { TicketDAO.table.columns.id, TicketDAO.table.columns.state, TicketDAO.table.columns.plate, TicketDAO.table.columns.cellphone, TicketDAO.table.columns.created, TicketDAO.table.columns.init, TicketDAO.table.columns.end };
		// No order is given, so rows come back in whatever order SQLite returns.
		Cursor c = helper.db.query(TicketDAO.table.name, columns, null, null, null, null, null);
		int count = c.getCount();
		if (count > 0) {
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				Ticket t = getTicket(c);
				cache.add(t);
				c.moveToNext();
			}
		}
		c.close();
		return cache;
	}

	public Cursor getCacheCursor() {
		Log.v(TAG, "getCacheCursor ");
		// _id is included because CursorAdapter needs a column of that name; the cursor stays open
		// and the caller must close it.
		String[] columns = new String[] { "_id", TicketDAO.table.columns.id, TicketDAO.table.columns.state, TicketDAO.table.columns.plate, TicketDAO.table.columns.cellphone, TicketDAO.table.columns.created, TicketDAO.table.columns.init, TicketDAO.table.columns.end };
		// Highest ticket ID first.
		String orderBy = TicketDAO.table.columns.id + " desc";
		Cursor c = helper.db.query(TicketDAO.table.name, columns, null, null, null, null, orderBy);
		return c;
	}

	public static final class table {
		private static final String name = "TICKETS";
		/**
		 * ID uses the numeric type name "number" and is not unique; only _id is the key.
		 */
		protected static final String create = "create table "
				+ name
				+ "( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ columns.id + " number not null, "
				+ columns.state + " text, "
				+ columns.plate + " text not null, "
				+ columns.cellphone + " text not null, "
				+ columns.created + " text not null, "
				+ columns.init + " text not null, "
				+ columns.end + " text not null "
				+ ")";

		public static final class columns {
			public static final String id = "ID";
			public static final String state = "STATE";
			public static final String plate = "PLATE";
			public static final String cellphone = "CELLPHONE";
			public static final String created = "CREATED";
			public static final String init = "INIT";
			public static final String end = "END";
		}
	}

}
