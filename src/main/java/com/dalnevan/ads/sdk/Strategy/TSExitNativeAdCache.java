/*
 * Preloads one native ad for an exit screen and keeps it in static fields until a caller asks for
 * it. preLoadExitNativeAd builds up to two placement ids from the comma-separated exit ad setting
 * and requests a Facebook Audience Network native ad. If that request fails, it falls back to a
 * Google Mobile Ads content ad that uses the second id. Callers check getAdReady and getAdType,
 * then fetch the matching object with getNativeAd (type 0) or getNativeContentAd (type 1). All
 * state is static, so every caller shares one cached ad.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TSExitNativeAdCache {
    private static NativeContentAd s_exit_native_ad_admob = null;
    private static NativeAd s_exit_native_ad = null;
    /**
     * Index 0 holds the Facebook id and index 1 the optional AdMob fallback id. The array can be
     * replaced by a split result, so its length is not fixed at two.
     */
    private static String[] s_placementId = new String[2];
    private static boolean s_is_ad_ready = false;
    /**
     * Set to 0 after a Facebook load and 1 after an AdMob load, and -1 until one succeeds. A later
     * failure does not reset it, so it is only meaningful while s_is_ad_ready is true.
     */
    private static int s_ad_type = -1;

    /**
     * Event names sent through DotUtil when a request starts, loads or fails, one set per network.
     */
    private static final String exit_ad_request_fb = "pre_exit_ad_request_fb";
    private static final String exit_ad_request_admob = "pre_exit_ad_request_admob";
    private static final String exit_ad_loaded_fb = "pre_exit_ad_loaded_fb";
    private static final String exit_ad_loaded_admob = "pre_exit_ad_loaded_admob";
    private static final String exit_ad_load_error_fb = "pre_exit_ad_load_error_fb";
    private static final String exit_ad_load_error_admob = "pre_exit_ad_load_error_admob";

    public static void preLoadExitNativeAd(final Context context) {
        // Nothing loads when the setting is null or empty. Example: for the setting "A,B", where
        // the strategy maps A to placement "P", the ids become {P, B}. If the strategy returns an
        // empty placement id, the raw split {A, B} is used instead.
        if (AdConfig.s_fb_exit_ad_id != null && !AdConfig.s_fb_exit_ad_id.equalsIgnoreCase("")) {
            String exit_id = AdConfig.s_fb_exit_ad_id.split(",")[0];
            TSPlacementIdBean pIdBean = TSAdStrategy.getInstance().getPlacementBean(exit_id);
            if (pIdBean.getPlacementId().equalsIgnoreCase("")) {
                s_placementId = AdConfig.s_fb_exit_ad_id.split(",");
            } else {
                s_placementId[0] = pIdBean.getPlacementId();
                // Only the first two entries are used. With a single entry, index 1 keeps its
                // previous value, which is null on the first call.
                if (AdConfig.s_fb_exit_ad_id.split(",").length > 1) {
                    s_placementId[1] = AdConfig.s_fb_exit_ad_id.split(",")[1];
                }
            }
            loadFbAd(context);
        }
    }

    private static void loadFbAd(final Context context){
        // Each call replaces the cached Facebook ad object, and the listener below updates the
        // shared static state when the request settles.
        s_exit_native_ad = new NativeAd(context, s_placementId[0]);
        s_exit_native_ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                s_is_ad_ready = false;
                // After a failure, getNativeAd returns null.
                s_exit_native_ad = null;
                OtherUtil.LogErr("pre load exit ad error code:" + adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(exit_ad_load_error_fb, jsonObj);
                // The fallback runs only when the id array has a second slot. loadAdMobAd also
                // requires that slot to be non-null.
                if (s_placementId.length > 1) {
                    loadAdMobAd(context);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                OtherUtil.LogErr("pre load exit ad ready");
                DotUtil.sendEvent(exit_ad_loaded_fb);
                s_is_ad_ready = true;
                // Type 0 directs callers to getNativeAd rather than getNativeContentAd.
                s_ad_type = 0;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        DotUtil.sendEvent(exit_ad_request_fb);
        OtherUtil.LogErr("pre start load exit ad:" + s_placementId[0]);
        // Readiness is cleared before the request starts, so nothing reports ready while this load
        // is pending.
        s_is_ad_ready = false;
        s_exit_native_ad.loadAd();
    }

    private static void loadAdMobAd(Context context){
        // With no second id, no fallback request is made, and readiness stays false after the
        // failed Facebook load.
        if (s_placementId.length >= 2 && s_placementId[1] != null) {
            AdLoader adLoader = new AdLoader.Builder(context, s_placementId[1])
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            // The AdMob ad is stored apart from the Facebook one, and type 1
                            // directs callers to getNativeContentAd.
                            s_exit_native_ad_admob = ad;
                            s_ad_type = 1;
                            s_is_ad_ready = true;
                            OtherUtil.LogErr("pre load exit ad ready:" + s_placementId[1]);
                            DotUtil.sendEvent(exit_ad_loaded_admob);
                        }
                    }).withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            OtherUtil.LogErr("pre load exit ad err code:", errorCode);
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("code", errorCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DotUtil.sendEventWithExtra(exit_ad_load_error_admob, jsonObj);
                            // No further fallback follows an AdMob failure.
                            s_is_ad_ready = false;
                        }
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                        }

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            OtherUtil.LogErr("pre start load exit ad:", s_placementId[1]);
            DotUtil.sendEvent(exit_ad_request_admob);
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * True only once the latest request chain has produced an ad. Use getAdType to choose the
     * getter.
     */
    public static boolean getAdReady() {
        return s_is_ad_ready;
    }

    public static NativeContentAd getNativeContentAd() {
        return s_exit_native_ad_admob;
    }

    public static NativeAd getNativeAd() {
        return s_exit_native_ad;
    }

    public static int getAdType() {
        return s_ad_type;
    }
}
