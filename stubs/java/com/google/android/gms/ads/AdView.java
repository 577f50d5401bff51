/** Stand-in for AdMob's banner AdView: a filled banner shows its unit id in a TextView. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    /** The stand-in has one look whatever the size. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        // The id can be reset here; the SDK throws on a second call.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            // A missing unit id gives onAdFailedToLoad here, where the SDK's loadAd throws
            // IllegalStateException.
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.NO_FILL);
                }
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(adUnitId);
            addView(text);
            setOnClickListener(v -> {
                if (!destroyed && listener != null) {
                    listener.onAdClicked();
                }
            });
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
