/*
 * Static, stateless helpers for long toasts, reading the installed versionCode, checking
 * connectivity and parsing the timestamp text the DAOs write.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppsUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * versionCode del paquete instalado, 0 si no se puede leer.
     */
    public static int getVersion(Context context) {
        try {
            // Flags 0 read only the basic package info of the app's own package;
            // NameNotFoundException is turned into 0 so callers always get an int.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (null) and a network that is present but not connected both count as
        // offline.
        return info == null || !info.isConnected();
    }

    /**
     * Lee una fecha con el formato "yyyy-MM-dd HH:mm:ss" que escriben los DAO; null si no se puede.
     */
    public static Date getDate(String date) {
        try {
            // A new formatter is built on each call, in the default time zone; text missing the
            // time part throws ParseException and yields null, while extra text after a full match
            // is ignored by parse.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
