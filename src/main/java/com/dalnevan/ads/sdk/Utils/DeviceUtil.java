package com.dalnevan.ads.sdk.Utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
    /**
     * The device's ANDROID_ID, which serves as the user id in event dots.
     */
    public static String getUid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dpTopx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
