/**
 * Stand-in for Facebook Audience Network's banner AdView: a filled banner shows its placement id
 * in a TextView, and a click on it reports onAdClicked.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed = false;

    /**
     * adSize is ignored in this stub; the real AdView uses it to size the banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(this, AdError.NO_FILL);
                }
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(placementId);
            addView(text);
            setOnClickListener(v -> {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(this);
                }
            });
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
