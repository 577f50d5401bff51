package com.dalnevan.ads.sdk.CallBack;

import android.content.Context;

/**
 * Callbacks for an interstitial's load, load failure and dismissal. error is an integer code.
 */
public interface TSInterstitialAdListener {
    void onLoaded(Context context, int adPlatform);

    void onLoadErr(Context context, int error);

    void onAdDimiss(Context context, int adPlatform);
}
