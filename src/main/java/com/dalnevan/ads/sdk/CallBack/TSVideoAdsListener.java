package com.dalnevan.ads.sdk.CallBack;

import android.content.Context;

/**
 * Video ad events reported by TSVideoAdCache, each with the context the cache holds.
 */
public interface TSVideoAdsListener {
    void onVideoAdsReady(Context context);

    void onVideoAdsNotReady(Context context);

    void onVideoAdsStart(Context context);

    void onVideoAdsFinish(Context context);

    void onVideoAdsError(Context context);
}
