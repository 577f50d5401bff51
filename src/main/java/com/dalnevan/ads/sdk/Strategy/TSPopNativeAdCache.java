/*
 * Lazily creates a shared pop-up native ad view per variant. Each call either shows that view's
 * ready ad or starts a preload with true as the second argument. clearCache drops both views so
 * the next call builds new ones. Unlike the show methods, clearCache is not synchronized.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.dalnevan.ads.sdk.Views.TSInstlNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInstlNativeAdViewEx;

public class TSPopNativeAdCache {
    private static TSInstlNativeAdView s_popad_view = null;
    private static TSInstlNativeAdViewEx s_popad_view_ex = null;

    public static synchronized void showPopViewAd(final Context context) {
        if (s_popad_view == null) {
            s_popad_view = new TSInstlNativeAdView();
        }
        if (s_popad_view.isAdReady()) {
            s_popad_view.ShowPopViewAd(context);
        } else {
            s_popad_view.preLoadAd(context, true);
        }
    }

    public static synchronized void showPopViewAdForMultiActivity(final Context context) {
        if (s_popad_view_ex == null) {
            s_popad_view_ex = new TSInstlNativeAdViewEx();
        }
        if (s_popad_view_ex.isAdReady()) {
            s_popad_view_ex.ShowPopViewAd(context);
        } else {
            s_popad_view_ex.preLoadAd(context, true);
        }
    }

    public static void clearCache(){
        s_popad_view=null;
        s_popad_view_ex=null;
    }
}
