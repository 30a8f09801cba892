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
	private boolean gspEnabled;
	private int serverVersionCode;
	private int timepoActLocal;

	public ParkingApplication() {
		super();
		
		Log.i(tag, "Create");
		
		// Inicia la base de datos
		parkingDB = new ParkingDB(this);
		
		// Inicia el tiempo de actualizacion con la hora del telefono
		updateTime = TimePreferences.getPhoneTime().getTime();

		// Setea el GPS en disabled
		gspEnabled = false;
		
		// Inicializa la ubicacion en null
		location = null;
		
		// Demora en segundos entre cada actualizacion del tiempo local
		timepoActLocal=60;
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
	public boolean isGspEnabled() {
		return gspEnabled;
	}	
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setGspEnabled(boolean gspEnabled) {
		this.gspEnabled = gspEnabled;
	}	
	
	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}

	public int getServerVersionCode() {
		return serverVersionCode;
	}
	
	public void setServerVersionCode(int serverVersionCode) {
		this.serverVersionCode = serverVersionCode;
	}

	public int getTimepoActLocal() {
		return timepoActLocal *1000;
	}
	public void setTimepoActLocal(int timepoActLocal) {
		this.timepoActLocal = timepoActLocal;
	}

}
