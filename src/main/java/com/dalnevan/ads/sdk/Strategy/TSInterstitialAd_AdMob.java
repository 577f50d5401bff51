/*
 * Wraps a Google Mobile Ads interstitial in a lazily created singleton. setInstlAdListener stores
 * the ad unit id and the callback target and must run before loadAd. loadAd builds a new
 * InterstitialAd on each call and forwards load, failure and close events to the listener with
 * network type 1. showAd displays the ad only if the most recently created ad reports that it has
 * loaded.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnevan.ads.sdk.CallBack.TSInterstitialAdListener;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TSInterstitialAd_AdMob {
    private InterstitialAd mInstlAd = null;
    private TSInterstitialAdListener mInstlListener = null;
    /**
     * Set by setInstlAdListener, and can be null when no second id was configured.
     */
    private String mInstlAdId = "";

    private static TSInterstitialAd_AdMob tsInterstitialAd_admob;
    public static TSInterstitialAd_AdMob getInstance() {
        if (tsInterstitialAd_admob == null) {
            tsInterstitialAd_admob = new TSInterstitialAd_AdMob();
        }
        return tsInterstitialAd_admob;
    }

    public void setInstlAdListener(TSInterstitialAdListener listener, String adId) {
        mInstlListener = listener;
        mInstlAdId = adId;
        OtherUtil.LogErr("set instl admob:" + mInstlAdId);
    }

    public void loadAd(final Context context) {
        // Each load builds a fresh ad object. The listener captures this call's context and passes
        // it to every callback.
        mInstlAd = new InterstitialAd(context);
        mInstlAd.setAdUnitId(mInstlAdId);
        mInstlAd.setAdListener(new AdListener() {
            // Type 1 tells the cache to show this wrapper's ad on its next showAd.
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (mInstlListener != null)
                    mInstlListener.onLoaded(context, 1);
                OtherUtil.LogErr("load interstitial admob ad ready");
            }

            // Reported as type 1, so the cache clears readiness without starting any further
            // fallback.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                if (mInstlListener != null)
                    mInstlListener.onLoadErr(context, 1);
                OtherUtil.LogErr("load interstitial admob error code:" + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // Closing the ad makes the cache start a fresh Facebook load.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if (mInstlListener != null)
                    mInstlListener.onAdDismiss(context, 1);
            }
        });
        OtherUtil.LogErr("start load interstitial admob ad:" + mInstlAdId);
        mInstlAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        try {
            // Does nothing when no ad has loaded yet. The isLoaded check keeps show from being
            // called early.
            if (mInstlAd != null && mInstlAd.isLoaded()) {
                mInstlAd.show();
                OtherUtil.LogErr("show interstitial admob ad");
            }
        } catch (Exception e) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("msg", e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            DotUtil.sendEventWithExtra("interstitial_ad_load_error", jsonObj);
        }
    }
}
