/*
 * Shows a splash screen with a second-by-second countdown and a native ad, then starts the host
 * app's main activity, named by the manifest meta-data MAIN_ACTIVITY_NAME, and finishes. When the
 * ad loads, the countdown is reset to 3, the skip controls appear and, in portrait, the icon block
 * slides up while the ad fades in. At zero, on a new-day run with a loaded ad, the screen waits
 * for a tap on the close or skip control; otherwise it navigates at once. Back is ignored, and
 * mIsGotoMain makes navigation happen only once.
 */
package com.dalnevan.ads.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Utils.DeviceUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Utils.TSLog;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;
import com.dalnevan.ads.sdk.Utils.ViewPrepared;
import com.dalnevan.ads.sdk.Views.TSSplashNativeAdView;

public class TSSplashActivity extends Activity {
    private TextView tvSkip;
    private TextView tvSkipAd;
    private TSSplashNativeAdView mAdSplashView;
    private LinearLayout llIcon;
    private ImageView ivClose;

    /**
     * Countdown length in seconds; 5 ticks at 1 s each before the zero check.
     */
    private int time = 5;
    private String mActivityName = "";
    private boolean mIsFirstRun = false;
    private boolean mIsLoadAdSucceeded = false;
    private boolean mIsGotoMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OtherUtil.initAll(this);
        setContentView(TSResourceUtil.getLayout(this, "activity_cdtssplash"));
        // The result of TSAdStrategy.isNewDayRun decides whether a loaded ad must be dismissed by
        // hand at zero.
        mIsFirstRun = TSAdStrategy.isNewDayRun(this);
        if (mIsFirstRun) {
            time = 5;
        }
        initViews();
        initObserver();
        // The first tick runs at once, so the labels show 5, 4, 3, 2, 1 and 0, and navigation
        // happens about 5 s later if no ad loads.
        handler.sendEmptyMessage(0);

        SharedPref.setLong(this, "start_time", System.currentTimeMillis());
        OtherUtil.createShortCut(this);
    }

    private void initViews() {
        tvSkip = findViewById(TSResourceUtil.getId(this, "cdts_act_splash_skip"));
        tvSkipAd = findViewById(TSResourceUtil.getId(this, "cdts_act_splash_skip_ad"));
        mAdSplashView = findViewById(TSResourceUtil.getId(this, "cdts_act_splash_ad"));
        llIcon = findViewById(TSResourceUtil.getId(this, "cdts_act_splash_icon_layout"));
        ivClose = findViewById(TSResourceUtil.getId(this, "cdts_act_splash_close"));
        // The skip and close controls stay hidden until the ad loads or the countdown ends.
        tvSkip.setVisibility(View.GONE);
        tvSkipAd.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
    }

    private void initData() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // On failure mActivityName stays "", Class.forName then throws, and gotoMainActivity
            // only logs and finishes.
            mActivityName = applicationInfo.metaData.getString("MAIN_ACTIVITY_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotoMainActivity() {
        // The timer, ivClose and tvSkipAd can all call this, and the flag keeps it to a single
        // start.
        if (!mIsGotoMain) {
            initData();
            mIsGotoMain = true;
            Class gotoActivity = null;
            try {
                gotoActivity = Class.forName(mActivityName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gotoActivity == null) {
                TSLog.e("TSSplashActivity", "gotoActivity == null");
            } else {
                startActivity(new Intent(this, gotoActivity));
            }
            // The activity finishes even when no target was found.
            finish();
        }
    }

    private void initObserver() {
        mAdSplashView.setOnAdLoadFinishListener(new TSSplashNativeAdView.OnAdLoadFinishListener() {
            @Override
            public void onAdLoad() {
                mAdSplashView.setVisibility(View.VISIBLE);
                mIsLoadAdSucceeded = true;
                tvSkip.setVisibility(View.VISIBLE);
                tvSkipAd.setVisibility(View.VISIBLE);
                // The countdown is already running, so the next tick shows 3 and counts down from
                // there.
                time = 3;
                tvSkip.setText(" " + time + " ");
                ViewPrepared preparedAnim = new ViewPrepared();
                // asyncPrepare waits until llIcon is laid out, so getTop, getX and getHeight used
                // in startAnim hold measured values.
                preparedAnim.asyncPrepare(llIcon, new ViewPrepared.OnPreDrawFinishListener() {
                    @Override
                    public void onPreDrawFinish(int width, int height) {
                        if (getResources().getConfiguration().orientation !=
                                Configuration.ORIENTATION_PORTRAIT) {
                            llIcon.setVisibility(View.GONE);
                        }
                        if (getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) {
                            startAnim();
                        }
                    }
                });
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMainActivity();
            }
        });
        tvSkipAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity();
            }
        });
    }

    private void startAnim() {
        // Over 1000 ms, the icon block moves to DeviceUtil.dpTopx(this, 20) from the top and to x
        // 0, while the ad fades in and shifts down by the icon's height plus
        // DeviceUtil.dpTopx(this, 45).
        ObjectAnimator oa = ObjectAnimator.ofFloat(llIcon, "translationY", 0, -llIcon.getTop() + DeviceUtil.dpTopx(this, 20));
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(llIcon, "translationX", 0, -llIcon.getX());
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(mAdSplashView, "alpha", 0, 1);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(mAdSplashView, "translationY", 0, llIcon.getHeight() + DeviceUtil.dpTopx(this, 45));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa, oa2, oa3, oa4);
        set.setDuration(1000);
        set.start();
    }

    @Override
    public void onBackPressed() {
        // back is disabled on the splash screen
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops a queued message from updating views or starting the main
        // activity after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tvSkip.setText(" " + time + " ");
            if (time <= 0) {
                this.removeMessages(0);
                // Because back is ignored, ivClose and tvSkipAd are the only ways to leave in this
                // case.
                if (mIsFirstRun && mIsLoadAdSucceeded) {
                    tvSkip.setVisibility(View.GONE);
                    tvSkipAd.setVisibility(View.VISIBLE);
                    ivClose.setVisibility(View.VISIBLE);
                } else
                    gotoMainActivity();
            } else {
                time--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
