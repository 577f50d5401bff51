/*
 * Wraps a Facebook Audience Network interstitial in a lazily created singleton, with the same
 * contract as the AdMob wrapper. Call setInstlAdListener with the placement id first, then loadAd,
 * then showAd once a load has been reported. Events reach the listener with network type 0.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalnevan.ads.sdk.CallBack.TSInterstitialAdListener;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TSInterstitialAd_FB {
    private com.facebook.ads.InterstitialAd mInstlAd = null;
    private TSInterstitialAdListener mInstlListener = null;
    private String mInstlAdId = "";

    private static TSInterstitialAd_FB tsInterstitialAd_fb;
    public static TSInterstitialAd_FB getInstance() {
        if (tsInterstitialAd_fb == null) {
            tsInterstitialAd_fb = new TSInterstitialAd_FB();
        }
        return tsInterstitialAd_fb;
    }

    public void setInstlAdListener(TSInterstitialAdListener listener, String adId) {
        mInstlListener = listener;
        mInstlAdId = adId;
        OtherUtil.LogErr("set instl fb:" + mInstlAdId);
    }

    public void loadAd(final Context context) {
        // Each load destroys the previous ad and creates a fresh one. The callbacks pass on the
        // context given to this call.
        if (mInstlAd != null) {
            mInstlAd.destroy();
        }
        mInstlAd = new com.facebook.ads.InterstitialAd(context, mInstlAdId);
        mInstlAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Error code 6003 is neither passed to the listener nor logged. It therefore
                // starts no AdMob fallback and leaves the cache's state unchanged.
                if (adError.getErrorCode() != 6003) {
                    if (mInstlListener != null)
                        mInstlListener.onLoadErr(context, 0);
                    OtherUtil.LogErr("load interstitial fb error code:" + adError.getErrorCode() + " msg:"+ adError.getErrorMessage());
                }
            }

            // Type 0 tells the cache to show this wrapper's ad on its next showAd.
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (mInstlListener != null)
                    mInstlListener.onLoaded(context, 0);
                OtherUtil.LogErr("load interstitial fb ad ready");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Dismissal makes the cache reload, and loadAd then destroys this ad before creating
            // the next one.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (mInstlListener != null) {
                    mInstlListener.onAdDismiss(context, 0);
                }
            }
        });
        OtherUtil.LogErr("start load interstitial fb ad:" + mInstlAdId);
        mInstlAd.loadAd();
    }

    public void showAd() {
        try {
            // The isAdLoaded check keeps show from running before the load finishes. Otherwise the
            // call does nothing.
            if (mInstlAd != null && mInstlAd.isAdLoaded()) {
                mInstlAd.show();
                OtherUtil.LogErr("show interstitial fb ad");
            }
        } catch (Exception e) {
            e.printStackTrace();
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
