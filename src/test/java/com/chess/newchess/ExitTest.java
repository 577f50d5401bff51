/*
 * Checks the exit screen. An ad preloaded by TSExitNativeAdCache appears at once, and the AdMob id
 * is used when the part of s_fb_exit_ad_id before the comma is empty. With no working id the
 * default panel stays, and without a ready ad the activity requests its own. The exit button
 * finishes the activity and, after DotStart, reports the run time.
 */
package com.chess.newchess;

import static com.chess.newchess.LaunchTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalnevan.ads.sdk.Strategy.TSExitNativeAdCache;
import com.dalnevan.ads.sdk.TSExitActivity;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends WithServer {

    /**
     * Builds and starts the exit activity, then idles so any request it makes itself can land
     * before the checks.
     */
    private static TSExitActivity exit() {
        TSExitActivity activity = Robolectric.buildActivity(TSExitActivity.class).setup().get();
        Host.idleFor(100);
        return activity;
    }

    /**
     * An ad counts as shown when the default panel is GONE and the ad frame's visible texts
     * include the title.
     */
    private static void assertShowsAd(TSExitActivity activity, String title) {
        assertEquals(View.GONE, view(activity, "cdts_exit_default_re").getVisibility());
        assertTrue(Host.texts(view(activity, "cdts_exit_ad_fr")).contains(title));
    }

    @Test
    public void preloadedFacebookAdShowsAndExitSendsTheRunTime() {
        TSExitNativeAdCache.preLoadExitNativeAd(app());
        Host.idleFor(100);
        TSExitActivity activity = exit();
        assertShowsAd(activity, "fb-exit");
        assertTrue(received("event=pre_exit_ad_loaded_fb"));

        // DotStart records a start, so the exit click has a run time to report; its extra begins
        // with {"time": in encoded form.
        OtherUtil.DotStart(app());
        view(activity, "cdts_exit_ad_exit").performClick();
        assertTrue(activity.isFinishing());
        assertTrue(received("event=app_run_time"));
        assertTrue(count("extra=%7B%22time%22%3A") > 0);
    }

    @Test
    public void preloadedAdmobAdShowsWhenFacebookFailed() {
        // An empty part before the comma leaves no Facebook id, and the test expects the preload
        // to fall through to admob-exit.
        AdConfig.s_fb_exit_ad_id = ",admob-exit";
        TSExitNativeAdCache.preLoadExitNativeAd(app());
        Host.idleFor(100);
        assertShowsAd(exit(), "admob-exit");
    }

    @Test
    public void aSingleExitIdThatFailsKeepsTheDefaultScreen() {
        AdConfig.s_fb_exit_ad_id = "";
        // Clearing the ready flag makes the activity load its own ad, and with an empty id that
        // load fails with exit_ad_load_error_fb.
        Host.setStatic(TSExitNativeAdCache.class, "s_is_ad_ready", false);
        TSExitActivity activity = exit();
        assertTrue(received("event=exit_ad_load_error_fb"));
        assertEquals(View.VISIBLE, view(activity, "cdts_exit_default_re").getVisibility());
    }

    @Test
    public void withoutAReadyAdTheScreenLoadsItsOwn() {
        // A preload clears the ready flag until its answer comes.
        TSExitNativeAdCache.preLoadExitNativeAd(app());
        TSExitActivity activity = exit();
        assertShowsAd(activity, "fb-exit");
        assertTrue(received("event=exit_ad_request_fb"));

        view(activity, "cdts_exit_ad_exit").performClick();
        assertTrue(activity.isFinishing());
    }
}
