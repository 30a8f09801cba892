/*
 * Opens parking.db at schema version 1 and creates the TICKETS and HISTORY tables when the file is
 * first made. read() and write() keep the opened connection in db, which the DAO classes use
 * directly.
 */
package tpc.mobile.inspectores.buscapark.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ParkingDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "parking.db";
	private static SQLiteDatabase.CursorFactory fabrica = null;
	private static final String TAG = "ObservaDB";
	protected SQLiteDatabase db;

	public ParkingDB(Context ctx) {
		super(ctx, DATABASE_NAME, fabrica, 1);
	}

	public void read() {
		db = this.getReadableDatabase();
	}

	public SQLiteDatabase write() {
		db = this.getWritableDatabase();
		return db;
	}

	@Override
	public void close() {
		// Only a connection opened through read() or write() is closed; before either has run,
		// nothing happens.
		if (db != null)
			db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		db.execSQL(TicketDAO.table.create);
		db.execSQL(HistoryDAO.table.create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
