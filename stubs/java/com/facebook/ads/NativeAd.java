/**
 * Stand-in for Facebook Audience Network's NativeAd: a filled ad's title is its placement id, its
 * body "Sponsored" and its call to action "Open"; images are never downloaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean filled = false;
    private boolean destroyed = false;

    /** An ad image; there is nothing to download here. */
    public static class Image {
        Image() {
        }
    }

    public NativeAd(Context context, String placementId) {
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
            // Any non-empty id fills here, with fixed texts; the real NativeAd gets its assets
            // over the network.
            filled = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public String getAdTitle() {
        return filled ? placementId : null;
    }

    public String getAdBody() {
        return filled ? "Sponsored" : null;
    }

    public String getAdCallToAction() {
        return filled ? "Open" : null;
    }

    public Image getAdChoicesIcon() {
        return filled ? new Image() : null;
    }

    public Image getAdIcon() {
        return filled ? new Image() : null;
    }

    public Image getAdCoverImage() {
        return filled ? new Image() : null;
    }

    /** No network here: the view keeps what it shows. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** Clicks on each view of clickableViews report onAdClicked. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            if (clickable == null) {
                continue;
            }
            clickable.setOnClickListener(v -> {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }
}
