/*
 * Keeps one process-wide video ad in static fields, loads and shows it, passes its lifecycle
 * events to one optional listener and sends tracking events. showVideoAd shows the ad only when an
 * instance exists and has reported ready. Otherwise it reports not-ready, initialises the ad
 * proxy, and on success calls preLoadVideoAd. preLoadVideoAd creates the instance if needed,
 * installs a listener that sets the ready flag, and starts a load with the stored context cast to
 * Activity. After an ad finishes, a reload runs while the load counter is below 2; both entry
 * points do nothing while no video ad id is configured.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.app.Activity;
import android.content.Context;

import com.aiming.mdt.sdk.ad.videoad.VideoAd;
import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;
import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TSVideoAdCache {
    /**
     * Created lazily by preLoadVideoAd and set back to null after a failed show or by clearVideo,
     * so the next preload builds a fresh instance.
     */
    private static VideoAd s_videoAd = null;

    /**
     * Set true only by onADReady and false on failure, finish or proxy init error; showVideoAd
     * needs it together with a non-null instance.
     */
    private static boolean mIsAdReady = false;
    /**
     * Raised by each preLoadVideoAd call and reset to 0 by onADReady, so after two preloads with
     * no ready report it is 2 and onAdFinish stops reloading.
     */
    private static int mAdLoadCount = 0;
    private static TSVideoAdsListener s_video_ads_listener = null;

    /**
     * Last non-null context handed in; it creates, loads and shows the ad and is passed to every
     * listener callback, so loadAd and show need it to be an Activity.
     */
    private static Context s_context = null;
    /**
     * Event names sent through DotUtil at show, load success, load failure and load start.
     */
    private static final String show_video_ad = "show_load_video";
    private static final String load_video_ad_ok = "load_video_ok";
    private static final String load_video_ad_error = "load_video_error";
    private static final String start_load_video    = "start_load_video_ad";

    public static void init(Context context) {
        s_context = context;
    }

    public static synchronized void setListener(TSVideoAdsListener listener) {
        s_video_ads_listener = listener;
    }

    /**
     * Levels below 5 are ignored entirely, with no not-ready callback and no load attempt; 5 and
     * above behave like the one-argument form.
     */
    public static synchronized void showVideoAd(Context context, int level) {
        if (level >= 5) {
            showVideoAd(context);
        }
    }

    public static synchronized void showVideoAd(Context context) {
        // With no id configured the call returns silently, so the listener hears nothing.
        if (AdConfig.s_video_ad_id == null) {
            return;
        }

        if (context != null) {
            s_context = context;
        }

        if (s_videoAd != null&& mIsAdReady) {
            OtherUtil.LogErr("s_videoAd != null");
            try {
                OtherUtil.LogErr("show video ad");
                DotUtil.sendEvent(show_video_ad);
                // s_context must be an Activity; any exception here destroys the instance so the
                // next preload creates a new one, and the listener hears an error, not a start.
                s_videoAd.show((Activity)s_context);
                if (s_video_ads_listener != null) {
                    s_video_ads_listener.onVideoAdsStart(s_context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    s_videoAd.destroy(s_context);
                    s_videoAd = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (s_video_ads_listener != null) {
                    s_video_ads_listener.onVideoAdsError(s_context);
                }
            }
        } else {
            // The not-ready callback fires first, and the listener later hears ready or error once
            // the proxy init and load finish.
            OtherUtil.LogErr("s_videoAd == null");
            if (s_video_ads_listener != null) {
                s_video_ads_listener.onVideoAdsNotReady(s_context);
            }
            //进行艾米初始化
            TSAdProxy.getInstance().init(s_context, new TSProxyCallBack() {
                @Override
                public void onSuccess() {
                    //创建视频广告
                    preLoadVideoAd(s_context);
                }

                @Override
                public void onError(String errormessage) {
                    mIsAdReady = false;
                    OtherUtil.LogErr("init fail:" + errormessage);
                    if (s_video_ads_listener != null) {
                        s_video_ads_listener.onVideoAdsError(s_context);
                    }
                }
            });
        }
    }

    /**
     * Only a null ad id stops this method; otherwise the listener is replaced and a load starts
     * even if one is already pending.
     */
    public static synchronized void preLoadVideoAd(Context context) {
        if (AdConfig.s_video_ad_id == null) {
            OtherUtil.LogErr("s_video_ad_id == null");
            return;
        }

        if (context != null) {
            s_context = context;
        }

        ++mAdLoadCount;

        if (s_videoAd == null) {
            s_videoAd = new VideoAd(s_context, AdConfig.s_video_ad_id);
        }

        // A new listener is installed on every call, replacing the one set by the previous preload
        // on the same instance.
        s_videoAd.setListener(new VideoAdListener() {
            @Override
            public void onADReady() {
                mIsAdReady = true;
                mAdLoadCount = 0;
                OtherUtil.LogErr("load video ad");
                DotUtil.sendEvent(load_video_ad_ok);
                if (s_video_ads_listener != null) {
                    s_video_ads_listener.onVideoAdsReady(s_context);
                }
            }

            @Override
            public void onADFail(String message) {
                mIsAdReady = false;
                OtherUtil.LogErr("load video ad error:" + message);

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DotUtil.sendEventWithExtra(load_video_ad_error, jsonObj);
                if (s_video_ads_listener != null) {
                    s_video_ads_listener.onVideoAdsError(s_context);
                }
            }

            @Override
            public void onAdFinish() {
                mIsAdReady = false;
                OtherUtil.LogErr("video ad finish");
                if (s_video_ads_listener != null) {
                    s_video_ads_listener.onVideoAdsFinish(s_context);
                }

                // Automatic reload after a finished ad; with the counter at 0 after a ready
                // report, one reload happens and raises it to 1.
                if (mAdLoadCount < 2) {
                    preLoadVideoAd(s_context);
                }
            }

            @Override
            public void onADClick() {

            }
        });

        OtherUtil.LogErr("start load video ad:" + AdConfig.s_video_ad_id);
        DotUtil.sendEvent(start_load_video);
        s_videoAd.loadAd((Activity)s_context);
    }

    /**
     * Uses the given context rather than the stored one for destroy, and swallows any exception it
     * throws.
     */
    public static void clearVideo(Context context) {
        try {
            if (s_videoAd != null) {
                s_videoAd.destroy(context);
                s_videoAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
