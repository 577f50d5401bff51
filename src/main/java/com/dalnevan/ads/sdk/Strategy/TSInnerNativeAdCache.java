/*
 * Lazily creates one shared inner native ad view per variant. Each call shows that view's ad if it
 * is ready, and otherwise starts a preload with false as the second argument. Both methods are
 * synchronized on the class, so concurrent calls cannot create duplicate views.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdViewEx;

public class TSInnerNativeAdCache {
    private static TSInnerNativeAdView s_inner_ad_view = null;
    private static TSInnerNativeAdViewEx s_inner_ad_view_ex = null;

    public static synchronized void showInnerAd(Context context) {
        if (s_inner_ad_view == null) {
            s_inner_ad_view = new TSInnerNativeAdView();
        }
        // A request made while a load is in flight is dropped, not queued, so the caller has to
        // ask again later.
        if (s_inner_ad_view.isLoadingAd()) {
            OtherUtil.LogErr("return: inner ad is loading ");
            return;
        }
        if (s_inner_ad_view.isAdReady()) {
            s_inner_ad_view.showInnerAd(context);
        } else {
            s_inner_ad_view.preLoadAd(context, false);
        }
    }
    public static synchronized void showInnerAdForMultiActivity(Context context) {
        if (s_inner_ad_view_ex == null) {
            s_inner_ad_view_ex = new TSInnerNativeAdViewEx();
        }
        if (s_inner_ad_view_ex.isLoadingAd()) {
            OtherUtil.LogErr("return: inner ad is loading ");
            return;
        }
        if (s_inner_ad_view_ex.isAdReady()) {
            s_inner_ad_view_ex.showInnerAd(context);
        } else {
            s_inner_ad_view_ex.preLoadAd(context, false);
        }
    }
}
