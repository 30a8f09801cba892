/*
 * Base for the table access classes, whose queries use helper.db, the connection that read() or
 * write() opens on the shared ParkingDB, so one of them must run first.
 */
package tpc.mobile.inspectores.buscapark.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public abstract class DAO<K extends Serializable, T extends DBObject<K>> {
	protected final ParkingDB helper;

	public DAO(ParkingDB database) {
		helper = database;
	}

	public abstract void insert(T t);

	public abstract void delete(K key);

	public abstract void update(T object);

	public abstract T get(K key);

	public void read() {
		helper.read();
	}

	public SQLiteDatabase write() {
		return helper.write();
	}

	@Deprecated
	private void close() {
		helper.close();
	}

}
