/*
 * A sample activity showing how an app wires in each ad type. Its buttons trigger the pop,
 * interstitial, video, pause and pop-window ads through TSAdProxy or the cache classes. onCreate
 * stores the global context, initializes the video cache, registers this activity as the video
 * listener, checks for updates, offers the rate dialog and requests an interstitial. Lifecycle
 * events are forwarded to the banner view and to OtherUtil, and Back leads to the exit screen.
 */
package com.dalnevan.ads.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.Strategy.TSPopWindowNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCache;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSLog;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;
import com.dalnevan.ads.sdk.Views.TSBannerAdViewEx;
import com.dalnevan.ads.sdk.Views.TSPauseNativeAdView;

/**
 * MainActivity
 * 广告接入示例
 */
public class TSMainActivity extends Activity implements TSVideoAdsListener {

    /**
     * The banner from the layout. onPause, onResume and onDestroy are forwarded to it.
     */
    private TSBannerAdViewEx mBannerAdViewEx;
    private Context mContext = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(TSResourceUtil.getLayout(mContext,"activity_cdts_main"));

        findViewById(TSResourceUtil.getId(mContext,"button_showad")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing through the proxy also stores mContext as the proxy's remembered
                // context, which TSAdProxy.deInit later reads.
                TSAdProxy.getInstance().showAD(mContext);
            }
        });

        findViewById(TSResourceUtil.getId(mContext,"button_show_interstitial_ad")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TSAdProxy.getInstance().showInterstitialAd(mContext);
            }
        });

        findViewById(TSResourceUtil.getId(mContext,"button_show_video_ad")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes straight to the video cache instead of through the proxy method, with the
                // same effect.
                TSVideoAdCache.showVideoAd(mContext);
            }
        });

        findViewById(TSResourceUtil.getId(mContext,"button_show_pause_ad")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TSPauseNativeAdView.getInstance().showNativePauseAd(mContext);
            }
        });

        View showPop = findViewById(TSResourceUtil.getId(mContext,"button_show_pop_ad"));
        // The button is stored as the pop window's anchor, and the click handler reads it back
        // from OtherUtil.
        OtherUtil.setPopRootView(showPop);
        showPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TSPopWindowNativeAdCache.showPopWinAd(OtherUtil.getPopRootView(),mContext);
            }
        });

        // The global context is set first, then the video cache is initialized, then this activity
        // is registered, so video callbacks land in the empty listener methods below.
        TSAdProxy.getInstance().setGolabContext(this);
        TSVideoAdCache.init(this);
        TSAdProxy.getInstance().setVideoAdListener(this);

        mBannerAdViewEx = findViewById(TSResourceUtil.getId(mContext,"ad_real_banner"));

        TSAdProxy.getInstance().checkAppUpdate(this);
        TSAdProxy.getInstance().showRateDialog(this);

        OtherUtil.setBoolean(true);

        if(OtherUtil.getBoolean()) {
            OtherUtil.LogErr("xxx");
        }
        byte[] bytes = new byte[] { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
        OtherUtil.LogErr(bytes);

        // The interstitial is requested as the last step of onCreate.
        TSAdProxy.getInstance().showInterstitialAd(this);
    }

    private void test() {

        // Past a count of 5, every multiple of 5 shows a video and any other count shows the pop
        // ad. For example, 10 gives a video and 7 gives the pop ad.
        int iCount = OtherUtil.getCount();
        if(iCount>5) {
            if(iCount%5==0) {
                TSVideoAdCache.showVideoAd(this);
            } else {
                TSAdProxy.getInstance().showAD(this);
            }
        }
    }

    private void test1() {

        int iCount = OtherUtil.getCount();
        if(iCount>5) {
            // Preloads when the count ends in 3 or 8, for example 8, 13 or 18. The explicit 8
            // check is already covered by iCount%10==8.
            if(iCount==8 || iCount%10==3 || iCount%10==8) {
                TSLog.e("MainActivity","preload video ad");
                TSVideoAdCache.preLoadVideoAd(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default Back handling finishes this activity. The banner is then released and the
        // exit screen opened, and gotoExitActivity calls finish once more.
        super.onBackPressed();
        mBannerAdViewEx.onDestroy();
        TSAdProxy.getInstance().gotoExitActivity(this);
    }

    /**
     * test
     * @return string
     */
    public String getxxx(){
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();
        mBannerAdViewEx.onPause();
        OtherUtil.activityPause(this);
        TSLog.e("MainActivity","onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        mBannerAdViewEx.onResume();
        OtherUtil.activityResume(this);
        TSLog.e("MainActivity","onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner's onDestroy also runs here, so after Back it is called twice.
        mBannerAdViewEx.onDestroy();
        OtherUtil.LogErr("MainActivity","onDestroy");
    }

    /**
     * The video listener callbacks registered in onCreate are all left empty here.
     */
    @Override
    public void onVideoAdsReady(Context context) {

    }

    @Override
    public void onVideoAdsNotReady(Context context) {

    }

    @Override
    public void onVideoAdsStart(Context context) {

    }

    @Override
    public void onVideoAdsFinish(Context context) {

    }

    @Override
    public void onVideoAdsError(Context context) {

    }
}
