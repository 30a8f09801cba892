/*
 * Wraps the system LocationManager for the GPS provider only. initLocationListener registers this
 * object and returns the last known fix; each new fix goes straight to the listener until
 * stopLocationUpdates unregisters it. Status and provider on/off events are ignored.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Pide al GPS actualizaciones de ubicación y se las pasa al LocationUpdateListener.
 */
public class CurrentLocationManager implements LocationListener {

    /**
     * Fixes are requested at most every 10000 ms (10 * 1000), with a minimum distance of 0, so
     * they keep coming even without movement.
     */
    private static final long MIN_TIME = 10 * 1000;
    private static final float MIN_DISTANCE = 0;

    private final LocationManager locationManager;
    private final LocationUpdateListener listener;

    public CurrentLocationManager(Context context, LocationUpdateListener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    /**
     * Registra el listener y devuelve la última ubicación conocida, o null.
     */
    public Location initLocationListener() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
        // The last known location is read after registering and may be null when GPS has no
        // earlier fix.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface LocationUpdateListener {
        void updateLocation(Location location);
    }
}
