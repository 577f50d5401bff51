/*
 * Runs a self-rescheduling 5 s Handler loop that periodically shows an inner ad through
 * TSInnerNativeAdCache. init stores the context, aligns the three timestamps and starts the loop.
 * Each tick either advances m_curTime or, once the interval has elapsed, reads the placement bean
 * for the first id in AdConfig.s_fb_inner_ad_id to decide whether to stop, retry in 5 s, or show
 * an ad. The interval starts at 15 s and is then replaced by the bean's screenIntervalTime in
 * minutes. A per-day cap uses a SharedPref counter.
 */
package com.dalnevan.ads.sdk.Service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Strategy.TSInnerNativeAdCache;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;

import java.util.Calendar;

public class TSRunService {
    private static TSRunService s_run_service;
    private final int MSG_WHAT = 1001;
    private long m_startTime;
    private long m_preTime;
    private long m_curTime;
    /**
     * Applies only until the first due check replaces it with the bean's interval.
     */
    private long m_intervalTime = 15000L;
    private Context mContext;

    public static TSRunService getInstance() {
        if (s_run_service == null) {
            s_run_service = new TSRunService();
        }
        return s_run_service;
    }

    /**
     * All three timestamps stay 0 until init; the loop does not run before that.
     */
    public TSRunService() {
        m_startTime = 0;
        m_preTime = 0;
        m_curTime = 0;
        OtherUtil.LogErr("run service start");
    }

    public void init(Context context) {
        OtherUtil.LogErr("run service init");
        this.mContext = context;
        m_startTime = System.currentTimeMillis();
        m_preTime = System.currentTimeMillis();
        m_curTime = System.currentTimeMillis();
        // Clearing pending ticks first keeps a repeated init from starting a second, parallel
        // loop.
        handler.removeMessages(MSG_WHAT);
        handler.sendEmptyMessage(MSG_WHAT);
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the first
     * getInstance call must happen on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT) {
                // m_curTime is only refreshed in the else branch, so each check sees the previous
                // tick's time. After init at t0, ticks at 0, 5, 10 and 15 s see gaps of 0, 0, 5000
                // and 10000 ms; the tick at 20 s sees 15000 and shows the ad.
                if ((m_curTime - m_preTime) >= m_intervalTime) {
                    // Without an id, the method returns without rescheduling, so the loop stays
                    // stopped until init is called again.
                    if (AdConfig.s_fb_inner_ad_id == null || AdConfig.s_fb_inner_ad_id.equalsIgnoreCase("")) {
                        handler.removeMessages(MSG_WHAT);
                        OtherUtil.LogErr("fb inner ad is null");
                        return;
                    }
                    TSPlacementIdBean pib = TSAdStrategy.getInstance().getPlacementBean(
                            AdConfig.s_fb_inner_ad_id.split(",")[0]);
                    if (!pib.getScreenOpen()) {
                        handler.removeMessages(MSG_WHAT);
                        OtherUtil.LogErr("inner ad closed");
                        return;
                    }
                    if (pib.getScreenIntervalTime() >= 0) {
                        // For example, 2 gives 120000 ms.
                        m_intervalTime = pib.getScreenIntervalTime() * 60 * 1000;
                    }
                    if (!OtherUtil.activityStatus(mContext)
                            || OtherUtil.getInnerContext() == null
                            || !pib.getScreenOpen()) {
                        // The timestamps are left unchanged, so the gap is still at least the
                        // interval and the show is retried on the next 5 s tick.
                        handler.sendEmptyMessageDelayed(MSG_WHAT, 5 * 1000);
                        return;
                    }
                    if (isNewDayRun(mContext)) {
                        SharedPref.setInt(mContext, "INNER_AD_SHOW_TIMES", 0);
                    }
                    int inner_ad_show_times = SharedPref.getInt(mContext, "INNER_AD_SHOW_TIMES", 0);
                    OtherUtil.LogErr("inner ad show times:" + inner_ad_show_times);
                    // Reaching the cap returns without rescheduling, ending the loop until the
                    // next init. Nothing here increments the counter.
                    if (inner_ad_show_times >= pib.getScreenNum()) {
                        return;
                    }

                    // m_preTime is reset before showing, and m_curTime still holds an older time,
                    // so the next ticks take the else branch until the new interval passes.
                    m_preTime = System.currentTimeMillis();
                    // A show type other than 0 or 1 shows nothing but still restarts the interval.
                    if (AdConfig.s_inner_ad_show_type == 0) {
                        OtherUtil.LogErr("real show inner ad -- type: 0");
                        TSInnerNativeAdCache.showInnerAd(OtherUtil.getInnerContext());
                    } else if (AdConfig.s_inner_ad_show_type == 1) {
                        OtherUtil.LogErr("real show inner ad -- type: 1");
                        TSInnerNativeAdCache.showInnerAdForMultiActivity(OtherUtil.getInnerContext());
                    }
                } else {
                    m_curTime = System.currentTimeMillis();
                }
                handler.sendEmptyMessageDelayed(MSG_WHAT, 5 * 1000);
            }
        }
    };

    /**
     * Compares only the month and day of month with values stored through the outlibrary
     * SharedPref, not the one holding the counter. The stored defaults of 0 and 0 never match,
     * because the day of month is at least 1, so the first call returns true. The year is ignored,
     * and a match stores nothing.
     */
    private boolean isNewDayRun(Context context) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int oldMonth = alroto.com.outlibrary.util.SharedPref.getInt(context, "inner_ad_run_month", 0);
        int oldDay = alroto.com.outlibrary.util.SharedPref.getInt(context, "inner_ad_run_day", 0);
        if (month != oldMonth || day != oldDay) {
            alroto.com.outlibrary.util.SharedPref.setInt(context, "inner_ad_run_month", month);
            alroto.com.outlibrary.util.SharedPref.setInt(context, "inner_ad_run_day", day);
            return true;
        }
        return false;
    }
}
