/*
 * Checks the splash flow in TSSplashActivity. On the day's first run it shows the Facebook splash
 * ad and keeps the screen until skip is clicked, and the same run reports start and install,
 * fetches the placement config and pins a shortcut. On a later run it moves to MainActivity after
 * a countdown. Without a Facebook id it loads nothing and also leaves after the countdown. view()
 * and assertStarted() are shared with ExitTest and ProxyTest.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ShortcutManager;
import android.view.View;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.TSSplashActivity;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;
import com.dalnevan.ads.sdk.Views.TSSplashNativeAdView;
import com.garmeria.chesslearnandplay.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jwtc.android.chess.start;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends WithServer {

    @Before
    public void signed() {
        Host.sign(app());
    }

    @Test
    public void splashShowsItsAdAndWaitsForSkipOnTheDaysFirstRun() {
        // Clearing both process flags lets this launch report start and install as a new process
        // would.
        Host.setStatic(OtherUtil.class, "s_installed", false);
        Host.setStatic(OtherUtil.class, "s_started", false);
        TSSplashActivity splash = Robolectric.buildActivity(TSSplashActivity.class).setup().get();
        Host.idleFor(100);

        assertTrue(Host.texts(view(splash, "cdts_act_splash_ad")).contains("fb-splash"));
        assertEquals(View.VISIBLE, view(splash, "cdts_act_splash_skip_ad").getVisibility());
        // The served config sets fb-inner's screenNum to 10, so reaching 10 shows the config
        // request finished.
        assertTrue(Host.waitFor(() -> TSAdStrategy.getInstance().getPlacementBean("fb-inner").getScreenNum() == 10));
        assertTrue(received("event=start&pkg=com.chess.newchess"));
        assertTrue(received("event=install"));
        assertTrue(SharedPref.getBoolean(app(), "app_install", false));
        // The install path pins a shortcut, and its short label must be the app's name.
        assertEquals("Chess Learn and Play", app().getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0).getShortLabel());

        // After 10 s the first-run splash must still be open with its close button shown, and
        // nothing may have been started yet.
        Host.idleFor(10_000);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, view(splash, "cdts_act_splash_close").getVisibility());
        view(splash, "cdts_act_splash_skip_ad").performClick();
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void laterRunOfTheDayLeavesAfterTheCountdown() {
        // The test expects this call to mark today as already run, so the splash below takes the
        // later-run path.
        TSAdStrategy.isNewDayRun(app());
        // The test expects PAction false to give the ad's title a click listener, which is checked
        // below.
        TSPlacementIdBean clicksEverywhere = new TSPlacementIdBean("fb-splash");
        clicksEverywhere.setPAction(false);
        TSAdStrategy.getInstance().initPlacementConfig("fb-splash", clicksEverywhere);
        TSSplashActivity splash = Robolectric.buildActivity(TSSplashActivity.class).setup().get();
        Host.idleFor(100);
        assertTrue(Host.texts(view(splash, "cdts_act_splash_ad")).contains("fb-splash"));
        assertTrue(view(splash, "cdts_splash_ad_title").hasOnClickListeners());
        // Nothing has started after 1 s; by 4 s in total the countdown has ended and MainActivity
        // is started.
        Host.idleFor(1_000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.idleFor(3_000);
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void withoutFacebookIdNoAdLoadsAndItLeavesAfterTheCountdown() {
        // The splash asks AdMob only after a Facebook error, so without a Facebook id nothing loads.
        AdConfig.s_fb_splash_ad_id = ",admob-splash";
        TSSplashActivity splash = Robolectric.buildActivity(TSSplashActivity.class).setup().get();
        // 4 s is not yet enough; after 6 s in all, the splash has moved on, and the close button
        // was never shown because no ad loaded.
        Host.idleFor(4_000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.idleFor(2_000);
        assertEquals(View.GONE, view(splash, "cdts_act_splash_close").getVisibility());
        assertStarted(splash, MainActivity.class);
        // No splash_ad_request at all shows that neither network was asked.
        assertEquals(0, count("splash_ad_request"));
    }

    @Test
    public void splashAdViewBuiltInCodeLoadsItsAd() {
        Activity host = Robolectric.buildActivity(start.class).setup().get();
        // Built from a Context alone, as code rather than a layout would build it.
        TSSplashNativeAdView adView = new TSSplashNativeAdView(host);
        Host.idleFor(100);
        assertTrue(Host.texts(adView).contains("fb-splash"));
    }

    /**
     * Finds an SDK view by its resource name through TSResourceUtil, since the tests do not refer
     * to these ids as R constants.
     */
    static View view(Activity activity, String id) {
        return activity.findViewById(TSResourceUtil.getId(activity, id));
    }

    /**
     * Passes only if the next started activity is the expected class and from is finishing, so the
     * screen hands over rather than stacking. getNextStartedActivity consumes the intent it
     * returns.
     */
    static void assertStarted(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
