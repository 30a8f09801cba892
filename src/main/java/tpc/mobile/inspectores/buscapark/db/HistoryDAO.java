/*
 * Stores and reads history entries, each with a state, a plate and a creation time, in the HISTORY
 * table through the connection held by ParkingDB. Times are written as "yyyy-MM-dd HH:mm:ss" text
 * and read back with AppsUtils.getDate. getAllHistory also trims the table: it deletes every entry
 * dated before midnight of the current day as it reads it, so only today's entries survive and are
 * returned.
 */
package tpc.mobile.inspectores.buscapark.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.buscapark.model.HistoryItem;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

public class HistoryDAO extends DAO<Long, HistoryItem> {
	private static final String TAG = "TicketDAO";
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public HistoryDAO(ParkingDB odb) {
		super(odb);
	}

	@Override
	public void insert(HistoryItem t) {
		Log.v(TAG, "insert " + t);
		ContentValues values = new ContentValues();
		values.put(HistoryDAO.table.columns.state, t.getState());
		values.put(HistoryDAO.table.columns.plate, t.getPlate());
		values.put(HistoryDAO.table.columns.created, sdf.format(t.getCreated()));
		helper.db.insert(HistoryDAO.table.name, null, values);
	}

	@Override
	public void delete(Long key) {
		Log.v(TAG, "delete " + key);
		String whereClause = HistoryDAO.table.columns.id + "=?";
		String[] whereArgs = new String[] { String.valueOf(key) };
		helper.db.delete(HistoryDAO.table.name, whereClause, whereArgs);
	}

	@Override
	public void update(HistoryItem object) {
		Log.v(TAG, "update not implmented");
	}

	@Override
	public HistoryItem get(Long key) {
		Log.v(TAG, "get " + key);
		String[] columns = new String[] { HistoryDAO.table.columns.id, HistoryDAO.table.columns.state, HistoryDAO.table.columns.plate, HistoryDAO.table.columns.created };
		String selection = HistoryDAO.table.columns.id + "=?";
		String[] selectionArgs = new String[] { String.valueOf(key) };
		Cursor c = helper.db.query(HistoryDAO.table.name, columns, selection, selectionArgs, null, null, null);
		HistoryItem t = null;
		if (c.getCount() > 0) {
			c.moveToFirst();
			t = new HistoryItem();
			t.setId(c.getLong(c.getColumnIndex(HistoryDAO.table.columns.id)));
			t.setState(c.getString(c.getColumnIndex(HistoryDAO.table.columns.state)));
			t.setPlate(c.getString(c.getColumnIndex(HistoryDAO.table.columns.plate)));
			t.setCreated(AppsUtils.getDate(c.getString(c.getColumnIndex(HistoryDAO.table.columns.created))));
		}
		c.close();
		return t;
	}

	public List<HistoryItem> getAllHistory() {
		Log.v(TAG, "getHistory");
		String[] columns = new String[] { HistoryDAO.table.columns.id, HistoryDAO.table.columns.state, HistoryDAO.table.columns.plate, HistoryDAO.table.columns.created };

		// Midnight of the current day by the phone clock: with a phone time of 15:42:10, today
		// becomes 00:00:00 of the same date, so an entry from 23:59 the night before is purged and
		// one from 00:05 is kept.
		Calendar time = TimePreferences.getPhoneTime();
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		Date today = time.getTime();

		// There is no selection or order, so every row is read and the list follows the order
		// SQLite returns.
		Cursor c = helper.db.query(HistoryDAO.table.name, columns, null, null, null, null, null);
		List<HistoryItem> history = new ArrayList<HistoryItem>();
		int count = c.getCount();
		if (count > 0) {
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				HistoryItem h = new HistoryItem();
				h.setId(c.getLong(c.getColumnIndex(HistoryDAO.table.columns.id)));
				h.setState(c.getString(c.getColumnIndex(HistoryDAO.table.columns.state)));
				h.setPlate(c.getString(c.getColumnIndex(HistoryDAO.table.columns.plate)));
				h.setCreated(AppsUtils.getDate(c.getString(c.getColumnIndex(HistoryDAO.table.columns.created))));
				c.moveToNext();
				// Entries from before today are purged instead of returned
				if (h.getCreated().before(today))
					delete(h.getId());
				else
					history.add(h);
			}
		}
		c.close();

		return history;
	}

	protected static final class table {
		private static final String name = "HISTORY";
		/**
		 * ID is the AUTOINCREMENT key; state may be null, while plate and created must be present.
		 */
		protected static final String create = "create table "
				+ name
				+ "("
				+ columns.id + " integer PRIMARY KEY AUTOINCREMENT, "
				+ columns.state + " text, "
				+ columns.plate + " text not null, "
				+ columns.created + " text not null "
				+ ")";

		private static final class columns {
			private static final String id = "ID";
			private static final String state = "STATE";
			private static final String plate = "PLATE";
			private static final String created = "CREATED";
		}
	}
}
