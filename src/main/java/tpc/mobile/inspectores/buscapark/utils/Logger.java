/*
 * Sends info messages to Logcat under one fixed tag.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "BuscaPark";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
