/*
 * Application-wide holder for state that other components read through getApplication(): the
 * ParkingDB instance, the last update time, the latest location, the GPS flag, the version code
 * reported by the server and the local refresh interval. The constructor sets the defaults: update
 * time from the phone clock, GPS off, no location and a 60-second interval.
 */
package tpc.mobile.inspectores.buscapark;

import android.app.Application;
import android.location.Location;
import android.util.Log;

import java.util.Date;

import tpc.mobile.inspectores.buscapark.db.ParkingDB;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

public class ParkingApplication extends Application {

	private static final String tag = "ParkingApplication";

	// Atributos de clase
	private ParkingDB parkingDB;
	private Date updateTime;
	private Location location;
	private boolean gpsEnabled;
	private int serverVersionCode;
	private int tiempoActLocal;

	public ParkingApplication() {
		super();
		
		Log.i(tag, "Create");
		
		// Inicia la base de datos
		parkingDB = new ParkingDB(this);
		
		// Inicia el tiempo de actualizacion con la hora del telefono
		updateTime = TimePreferences.getPhoneTime().getTime();

		// Setea el GPS en disabled
		gpsEnabled = false;
		
		// Inicializa la ubicacion en null
		location = null;
		
		// Demora en segundos entre cada actualizacion del tiempo local
		tiempoActLocal=60;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public ParkingDB getParkingDB() {
		return parkingDB;
	}

	public void setParkingDB(ParkingDB parkingDB) {
		this.parkingDB = parkingDB;
	}

	public Date getUpdateTime() {
		return updateTime;
	}
	public boolean isGpsEnabled() {
		return gpsEnabled;
	}	
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}	
	
	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Stays 0 until set, so InspectoresActivity.downloadNewVersion finds no newer version than the
	 * installed one and downloads nothing.
	 */
	public int getServerVersionCode() {
		return serverVersionCode;
	}
	
	public void setServerVersionCode(int serverVersionCode) {
		this.serverVersionCode = serverVersionCode;
	}

	/**
	 * The field holds seconds but this returns milliseconds: the default 60 gives 60000, and
	 * setTiempoActLocal(30) makes it 30000.
	 */
	public int getTiempoActLocal() {
		return tiempoActLocal *1000;
	}
	public void setTiempoActLocal(int tiempoActLocal) {
		this.tiempoActLocal = tiempoActLocal;
	}

}
