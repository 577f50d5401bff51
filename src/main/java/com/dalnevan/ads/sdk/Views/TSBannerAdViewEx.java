/*
 * Shows one banner ad inside an inflated frame, trying a Facebook Audience Network banner first
 * and an AdMob banner only when that fails. Construction inflates the layout and starts loading at
 * once, and each successful load clears the frame and inserts the loaded ad view. Placement ids
 * come from the comma-separated AdConfig.s_fb_banner_ad_id: slot 0 may be replaced by the id from
 * the TSAdStrategy placement bean, and slot 1 feeds AdMob. onPause and onResume only toggle the
 * flag checked before a Facebook load, and onDestroy releases both ad views.
 */
package com.dalnevan.ads.sdk.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

public class TSBannerAdViewEx extends FrameLayout {
    private com.facebook.ads.AdView mFbAdView;
    private Context mContext;
    private FrameLayout m_AdFrameLayout;
    private TSPlacementIdBean mPlacementIdBean;
    /*Admob*/
    private AdView mAdmobAdView;

    private final int time_interval = 120;

    private int time = time_interval;

    /**
     * Read only at the start of loadFbBanner; while it is true, no new Facebook request is made.
     */
    private boolean mIsPaused = false;
    /**
     * Slot 0 holds the Facebook id and slot 1 the optional AdMob fallback id; the array may be
     * replaced by the raw split config, so its length can differ from 2.
     */
    private String[] m_placementId = new String[2];
    public TSBannerAdViewEx(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public TSBannerAdViewEx(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the layout params set below are what this FrameLayout uses
        // when the view is added.
        View view = LayoutInflater.from(mContext).inflate(TSResourceUtil.getLayout(mContext, "cdts_ad_banner_view_ex"), null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        m_AdFrameLayout = view.findViewById(TSResourceUtil.getId(mContext, "cdts_ad_banner_fl_ex"));

        setVisibility(View.VISIBLE);

        // Loading before addView still works because m_AdFrameLayout is already resolved from the
        // inflated view, and results are inserted only inside the listeners.
        loadBannerAd();
        addView(view);
    }


    /**
     * Destroys any previous Facebook or AdMob view before starting a new Facebook-first load, so
     * at most one of each is alive.
     */
    private void loadBannerAd() {
        if (mFbAdView != null) {
            mFbAdView.destroy();
            mFbAdView = null;
        }
        if (mAdmobAdView != null) {
            mAdmobAdView.destroy();
            mAdmobAdView = null;
        }
        loadFbBanner();
    }

    public void onPause() {
        mIsPaused = true;
    }

    public void onResume() {
        mIsPaused = false;
    }
    /**
     * Releases both ad views and sets the paused flag, so a later loadFbBanner call logs and
     * returns without requesting.
     */
    public void onDestroy() {
        if (mFbAdView != null) {
            mFbAdView.destroy();
            mFbAdView = null;
        }
        if (mAdmobAdView != null) {
            mAdmobAdView.destroy();
            mAdmobAdView = null;
        }
        mIsPaused = true;
    }

    private void loadFbBanner() {
        if(mIsPaused) {
            OtherUtil.LogErr("banner is paused");
        } else {
            // An absent or empty id config skips loading entirely and leaves the frame empty.
            if (AdConfig.s_fb_banner_ad_id != null && !AdConfig.s_fb_banner_ad_id.equalsIgnoreCase("")) {
                String ad_id = AdConfig.s_fb_banner_ad_id.split(",")[0];
                mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);
                // Config "a,b" with an empty bean id gives ["a","b"], and with bean id "x" gives
                // ["x","b"]; config "a" with bean id "x" leaves slot 1 null, which disables the
                // fallback.
                if(mPlacementIdBean.getPlacementId().equalsIgnoreCase("")) {
                    m_placementId = AdConfig.s_fb_banner_ad_id.split(",");
                } else {
                    m_placementId[0] = mPlacementIdBean.getPlacementId();
                    if(AdConfig.s_fb_banner_ad_id.split(",").length>1) {
                        m_placementId[1] = AdConfig.s_fb_banner_ad_id.split(",")[1];
                    }
                }
                // Clears whatever ad was shown before the new request.
                m_AdFrameLayout.removeAllViews();
                mFbAdView = new com.facebook.ads.AdView(mContext, m_placementId[0], AdSize.BANNER_HEIGHT_50);
                mFbAdView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        OtherUtil.LogErr("load banner ad failed" + adError.getErrorCode() + adError.getErrorMessage());
                        // Falls back to AdMob only when the id array holds an AdMob id in slot 1.
                        if(m_placementId.length>1 && m_placementId[1]!=null) {
                            loadAdmobAd();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        OtherUtil.LogErr("load banner ad ok");
                        // Replaces any earlier content so only the freshly loaded banner is shown.
                        m_AdFrameLayout.removeAllViews();
                        m_AdFrameLayout.addView(mFbAdView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                OtherUtil.LogErr("start load banner ad:"+m_placementId[0]);
                mFbAdView.loadAd();
            } else {
                OtherUtil.LogErr("banner is paused");
            }
        }
    }

    /*AdMob*/

    private void loadAdmobAd() {
        // Uses slot 1; the only caller reaches this after checking that slot 1 is non-null.
        mAdmobAdView = new AdView(mContext);
        mAdmobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        mAdmobAdView.setAdUnitId(m_placementId[1]);
        mAdmobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                OtherUtil.LogErr("load admob banner ok");
                m_AdFrameLayout.removeAllViews();
                m_AdFrameLayout.addView(mAdmobAdView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Failure is only logged and no further fallback follows, so the frame stays empty
                // because it was cleared before the Facebook request.
                OtherUtil.LogErr("load admob banner failed:"+i);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        OtherUtil.LogErr("start load banner ad: "+m_placementId[1]);
        mAdmobAdView.loadAd(new AdRequest.Builder().build());
    }


}
