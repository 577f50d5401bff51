/*
 * Drives TSRunService's polling with the looper's clock. Before each test, the poll interval is
 * reset to 15 s, cached inner views are dropped, and one bean is registered for "fb-inner". A
 * start activity is also put in front through TSAdProxy, and the number of dialogs already shown
 * is noted so that shown() returns only this test's dialogs. The tests cover when the first show
 * happens, show type 1, a stored earlier show count, the cap from screenNum, closing the placement
 * and pausing the app.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Service.TSRunService;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Strategy.TSInnerNativeAdCache;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import jwtc.android.chess.start;

/**
 * TSRunService, started by the Application, polls every 5 s and shows the inner ad. Its times
 * come from System.currentTimeMillis, which follows the looper's clock once its package is
 * instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalnevan.ads.sdk.Service")
public class InnerAdTest extends WithServer {
    /**
     * Tests change this same object after registering it and expect the poller to see the change.
     */
    private final TSPlacementIdBean bean = new TSPlacementIdBean("fb-inner");
    private int before;

    @Before
    public void appInForeground() {
        // The poller is a singleton: its first interval is 15 s in a new process.
        Host.setField(TSRunService.class, TSRunService.getInstance(), "m_intervalTime", 15000L);
        // Dropping both cached views makes each test build its dialog from its own activity.
        Host.setStatic(TSInnerNativeAdCache.class, "s_inner_ad_view", null);
        Host.setStatic(TSInnerNativeAdCache.class, "s_inner_ad_view_ex", null);
        TSAdStrategy.getInstance().initPlacementConfig("fb-inner", bean);
        Activity screen = Robolectric.buildActivity(start.class).setup().get();
        TSAdProxy.getInstance().setGolabContext(screen);
        TSAdProxy.getInstance().onReume(screen);
        // Counted here so shown() skips every dialog opened before this point, including any
        // opened during setup.
        before = ShadowDialog.getShownDialogs().size();
    }

    /** The dialogs shown during this test. */
    private List<Dialog> shown() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        return all.subList(before, all.size());
    }

    @Test
    public void innerAdShowsAfterTheFirstInterval() {
        // 14 s is still inside the first 15 s interval, so nothing shows. Another 10 s passes it,
        // and exactly one dialog is expected.
        Host.idleFor(14_000);
        assertTrue(shown().isEmpty());
        Host.idleFor(10_000);
        assertEquals(1, shown().size());
        assertTrue(SampleScreenTest.texts(shown().get(0)).contains("fb-inner"));
    }

    @Test
    public void showTypeOneUsesTheMultiActivityView() {
        // Only the show type changes; the same 25 s is expected to yield one dialog with the ad's
        // text.
        AdConfig.s_inner_ad_show_type = 1;
        Host.idleFor(25_000);
        assertEquals(1, shown().size());
        assertTrue(SampleScreenTest.texts(shown().get(0)).contains("fb-inner"));
    }

    @Test
    public void multiActivityViewsFirstShowWithAnEarlierCountLoadsTheAd() {
        Activity screen = Robolectric.buildActivity(start.class).setup().get();
        // With a stored count of 1, this view's first show meets an earlier count, and the test
        // expects it still to load and show the ad.
        SharedPref.setInt(screen, "INNER_AD_SHOW_TIMES", 1);
        new TSInnerNativeAdViewEx().showInnerAd(screen);
        Host.idleFor(100);
        assertTrue(SampleScreenTest.texts(shown().get(0)).contains("fb-inner"));
    }

    @Test
    public void dailyCapStopsIt() {
        // screenNum 1 allows a single show and an interval of 0 removes any wait between shows, so
        // only the cap can stop a second dialog in the next 60 s.
        bean.setScreenNum(1);
        bean.setScreenIntervalTime(0);
        Host.idleFor(25_000);
        assertEquals(1, shown().size());
        shown().get(0).findViewById(R.id.cdts_iv_popview_ad_exit).performClick();
        Host.idleFor(60_000);
        assertEquals(1, shown().size());
    }

    @Test
    public void pollingEndsWhenThePlacementIsClosed() {
        // The placement is closed for the first 25 s, during which the first poll falls due.
        // Reopening it afterwards still brings no dialog in 200 s, so polling has stopped for
        // good.
        bean.setScreenOpen(false);
        Host.idleFor(25_000);
        bean.setScreenOpen(true);
        Host.idleFor(200_000);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void nothingShowsWhileTheAppIsInTheBackground() {
        // onPause with null puts the app in the background. 60 s covers several poll intervals and
        // no dialog may appear.
        TSAdProxy.getInstance().onPause(null);
        Host.idleFor(60_000);
        assertTrue(shown().isEmpty());
    }
}
