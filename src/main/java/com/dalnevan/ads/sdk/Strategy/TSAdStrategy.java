package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.SharedPref;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Placement settings from the server config, keyed by ad id, and the rotation of the
 * interstitial-native placements.
 */
public class TSAdStrategy {
    private static TSAdStrategy s_ad_strategy = null;
    /**
     * One generator is shared by all callers of getCanClickable.
     */
    private static final Random s_random = new Random();
    /**
     * Slot of AdConfig.s_fb_instl_ad_id in use; -1 while no slot is configured.
     */
    private static int s_instl_index = -1;
    private final Map<String, TSPlacementIdBean> mPlacementBeans = new HashMap<>();

    public static TSAdStrategy getInstance() {
        if (s_ad_strategy == null) {
            s_ad_strategy = new TSAdStrategy();
        }
        return s_ad_strategy;
    }

    public void initPlacementConfig(String adId, TSPlacementIdBean placementIdBean) {
        // A second config for the same id replaces the first.
        mPlacementBeans.put(adId, placementIdBean);
    }

    /**
     * Never null: an id without config, null included, gets a bean with the defaults.
     */
    public TSPlacementIdBean getPlacementBean(String adId) {
        TSPlacementIdBean placementIdBean = mPlacementBeans.get(adId);
        // The default bean is created on each call and never stored, so changes made to it are
        // lost.
        return placementIdBean != null ? placementIdBean : new TSPlacementIdBean(adId);
    }

    /**
     * True on the first call of each calendar day (month and day compared, as TSRunService does).
     */
    public static boolean isNewDayRun(Context context) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The stored defaults are 0 and DAY_OF_MONTH starts at 1, so the very first call always
        // returns true. The year is not compared, so the same date a year later, with no run in
        // between, counts as the same day.
        int oldMonth = SharedPref.getInt(context, "splash_run_month", 0);
        int oldDay = SharedPref.getInt(context, "splash_run_day", 0);
        if (month != oldMonth || day != oldDay) {
            SharedPref.setInt(context, "splash_run_month", month);
            SharedPref.setInt(context, "splash_run_day", day);
            return true;
        }
        return false;
    }

    /**
     * Moves to the next configured slot: 0, 1, 2, then 0 again, skipping empty ones.
     */
    public static void initInstlPId() {
        int count = AdConfig.s_fb_instl_ad_id.length;
        for (int i = 1; i <= count; i++) {
            // Starting one past the current slot. With 3 slots, index 1 and slot 2 empty, it tries
            // 2, then 0, and picks 0. From -1 the first try is slot 0.
            int next = (s_instl_index + i) % count;
            String pid = AdConfig.s_fb_instl_ad_id[next];
            if (pid != null && !pid.equalsIgnoreCase("")) {
                s_instl_index = next;
                return;
            }
        }
        // Every slot is empty, or the array has length 0.
        s_instl_index = -1;
    }

    /**
     * The current slot split on ",", or {""} when none is configured.
     */
    public static String[] getInstlCurPid() {
        if (s_instl_index < 0) {
            return new String[]{""};
        }
        // The index is valid only while the array keeps the length it had at the last initInstlPId
        // call. "a,b" splits to {"a","b"}.
        return AdConfig.s_fb_instl_ad_id[s_instl_index].split(",");
    }

    /**
     * True with a chance of rate in 100: 0 never, 100 always.
     */
    public static boolean getCanClickable(int rate) {
        // nextInt(100) gives 0 to 99, so rate 30 is true 30 times in 100; a negative rate never
        // passes and above 100 always does.
        return s_random.nextInt(100) < rate;
    }
}
