/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package alroto.com.outlibrary.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "OutLibrary";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
