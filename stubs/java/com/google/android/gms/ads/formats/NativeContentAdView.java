/**
 * Stand-in for AdMob's NativeContentAdView: setNativeAd makes each asset view set on it report
 * the ad's clicks.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View logoView;
    private View imageView;
    private View callToActionView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeContentAd ad) {
        View[] views = {headlineView, bodyView, logoView, imageView, callToActionView};
        for (View view : views) {
            if (view != null) {
                // Only clicks are wired here; the SDK's view also records impressions.
                view.setOnClickListener(v -> ad.reportClick());
            }
        }
    }
}
