/*
 * Reads and writes the out library's int and string values in a private preferences file whose
 * name differs from the SDK's "cdts_sdk_pref", so keys such as "out_install" cannot clash with SDK
 * keys.
 */
package alroto.com.outlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The out library's own preferences file.
 */
public class SharedPref {
    private static final String PREF_NAME = "out_library_pref";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when unset, so callers can split it.
     */
    public static String getString(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk later, so a read right after already
        // sees the value.
        getPref(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        // The install flag in OutManager relies on this write reaching disk before the next start.
        getPref(context).edit().putInt(key, value).apply();
    }
}
