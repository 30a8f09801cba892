/*
 * Holds the client-control settings returned by the config service, and both Jackson and Gson can
 * read it because each field carries the same JSON key for both. Numeric values arrive as strings
 * and are converted only when read. The version code and local update time are parsed directly.
 * The geo start and end are "HH:MM" strings split on the colon, and each part falls back to a
 * TimePreferences value, read with the given Context, when parsing fails.
 */
package tpc.mobile.inspectores.buscapark.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

/**
 * Modelo que se obtiene del servicio GET config
 * Datos envíados por el servidor para que el cliente haga un controll sobre su funcionamiento
 *
 */
public class Config implements Serializable {

    private static final long serialVersionUID = -5612385377623338120L;

    @JsonProperty("update-time")
    @SerializedName("update-time")
    private Date updateTime;

    @JsonProperty("gps-enabled")
    @SerializedName("gps-enabled")
    private String gpsEnabled;

    @JsonProperty("version_code")
    @SerializedName("version_code")
    private String versionCode;

    @JsonProperty("tiempo_act_local")
    @SerializedName("tiempo_act_local")
	private String tiempoActLocal;

    @JsonProperty("geo_fin")
    @SerializedName("geo_fin")
    private String geoFin;

    @JsonProperty("geo_ini")
    @SerializedName("geo_ini")
    private String geoIni;

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getGpsEnabled() {
        return gpsEnabled;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setGpsEnabled(String gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    @Override
    public String toString() {
        return "Config [updateTime=" + updateTime + ", gpsEnabled="
                + gpsEnabled + ", versionCode="
                + versionCode + ", tiempoActLocal=" + tiempoActLocal  +"]";
    }

    /**
     * Parses on every call with no fallback, so a null or non-numeric versionCode throws
     * NumberFormatException to the caller.
     */
    public Integer getVersionCode() {
        return Integer.valueOf(versionCode);
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public Integer getTiempoActLocal() {
        return Integer.valueOf(tiempoActLocal);
    }
    
    /**
     * For geoFin "20:30", split(":")[0] gives "20" and returns 20. A null geoFin or a non-numeric
     * hour is caught, and TimePreferences.getHourEnd(context) is returned instead.
     */
    public int getGeoFinHour(Context context)
    {
    	try{
    		return Integer.valueOf(geoFin.split(":")[0]);
    	}catch(Exception e){
    		return TimePreferences.getHourEnd(context);
    	}
    }

    /**
     * Index 1 holds the minutes, so "20:30" yields 30. A value without a colon, such as "20",
     * throws ArrayIndexOutOfBoundsException, which is caught and falls back to getMinEnd.
     */
    public int getGeoFinMin(Context context)
    {
    	try{
    		return Integer.valueOf(geoFin.split(":")[1]);
    	}catch(Exception e){
    		return TimePreferences.getMinEnd(context);
    	}
    }
    
    public int getGeoIniHour(Context context)
    {
    	try{
    		return Integer.valueOf(geoIni.split(":")[0]);
    	}catch(Exception e){
    		return TimePreferences.getHourInit(context);
    	}
    	
    }
    
    public int getGeoIniMin(Context context)
    {
    	try{
	    	return Integer.valueOf(geoIni.split(":")[1]);
    	}catch(Exception e){
    		return TimePreferences.getMinInit(context);
    	}
    }
}
