package com.dalnevan.ads.sdk.Utils;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R of its own.
 * An unknown name gives 0.
 */
public class TSResourceUtil {
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Searches only the host package, so the SDK's layouts, ids, styles and strings must be in
        // the app's resources under these exact names.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
