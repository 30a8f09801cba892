/*
 * Static accessors over the default SharedPreferences for the user's credentials, the home font
 * size, the time of the last tickets download and a flag set while a cache load runs. Each write
 * uses commit, so the value is stored before the call returns. getTicketsNow compares the saved
 * download time with the day given by TimePreferences.getPhoneTime to decide whether a full
 * download is due.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Datos del usuario y estado de la caché de tickets en las preferencias compartidas.
 */
public class Preferences {

    private static final String USER = "user";
    private static final String PASSWORD = "password";
    private static final String FONT_SIZE = "font_size";
    private static final String GET_TICKETS_DATE = "get_tickets_date";
    private static final String STARTING_CACHE = "starting_cache";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void putString(Context context, String key, String value) {
        // Removing the key instead of storing null makes getUser and getPassword return their null
        // default again.
        if (value == null)
            prefs(context).edit().remove(key).commit();
        else
            prefs(context).edit().putString(key, value).commit();
    }

    public static String getUser(Context context) {
        return prefs(context).getString(USER, null);
    }

    public static void setUser(Context context, String user) {
        putString(context, USER, user);
    }

    public static String getPassword(Context context) {
        return prefs(context).getString(PASSWORD, null);
    }

    public static void setPassword(Context context, String password) {
        putString(context, PASSWORD, password);
    }

    public static void setFontSize(Context context, int size) {
        prefs(context).edit().putInt(FONT_SIZE, size).commit();
    }

    public static int getHomeFontSize(Context context) {
        // Without a saved value the size is 1.
        return prefs(context).getInt(FONT_SIZE, 1);
    }

    public static void saveGetTicketDate(Context context, long millis) {
        prefs(context).edit().putLong(GET_TICKETS_DATE, millis).commit();
    }

    /**
     * true cuando no hay una descarga completa guardada para el día actual: ninguna todavía, la
     * marca de fallo (1) o una de un día anterior.
     */
    public static boolean getTicketsNow(Context context) {
        long saved = prefs(context).getLong(GET_TICKETS_DATE, 0);
        // 0 means nothing saved and 1 is the failure mark, so both force a download; any larger
        // value is read as a timestamp.
        if (saved <= 1)
            return true;
        // The saved time is placed in a Calendar in the default time zone.
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(saved);
        Calendar now = TimePreferences.getPhoneTime();
        // Both year and day of year must match; for example, a download saved at 23:50 and checked
        // at 00:10 the next day differ in day of year, so a new download is due.
        return last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    public static void setStartingCache(Context context, boolean starting) {
        prefs(context).edit().putBoolean(STARTING_CACHE, starting).commit();
    }

    public static boolean isStartingCache(Context context) {
        return prefs(context).getBoolean(STARTING_CACHE, false);
    }
}
