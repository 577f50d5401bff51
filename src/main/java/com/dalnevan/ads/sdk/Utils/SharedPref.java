/*
 * Typed get and set wrappers over the SDK's preferences; each getter returns the default it is
 * given when the key is unset.
 */
package com.dalnevan.ads.sdk.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values that outlive the process, all in one preferences file.
 */
public class SharedPref {
    /**
     * Every SDK class shares this one file, so keys such as "start_time" and "splash_run_day" must
     * be unique across all of them.
     */
    private static final String PREF_NAME = "cdts_sdk_pref";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, so each key must
     * keep a single type.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        getPref(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }
}
