/*
 * Shows a pop-up window native ad anchored to a given root view, reusing one lazily created view
 * object. showPopWinAd casts the context to Activity and posts the work to its UI thread. The
 * synchronized lock covers only the posting, not the later run of showPopAd.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Views.TSPopwinNativeAdView;

public class TSPopWindowNativeAdCache {
    private static TSPopwinNativeAdView s_popwin_ad_view = null;

    public static synchronized void showPopWinAd(final View viewRoot, final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPopAd(viewRoot, context);
            }
        });
    }

    private static void showPopAd(final View viewRoot, final Context context){
        if (s_popwin_ad_view == null) {
            s_popwin_ad_view = new TSPopwinNativeAdView();
        }
        // The view object is created before these checks, so a call with a null root or context
        // still leaves it cached.
        if (viewRoot == null) {
            OtherUtil.LogErr("viewRoot == null");
            return;
        }
        if (context == null) {
            OtherUtil.LogErr("context == null");
            return;
        }
        // A call made while an ad is already on screen is ignored and starts no load.
        if (s_popwin_ad_view.isShowingAd())
            return;
        if (s_popwin_ad_view.isAdReady()) {
            s_popwin_ad_view.showPopWinAd(viewRoot, context);
        } else {
            s_popwin_ad_view.preLoadAd(viewRoot, context, true);
        }
    }
}
