/*
 * Runs as a background Android service that fetches server configuration when it is created and
 * then keeps a local ticket cache and location reporting going on timers. onCreate registers four
 * broadcast receivers and starts the configuration request. On success, that request stores GPS,
 * update-time and version settings on the application object, then either broadcasts an app-update
 * request or starts location sending and the ticket cycle and broadcasts INIT. The ticket cycle
 * alternates full downloads with incremental updates, all scheduled on timerCache, which each
 * scheduler replaces. Location sends run on timerSendLocation only inside the configured daily
 * window, while updateLocation keeps the latest fix on the application.
 */
package tpc.mobile.inspectores.buscapark;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tpc.mobile.inspectores.buscapark.db.ParkingDB;
import tpc.mobile.inspectores.buscapark.services.api.GetAllTicketsAction;
import tpc.mobile.inspectores.buscapark.services.api.GetConfigAction;
import tpc.mobile.inspectores.buscapark.services.api.GetConfigResult;
import tpc.mobile.inspectores.buscapark.services.api.GetPlateTicketsAction;
import tpc.mobile.inspectores.buscapark.services.api.GetTicketsResult;
import tpc.mobile.inspectores.buscapark.services.api.GetUpdateTicketsAction;
import tpc.mobile.inspectores.buscapark.services.core.Action;
import tpc.mobile.inspectores.buscapark.services.core.AsyncCallback;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceResult;
import tpc.mobile.inspectores.buscapark.services.core.ServiceTask;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.CurrentLocationManager;
import tpc.mobile.inspectores.buscapark.utils.Logger;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

/**
 * Implements LocationUpdateListener so CurrentLocationManager can push fixes into updateLocation;
 * onBind returns null, so the service is started rather than bound.
 */
public class ParkingService extends Service implements CurrentLocationManager.LocationUpdateListener {
	private static final String tag = ParkingService.class.getSimpleName();
	
	@SuppressLint("SimpleDateFormat")
	private static final String datePattern = "yyyy-MM-dd HH:mm:ss";
	private static final long minute = 60*1000;
	private static final long second = 1000;
	/**
	 * Two minutes (120 × 1000 = 120000 ms), used both as the delay before the next incremental
	 * update and as the retry delay after a failed full download.
	 */
	private static final long PERIOD_UPDATE = 120*second;

	private ServiceTask mTaskConfig;
	private ServiceTask mTaskGetAllTickets;
	private ServiceTask mTaskGetUpdateTickets;
	private ServiceTask mTaskSendLocation;
	private CurrentLocationManager mLocationMgr;

	/**
	 * Used only to format scheduled times in log messages.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(datePattern);

	/**
	 * timerCache is shared by configureTicketsUpdate and configureGetAllTickets, so scheduling
	 * either an incremental update or a full download cancels whichever of the two was pending.
	 */
	private Timer timerCache;
	private Timer timerSendLocation;
	private Timer timerRetryGetAllTickets;
	
	/**
	 * Stops the service on the custom EXIT broadcast; onDestroy then unregisters the receivers and
	 * cancels the timers.
	 */
	private BroadcastReceiver receiverExit = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(tag, "receive app shutdown signal");
			stopSelf();
		};
	};

	/**
	 * A manual clock change makes the scheduled times stale, so pending cache timers are cancelled
	 * and a full download starts at once; its success path schedules the incremental cycle again.
	 */
	private BroadcastReceiver receiverChangeTime = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (timerCache != null)
				timerCache.cancel();
			
			if (timerRetryGetAllTickets != null)
				timerRetryGetAllTickets.cancel();
			
			invokeGetAllTickets();
		}
	};
	/**
	 * Reacts the same way when the date changes, so a new day starts with a full ticket download.
	 */
	private BroadcastReceiver receiverChangeDate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (timerCache != null)
				timerCache.cancel();
			
			if (timerRetryGetAllTickets != null)
				timerRetryGetAllTickets.cancel();
			
			invokeGetAllTickets();
		}
	};
	/**
	 * The custom UPDATE_CACHE_NOW broadcast schedules an incremental update and a location send
	 * with zero delay; configureSendLocation(0) still fires immediately only if now falls inside
	 * the send window.
	 */
	private BroadcastReceiver receiverUpdateCache = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			configureTicketsUpdate(0);
			configureSendLocation(0);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "Parking Service creating");

		// Receivers are registered before invokeConfig, so broadcasts that arrive while
		// configuration is being fetched are handled; each one is unregistered in onDestroy.
		registerReceiver(receiverExit, new IntentFilter("EXIT"));
		registerReceiver(receiverChangeTime, new IntentFilter(Intent.ACTION_TIME_CHANGED));
		registerReceiver(receiverChangeDate, new IntentFilter(Intent.ACTION_DATE_CHANGED));
		registerReceiver(receiverUpdateCache, new IntentFilter("UPDATE_CACHE_NOW"));
		
		invokeConfig();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "Parking Service destroying");

		unregisterReceiver(receiverExit);
		unregisterReceiver(receiverChangeTime);
		unregisterReceiver(receiverChangeDate);
		unregisterReceiver(receiverUpdateCache);

		if (timerCache != null)
			timerCache.cancel();

		if (timerRetryGetAllTickets != null)
			timerRetryGetAllTickets.cancel();
		
		if (mTaskConfig != null)
			mTaskConfig.cancel(true);
		if (timerSendLocation != null){
			timerSendLocation.cancel();
			timerSendLocation.purge();
		}
			
		// Closes the ParkingDB held by the application when the service ends.
		ParkingApplication app = (ParkingApplication)getApplication();
		ParkingDB parkingDB = app.getParkingDB();
		parkingDB.close();
		
		if(mLocationMgr != null)
			mLocationMgr.stopLocationUpdates();
	}

	/**
	 * Builds a one-action ServiceTask for GetConfigAction. Every outcome ends in one broadcast:
	 * UPDATE_APP_T2PARKING, or INIT with key_init_fail false on success, or INIT with
	 * key_init_fail true and error extras on either failure.
	 */
	private void invokeConfig() {
		Log.w(tag, "getConfig");
		Log.i(tag, "get Config params");
		mTaskConfig = new ServiceTask(this, new Action[]{new GetConfigAction(this)});
		mTaskConfig.setCallback(new AsyncCallback<ServiceResult>(){
			@Override
			public void onSuccess(ServiceResult result) {
				// Index 0 matches the single action passed to the task.
				GetConfigResult configResult = (GetConfigResult) result.getResult(0);
				ParkingApplication app = (ParkingApplication)getApplication();

				if(configResult.getConfig() != null){

					String gpsEnabled = configResult.getConfig().getGpsEnabled();
					Date updateTime = configResult.getConfig().getUpdateTime();
					Integer versionCode = configResult.getConfig().getVersionCode();

					// GPS is on only when the server string is exactly "true"; any other value,
					// including a different letter case, turns it off.
					app.setGpsEnabled(gpsEnabled.equals("true"));
					app.setTiempoActLocal(configResult.getConfig().getTiempoActLocal());

					// The location manager is created only when GPS is enabled, so mLocationMgr
					// stays null otherwise, which onDestroy checks. The fix returned by
					// initLocationListener is stored right away, so the send timer can use it
					// before the first callback.
					if(app.isGpsEnabled()){
						//If gps is enable register listener of location update
						mLocationMgr = new CurrentLocationManager(getApplicationContext(), ParkingService.this);
						Location location = mLocationMgr.initLocationListener();
						app.setLocation(location);
					}

					app.setUpdateTime(updateTime);
					app.setServerVersionCode(versionCode);

					// The start and end hour and minute of the geolocation window are saved in
					// TimePreferences, where configureSendLocation and the send timer read them.
					TimePreferences.setHourInit(app, configResult.getConfig().getGeoIniHour(app));
					TimePreferences.setMinInit(app, configResult.getConfig().getGeoIniMin(app));
					TimePreferences.setHourEnd(app, configResult.getConfig().getGeoFinHour(app));
					TimePreferences.setMinEnd(app, configResult.getConfig().getGeoFinMin(app));
				} else {

					// Without a config, the update time is set five minutes ahead and the server
					// version to the installed one. As a result, checkUpdate returns false (the
					// time has not passed and the version is not greater), and startup continues
					// with GPS off.
					Calendar now = TimePreferences.getCalendarTime(getApplicationContext());
					now.add(Calendar.MINUTE, 5);

					app.setGpsEnabled(false);
					app.setUpdateTime(now.getTime());
					app.setServerVersionCode(AppsUtils.getVersion(getApplicationContext()));
				}

				// When an update is required, neither timer is started and INIT is not broadcast.
				if (checkUpdate()) {
					Intent i = new Intent("UPDATE_APP_T2PARKING");
					sendBroadcast(i);
				} else{

					String username = Preferences.getUser(getApplicationContext());
					String password = Preferences.getPassword(getApplicationContext());

					// Location sending starts only when both a stored user and a stored password
					// exist; tickets are checked either way.
					if((username != null) && (password != null))
						configureSendLocation(0);

					checkTicketsValidation();

					Intent i = new Intent("INIT");
					i.putExtra("key_init_fail", false);
					sendBroadcast(i);
				}
			}

			@Override
			public void onFailure(int status, String errors) {
				Intent i = new Intent("INIT");
				i.putExtra("key_error_msg", errors);
				i.putExtra("key_init_fail", true);
				sendBroadcast(i);
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				Intent i = new Intent("INIT");
				i.putExtra("key_error_title", title);
				i.putExtra("key_error_msg", msg);
				i.putExtra("key_init_fail", true);
				sendBroadcast(i);
			}
		});
		
		mTaskConfig.execute();
	}

	/**
	 * Returns true only when the server's update time has passed and the server version code is
	 * greater than the installed one. For example, update time 10:00, now 10:05, server version 12
	 * and installed version 11 give true; with server version 11 the result is false.
	 */
	private boolean checkUpdate() {
		Log.w(tag, "checkUpdate");
		ParkingApplication app = (ParkingApplication)getApplication();
		Calendar now = TimePreferences.getCalendarTime(getApplicationContext());
		boolean check = app.getUpdateTime().before(now.getTime());
		return (check && hasNewAppVersion());
	}

	protected boolean hasNewAppVersion() {
		int currentVersion = AppsUtils.getVersion(getApplicationContext());
		ParkingApplication app = (ParkingApplication)
				getApplication();
		return app.getServerVersionCode() > currentVersion;
	}

	/**
	 * Starts a full download now when the preference says tickets are due; otherwise it schedules
	 * an incremental update PERIOD_UPDATE from now. Returns which branch was taken.
	 */
	private boolean checkTicketsValidation() {
		Log.w(tag, "checkTickets");

		boolean getTickets = Preferences.getTicketsNow(getApplicationContext());
		if (getTickets)
			invokeGetAllTickets();
		else
			configureTicketsUpdate(PERIOD_UPDATE);

		return getTickets;
	}

	/**
	 * Marks the cache as starting, which makes invokeGetUpdateTickets defer itself, and records
	 * the request time before downloading; both failure and success clear the starting flag.
	 */
	private void invokeGetAllTickets() {

		Log.w(tag, "getAllTickets");
		Preferences.setStartingCache(getApplicationContext(), true);
		Preferences.saveGetTicketDate(getApplicationContext(), TimePreferences.getPhoneTime().getTimeInMillis());
		Log.i(tag, "get All tickets");
		mTaskGetAllTickets = new ServiceTask(this, new Action[]{new GetAllTicketsAction(this)});
		mTaskGetAllTickets.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				GetTicketsResult ticketsResult = (GetTicketsResult) result.getResult(0);
				int count = ticketsResult.getTickets().size();

				Log.i(tag, "Get All Tickets saved " + count + " tickets");
				// After a full download, incremental updates resume every PERIOD_UPDATE (120 s)
				// through checkTicketsValidation.
				configureTicketsUpdate(PERIOD_UPDATE);
				
				Preferences.saveGetTicketDate(getApplicationContext(), TimePreferences.getPhoneTime().getTimeInMillis());
				Preferences.setStartingCache(getApplicationContext(), false);
				
				Intent i = new Intent("CACHE_UPDATED");
				sendBroadcast(i);
			}

			@Override
			public void onFailure(int status, String errors) {
				Log.i(tag, "Fail Get All Tickets");
				AppsUtils.showToast(getApplicationContext(), R.string.splash_load_cache_error);
				// On failure, the ticket date is overwritten with 1 instead of the current time,
				// and a new full download is scheduled PERIOD_UPDATE later on timerCache.
				Preferences.saveGetTicketDate(getApplicationContext(), 1);
				Preferences.setStartingCache(getApplicationContext(), false);
				configureGetAllTickets(PERIOD_UPDATE);
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				onFailure(-1, null);
			}

		});		
		// The id from TelephonyManager.getDeviceId is sent as id_dispositivo with the request.
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    String szImei = TelephonyMgr.getDeviceId();
	    Param idDispositivo = new Param("id_dispositivo", szImei);
		mTaskGetAllTickets.execute(idDispositivo);
		Logger.i("Cominezo al proceso de obtener los tickets del dia");
	}

	/**
	 * Synchronized because it is called both from timer threads and from receivers. The delay is
	 * added to the phone time; for example, delay 120000 at 10:00:00 gives 10:02:00. The previous
	 * timerCache is cancelled, so only one schedule stays pending.
	 */
	private synchronized void configureTicketsUpdate(long delay) {

		Log.w(tag, "configureUpdate");
		Date when = TimePreferences.getPhoneTime().getTime();
		when.setTime(when.getTime() + delay);

		Log.i(tag, "configure getUpdateTickets : when " + sdf.format(when));

		if (timerCache != null)
			timerCache.cancel();

		// A fresh Timer is created because a cancelled java.util.Timer cannot schedule new tasks.
		timerCache = new Timer(tag + "/UpdateCache");
		timerCache.schedule(new TimerTask() {
			@Override
			public void run() {
				invokeGetUpdateTickets();
			}
		},  when);
	}

	/**
	 * Picks the first send time from the window in TimePreferences: now plus delay if that falls
	 * strictly between today's start and end, the window start if it is still ahead, or otherwise
	 * the next weekday's start. With a window of 08:00–18:00: at 07:30 the send goes at 08:00; at
	 * 12:00 with delay 10000 it goes at 12:00:10; at 19:00 on a Friday it goes to Monday 08:00. A
	 * time exactly equal to the start takes the next-day branch.
	 */
	private void configureSendLocation(long delay) {
		Calendar init = TimePreferences.getPhoneTime();
		Calendar sendTime = TimePreferences.getPhoneTime();
		sendTime.setTimeInMillis(sendTime.getTime().getTime() + delay);
		Calendar end = TimePreferences.getPhoneTime();
		init.set(Calendar.HOUR_OF_DAY, TimePreferences.getHourInit(getBaseContext()));
		init.set(Calendar.MINUTE, TimePreferences.getMinInit(getBaseContext()));
		init.set(Calendar.SECOND, 0);
		end.set(Calendar.HOUR_OF_DAY, TimePreferences.getHourEnd(getBaseContext()));
		end.set(Calendar.MINUTE, TimePreferences.getMinEnd(getBaseContext()));
		end.set(Calendar.SECOND, 0);
		
		if (sendTime.after(init) && sendTime.before(end)) {
			Date when = TimePreferences.getPhoneTime().getTime();
			when.setTime(when.getTime() + delay);
			doConfigureSendLocations(when);
		} else if (sendTime.before(init)) {
			doConfigureSendLocations(init.getTime());
		} else {
			// en caso de que este fuera de tiempo las proximas horas a configurar deberan
			// de contener las fechas siguientes a este dia para todos los dias programados
			// el nuevo envio de geolocalizacion se debe realizar dentro de las horas
			// correspondientes al dia siguiente dentro del rango programado
			Calendar tomorrow = TimePreferences.getPhoneTime();
			// Sunday to Thursday advance one day, Friday three and Saturday two, so the next send
			// always lands on a weekday, and on Monday after Friday, Saturday or Sunday.
			switch(tomorrow.get(Calendar.DAY_OF_WEEK)){
				case Calendar.SUNDAY : {
					tomorrow.add(Calendar.DAY_OF_YEAR, 1);
					break;
				}
				case Calendar.MONDAY   : {
					tomorrow.add(Calendar.DAY_OF_YEAR, 1);
					break;
				}
				case Calendar.TUESDAY   : {
					tomorrow.add(Calendar.DAY_OF_YEAR, 1);
					break;
				}
				case Calendar.WEDNESDAY   : {
					tomorrow.add(Calendar.DAY_OF_YEAR, 1);
					break;
				}
				case Calendar.THURSDAY  : {
					tomorrow.add(Calendar.DAY_OF_YEAR, 1);
					break;
				}
				case Calendar.FRIDAY   : {
					tomorrow.add(Calendar.DAY_OF_YEAR, 3);
					break;
				}
				case Calendar.SATURDAY : {
					tomorrow.add(Calendar.DAY_OF_YEAR, 2);
					break;
				}
			}
			tomorrow.set(Calendar.HOUR_OF_DAY, TimePreferences.getHourInit(getBaseContext()));
			tomorrow.set(Calendar.MINUTE, TimePreferences.getMinInit(getBaseContext()));
			tomorrow.set(Calendar.SECOND, 0);
			doConfigureSendLocations(tomorrow.getTime());
		}
	}
	
	/**
	 * The timer fires first at when and then repeats every getTiempoActLocal() milliseconds; the
	 * log shows that period in seconds.
	 */
	private synchronized void doConfigureSendLocations(Date when) {
		Log.i(tag, "configure sendLocation: when " + when + " period " + (((ParkingApplication) getApplication()).getTiempoActLocal()/1000));

		// Cancels the previous send-location timer before creating a new one, so each call leaves
		// a single repeating send timer.
		if (timerSendLocation != null) {
			timerSendLocation.cancel();
			timerSendLocation.purge();
		}

		timerSendLocation = new Timer(tag + "/SendLocation");
		timerSendLocation.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each tick rebuilds today's window from the current phone time, so the check
				// follows clock changes and day rollover.
				Calendar init = TimePreferences.getPhoneTime();
				Calendar sendTime = TimePreferences.getPhoneTime();
				Calendar end = TimePreferences.getPhoneTime();
				init.set(Calendar.HOUR_OF_DAY, TimePreferences.getHourInit(getBaseContext()));
				init.set(Calendar.MINUTE, TimePreferences.getMinInit(getBaseContext()));
				init.set(Calendar.SECOND, 0);
				end.set(Calendar.HOUR_OF_DAY, TimePreferences.getHourEnd(getBaseContext()));
				end.set(Calendar.MINUTE, TimePreferences.getMinEnd(getBaseContext()));
				end.set(Calendar.SECOND, 0);
				ParkingApplication application = (ParkingApplication) getApplication();
				Location location = application.getLocation();


				// A missing fix is checked before the window. Outside the window with no fix, the
				// task still calls configureSendLocation(10000), which then falls through to the
				// next window start.
				if (sendTime.after(init) && sendTime.before(end) && location != null) {
					Double latitude = location.getLatitude();
					Double longitude = location.getLongitude();
					Float accuracy = location.getAccuracy();
					invokeSendLocation(latitude, longitude, accuracy);

				} else if(location == null){ //intento de nuevo en 10 segundos
					Log.i(tag, "configure sendLocation: location is empty, Try in 10 seconds.");
					// The running timer is cancelled from inside its own task before a new one is
					// created; configureSendLocation replaces timerSendLocation, so only one
					// send-location timer repeats at a time.
					if (timerSendLocation != null){
						timerSendLocation.cancel();
						timerSendLocation.purge();
					}
					configureSendLocation(10000);
				} else{
					Log.i(tag, "configure sendLocation: is out of hour " + sendTime.getTime());
					Log.i(tag, "configure sendLocation: need to re-configure " + sendTime.getTime());
					if (timerSendLocation != null){
						timerSendLocation.cancel();
						timerSendLocation.purge();
					}
					configureSendLocation(0);
				}

			}
		}, when, ((ParkingApplication) getApplication()).getTiempoActLocal());
	}

	
	/**
	 * Same pattern as configureTicketsUpdate, but it fires a full download; because both share
	 * timerCache, a pending incremental update is dropped in favour of this retry.
	 */
	private synchronized void configureGetAllTickets(long delay) {

		Log.w(tag, "configureGetAll");
		Date when = TimePreferences.getPhoneTime().getTime();
		when.setTime(when.getTime() + delay);

		Log.i(tag, "configure getAllTickets: when " + sdf.format(when));

		if (timerCache != null)
			timerCache.cancel();

		timerCache = new Timer(tag + "/UpdateCache");
		timerCache.schedule(new TimerTask() {
			@Override
			public void run() {
				invokeGetAllTickets();
			}
		},  when);

	}
	
	private void invokeGetUpdateTickets() {
		Log.w(tag, "getUpdateTickets");
		// While a full download is running, the incremental update is deferred by another
		// PERIOD_UPDATE instead of running alongside it.
		if (Preferences.isStartingCache(getApplicationContext())){
			configureTicketsUpdate(PERIOD_UPDATE);
		}
		else {
			Log.i(tag, "update Tickets cache");
			mTaskGetUpdateTickets = new ServiceTask(this, new Action[]{new GetUpdateTicketsAction(this)});
			// Success and both failures all end in checkTicketsValidation, so the incremental
			// cycle repeats every PERIOD_UPDATE or switches to a full download when the preference
			// says tickets are due.
			mTaskGetUpdateTickets.setCallback(new AsyncCallback<ServiceResult>() {
				@Override
				public void onSuccess(ServiceResult result) {
					GetTicketsResult ticketsResult = (GetTicketsResult) result.getResult(0);
					int count = ticketsResult.getTickets().size();
					Log.i(tag, "Updated Tickets: " + count + " new tickets");
				
					Intent i = new Intent("CACHE_UPDATED");
					sendBroadcast(i);
					checkTicketsValidation();
				}
	
				@Override
				public void onFailure(int status, String errors) {
					Log.w(tag, "Colud not update cache: " + errors);
					checkTicketsValidation();
				}
	
				@Override
				public void onFailure(String title, String msg, Throwable caught) {
					Log.w(tag, "Colud not update cache: " + msg, caught);
					checkTicketsValidation();
				}
	
			});		
			
			// Sends the same device id parameter as the full download.
			TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		    String szImei = TelephonyMgr.getDeviceId();
		    Param idDispositivo = new Param("id_dispositivo", szImei);
			mTaskGetUpdateTickets.execute(idDispositivo);
		}
	}

	/**
	 * Sends the fix through a GetPlateTicketsAction task with cache_hit false and the stored user.
	 * Results are only logged; the next attempt comes from the repeating send timer.
	 */
	private void invokeSendLocation(Double latitude, Double longitude, Float accuracy) {
		
		Log.i(tag, "sendLocation: when " + TimePreferences.getPhoneTime().getTime());
		mTaskSendLocation = new ServiceTask(this, new Action[]{new GetPlateTicketsAction(this)});
		mTaskSendLocation.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				Log.i(tag, "Geo Location has been sent");
			}

			@Override
			public void onFailure(int status, String errors) {
				Log.i(tag, "Geo Location not be send");
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				Log.i(tag, "Geo Location not be send");
			}
		});
		
		Param pCacheHit = new Param("cache_hit", false);
		String user = Preferences.getUser(this);
		Param pUser = new Param("usuario", user);
		Param pLatitude = new Param("latitud", latitude);
		Param pLongitude = new Param("longitud", longitude);
		Param pAccuracy = new Param("precision", accuracy);
		
		mTaskSendLocation.execute(pCacheHit, pUser, pLatitude, pLongitude, pAccuracy);
		
		
	}

	/**
	 * Null fixes are ignored, so the application keeps the previous location and the send timer
	 * keeps using it.
	 */
	@Override
	public void updateLocation(Location l) {
		ParkingApplication app = (ParkingApplication)getApplication();
		if (l != null)
			app.setLocation(l);
		else
			Log.w(tag, "No se pudo obtener la ubicaci\u00f3n");

	}
}
