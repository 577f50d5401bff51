/** Stand-in for the AdTiming (aiming mdt) SDK's AdtAds: init succeeds for any non-empty app key. */
package com.aiming.mdt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdtAds {
    private AdtAds() {
    }

    public static void init(Context context, String appKey, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (appKey == null || appKey.isEmpty()) {
                callback.onError("App key is empty");
            } else {
                callback.onSuccess();
            }
        });
    }
}
