/*
 * Gates error logging behind a debug flag that is off by default.
 */
package com.dalnevan.ads.sdk.Utils;

import android.util.Log;

/**
 * SDK log that stays silent until enableDebug(true).
 */
public class TSLog {
    /**
     * Static, so one enableDebug call applies to every tag.
     */
    private static boolean s_debug = false;

    public static void enableDebug(boolean debug) {
        s_debug = debug;
    }

    public static void e(String tag, String msg) {
        if (s_debug) {
            Log.e(tag, msg);
        }
    }
}
