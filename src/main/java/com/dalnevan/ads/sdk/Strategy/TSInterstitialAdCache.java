/*
 * Coordinates interstitial ads from two networks through one singleton that receives both
 * networks' callbacks. The constructor resolves a Facebook id and an optional AdMob id from the
 * comma-separated interstitial setting, and registers itself as the listener on both wrappers.
 * Every load starts with Facebook, and a Facebook load error triggers an AdMob load. Dismissing
 * either network's ad starts a new Facebook load. showAd displays whichever network last reported
 * a load, or starts a load when nothing is ready.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.CallBack.TSInterstitialAdListener;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TSInterstitialAdCache implements TSInterstitialAdListener {
    private TSInterstitialAd_FB m_instl_fb = null;
    private TSInterstitialAd_AdMob m_instl_admob = null;
    private TSPlacementIdBean mPlacementIdBean;
    private int m_ad_type = -1;// 0:fb; 1:admob
    /**
     * onLoaded sets this, and load errors and dismissals clear it. Together with m_ad_type it
     * decides what showAd does.
     */
    private boolean m_ad_ready = false;
    private String[] m_placementId = new String[2];
    /**
     * Context from the latest preLoad or showAd call. The AdMob fallback and the reload after
     * dismissal use it instead of the callback's context.
     */
    private Context mContext;

    private static TSInterstitialAdCache tsInterstitialAdCache = null;

    /**
     * Not synchronized. The constructor reads AdConfig, so if the interstitial setting is empty at
     * the first call, the instance keeps no wrappers for good.
     */
    public static TSInterstitialAdCache getInstance() {
        if (tsInterstitialAdCache == null) {
            tsInterstitialAdCache = new TSInterstitialAdCache();
        }
        return tsInterstitialAdCache;
    }

    private TSInterstitialAdCache() {
        if (AdConfig.s_fb_interstitial_ad_id != null && !AdConfig.s_fb_interstitial_ad_id.equalsIgnoreCase("")) {
            mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_interstitial_ad_id.split(",")[0]);
            if (mPlacementIdBean.getPlacementId().equalsIgnoreCase("")) {
                m_placementId = AdConfig.s_fb_interstitial_ad_id.split(",");
            } else {
                m_placementId[0] = mPlacementIdBean.getPlacementId();
                if (AdConfig.s_fb_interstitial_ad_id.split(",").length > 1) {
                    m_placementId[1] = AdConfig.s_fb_interstitial_ad_id.split(",")[1];
                }
            }
            m_instl_fb = TSInterstitialAd_FB.getInstance();
            m_instl_admob = TSInterstitialAd_AdMob.getInstance();
            m_instl_fb.setInstlAdListener(this, m_placementId[0]);
            // With a single configured id, the AdMob id is null either way: the raw split has
            // length 1, or slot 1 of the default array was never set.
            m_instl_admob.setInstlAdListener(this, m_placementId.length > 1 ? m_placementId[1] : null);
        } else {
            OtherUtil.LogErr("s_fb_interstitial_ad_id == null");
        }
    }

    public void preLoad(Context context) {
        mContext = context;
        // preload fb ad
        if (m_instl_fb != null) {
            m_instl_fb.loadAd(mContext);
        }
    }

    public void showAd(Context context) {
        // No wrappers exist when the setting was empty at construction, so show requests are
        // ignored.
        if (m_instl_fb == null)
            return;
        mContext = context;
        // With nothing ready, this call only starts a Facebook load and shows nothing. A later
        // showAd displays the ad once it has loaded.
        if (!m_ad_ready || m_ad_type == -1) {
            m_instl_fb.loadAd(context);
            return;
        }

        if (m_ad_ready) {
            if (m_ad_type == 0) {
                m_instl_fb.showAd();
            } else if (m_ad_type == 1) {
                m_instl_admob.showAd();
            }
        }
    }

    @Override
    public void onLoaded(Context context, int type) {
        m_ad_ready = true;
        m_ad_type = type;
    }

    @Override
    public void onLoadErr(Context context, int type) {
        m_ad_ready = false;
        m_ad_type = -1;
        if (type == 0) {
            try {
                m_instl_admob.loadAd(mContext);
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

    @Override
    public void onAdDismiss(Context context, int type) {
        m_ad_ready = false;
        m_ad_type = -1;
        // After either network's ad closes, the next cycle starts again with Facebook.
        m_instl_fb.loadAd(mContext);
    }
}
