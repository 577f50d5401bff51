package com.dalnevan.ads.sdk.CallBack;

import android.content.Context;

/**
 * Callbacks for an interstitial's load, load failure and dismissal. adPlatform is 0 for Facebook
 * and 1 for AdMob.
 */
public interface TSInterstitialAdListener {
    void onLoaded(Context context, int adPlatform);

    void onLoadErr(Context context, int adPlatform);

    void onAdDismiss(Context context, int adPlatform);
}
