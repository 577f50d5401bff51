/*
 * Checks the dialog built by TSInstlNativeAdView against its placement settings. The video and
 * interstitial intervals divert some shows. An ad loaded for a finished activity does not block
 * the next show. The close button and back key wait for pTime and pBack_Time, and back is ignored
 * when pBack is false. One bean is registered under fb-instl0, fb-instl1 and fb-instl2, so
 * whichever slot the view uses reads the same settings. Tests change the bean before load(),
 * because the dialog takes its settings when the ad loads.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;
import com.dalnevan.ads.sdk.Views.TSInstlNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import jwtc.android.chess.start;

/** The interstitial-native dialog's rules, set per placement by the server config. */
@RunWith(RobolectricTestRunner.class)
public class NativeDialogRulesTest extends WithServer {
    private final TSPlacementIdBean bean = new TSPlacementIdBean();
    private final TSInstlNativeAdView view = new TSInstlNativeAdView();
    private Activity activity;

    @Before
    public void setUp() {
        // Slots 0, 1 and 2 all share the one bean.
        for (int slot = 0; slot < 3; slot++) {
            TSAdStrategy.getInstance().initPlacementConfig("fb-instl" + slot, bean);
        }
        activity = Robolectric.buildActivity(start.class).setup().get();
    }

    /** The dialog is built when its ad loads, from the placement's settings at that time. */
    private void load() {
        view.preLoadAd(activity, true);
        Host.idleFor(100);
    }

    private Dialog show() {
        view.ShowPopViewAd(activity);
        // idleFor(0) runs the tasks already due without moving the clock, so the dialog is up
        // before getLatestDialog is read.
        Host.idleFor(0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void everyNthShowGoesToTheVideoOrTheInterstitial() {
        // With a video interval of 2 and an interstitial interval of 3, the test expects the first
        // two shows to open the native dialog. It expects the third to go to the video, opening no
        // dialog but producing a video event, and the fourth to show the interstitial.
        bean.setPVideoInvalTime(2);
        bean.setPInstlInvalTime(3);
        // Clearing the singleton makes preLoad start a new cache, so an interstitial is loaded by
        // the time it is due.
        Host.setStatic(TSInterstitialAdCache.class, "tsInterstitialAdCache", null);
        TSInterstitialAdCache.getInstance().preLoad(activity);
        List<String> heard = SampleScreenTest.listenToVideo();
        load();

        for (int shown = 0; shown < 2; shown++) {
            Dialog dialog = show();
            assertTrue(SampleScreenTest.texts(dialog).get(0).startsWith("fb-instl"));
            dialog.findViewById(R.id.cdts_iv_popview_ad_exit).performClick();
            Host.idleFor(100);
        }
        // Kept so the third show can be shown to open no new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        show();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertFalse(heard.isEmpty());

        assertTrue(SampleScreenTest.texts(show()).contains("fb-interstitial"));
    }

    @Test
    public void anAdArrivingAfterItsScreenFinishedDoesNotBlockTheNextShow() {
        Activity gone = Robolectric.buildActivity(start.class).setup().get();
        // The ad is preloaded for an activity that finishes before the ad arrives. A later show on
        // the test's activity must still get a showing dialog with the ad.
        view.preLoadAd(gone, false);
        gone.finish();
        Host.idleFor(100);
        Dialog dialog = show();
        assertTrue(dialog.isShowing());
        assertTrue(SampleScreenTest.texts(dialog).get(0).startsWith("fb-instl"));
    }

    @Test
    public void closeButtonAndBackKeyWaitForTheirTimes() {
        // Close waits 500 ms and back waits 300 ms. Back is ignored at once, close is still hidden
        // at 400 ms and visible at 600 ms, and then back closes the dialog.
        bean.setPTime(500);
        bean.setPBack_Time(300);
        load();
        Dialog dialog = show();
        View close = dialog.findViewById(R.id.cdts_iv_popview_ad_exit);
        assertEquals(View.GONE, close.getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        Host.idleFor(400);
        assertEquals(View.GONE, close.getVisibility());
        Host.idleFor(200);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Back closes on key-up only; a key-down alone leaves the dialog showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backNeverClosesWhenThePlacementForbidsIt() {
        bean.setPBack(false);
        load();
        Dialog dialog = show();
        // With pBack false, back leaves the dialog showing even after 1 s.
        Host.idleFor(1_000);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }
}
