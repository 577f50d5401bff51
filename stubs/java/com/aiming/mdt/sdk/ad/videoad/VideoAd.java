/**
 * Stand-in for the AdTiming (aiming mdt) SDK's VideoAd: showing a loaded ad counts as a watched
 * video and reports onAdFinish.
 */
package com.aiming.mdt.sdk.ad.videoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VideoAd {
    private final String placementId;
    private VideoAdListener listener;
    private boolean loaded = false;
    private boolean destroyed = false;

    public VideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                loaded = false;
                if (listener != null) {
                    listener.onADFail("No Fill");
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onADReady();
            }
        });
    }

    public void show(Activity activity) {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdFinish();
            }
        });
    }

    /** context may be null. */
    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
    }
}
