/*
 * Keeps an offset between a server clock and the phone clock in the default shared preferences,
 * and applies it to give server-based time. It also stores a start hour and minute and an end hour
 * and minute as plain integers. Until setServerTime has run, the missing offset reads as 0, so
 * getTime and getCalendarTime return phone time. All writes use commit, which writes
 * synchronously.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class TimePreferences {

	private final static String DIFF_TIME = "diffTime";
	private static String INIT_HOUR_SEND_LOCATION = "INIT_HOUR_SEND_LOCATION";
	private static String INIT_MINS_SEND_LOCATION = "INIT_MINS_SEND_LOCATION";
	private static String END_HOUR_SEND_LOCATION = "END_HOUR_SEND_LOCATION";
	private static String END_MINS_SEND_LOCATION = "END_MINS_SEND_LOCATION";

	/**
	 * The offset is server minus phone, so a server 500 ms ahead stores 500 and a server behind
	 * stores a negative value.
	 */
	public static void setServerTime(Context context, long serverTimeMillis) {
		long nowPhoneMillis = Calendar.getInstance().getTimeInMillis();
		long diffInMillis = serverTimeMillis - nowPhoneMillis;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putLong(DIFF_TIME, diffInMillis).commit();
		Log.i(DIFF_TIME, "diffTime " + diffInMillis);
	}

	private static long getDiffTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(DIFF_TIME, 0);
	}

	/**
	 * Adds the stored offset to the current phone time: with offset 500 and the phone at 2,000,000
	 * ms it returns 2,000,500. The offset is fixed when stored, so a later change to the phone
	 * clock shifts the result by the same amount.
	 */
	public static long getTime(Context context) {
		Calendar nowPhone = Calendar.getInstance();
		long nowPhoneMillis = nowPhone.getTime().getTime();
		long diffInMillis = getDiffTime(context);
		long nowServerMillis = nowPhoneMillis + diffInMillis;

		return nowServerMillis;
	}


	/**
	 * Same instant as getTime, wrapped in a Calendar with the default time zone and locale.
	 */
	public static Calendar getCalendarTime(Context context){
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(getTime(context));
		return now;
	}

	/**
	 * Unlike getCalendarTime, this ignores the stored offset.
	 */
	public static Calendar getPhoneTime() {
		return Calendar.getInstance();
	}

	/**
	 * With nothing stored, the defaults here and in the three getters below give a 10:00 start and
	 * an 18:00 end.
	 */
	public static int getHourInit(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(INIT_HOUR_SEND_LOCATION, 10);
	}

	public static int getMinInit(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(INIT_MINS_SEND_LOCATION, 0);
	}

	public static int getHourEnd(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(END_HOUR_SEND_LOCATION, 18);
	}

	public static int getMinEnd(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(END_MINS_SEND_LOCATION, 0);
	}

	/**
	 * Values are stored as given with no range check, so an hour outside 0..23 or a minute outside
	 * 0..59 is kept and read back unchanged.
	 */
	public static void setHourInit(Context context, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt(INIT_HOUR_SEND_LOCATION, value).commit();
	}

	public static void setMinInit(Context context, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt(INIT_MINS_SEND_LOCATION, value).commit();
	}

	public static void setHourEnd(Context context, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt(END_HOUR_SEND_LOCATION, value).commit();
	}

	public static void setMinEnd(Context context, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt(END_MINS_SEND_LOCATION, value).commit();
	}

}
