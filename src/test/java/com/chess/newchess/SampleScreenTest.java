/*
 * Drives the ad SDK's sample screen, TSMainActivity, against the class's stub server and the stub
 * Facebook ads, which render their placement id as text, so a test tells which ad is on screen by
 * strings such as fb-banner. sample() builds and idles the screen; each test then clicks its
 * buttons, idles so posted loads finish, and inspects dialogs, popup windows, stored preferences
 * or sent events. Several tests first clear an SDK static with Host.setStatic, because static
 * fields outlive a Robolectric test and would let the first click show an ad loaded earlier.
 */
package com.chess.newchess;

import static com.chess.newchess.LaunchTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.Dialog.TSStarDialog;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSPopWindowNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCache;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.TSExitActivity;
import com.dalnevan.ads.sdk.TSMainActivity;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Views.TSPopwinNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SampleScreenTest extends WithServer {

    /**
     * setup() runs the screen through create, start, resume and visible; the 100 of idling lets
     * the ad loads posted to the main looper report back before the test looks.
     */
    static TSMainActivity sample() {
        TSMainActivity activity = Robolectric.buildActivity(TSMainActivity.class).setup().get();
        Host.idleFor(100);
        return activity;
    }

    /** The rate prompts shown so far (onCreate may also show a ready interstitial after it). */
    static List<Dialog> prompts() {
        List<Dialog> prompts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TSStarDialog) {
                prompts.add(dialog);
            }
        }
        return prompts;
    }

    /**
     * Reads the texts of the whole dialog window, so the ad's placement id is found wherever the
     * layout puts it.
     */
    static List<String> texts(Dialog dialog) {
        return Host.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void bannerShowsTheRatePromptAppearsAndBackOpensTheExitScreen() {
        TSMainActivity activity = sample();
        assertTrue(Host.texts(view(activity, "ad_real_banner")).contains("fb-banner"));
        // Exactly one rate prompt appears when the screen is created, and it is still open.
        assertEquals(1, prompts().size());
        assertTrue(prompts().get(0).isShowing());

        activity.onBackPressed();
        LaunchTest.assertStarted(activity, TSExitActivity.class);
    }

    @Test
    public void bannerFallsBackToAdmobWhenFacebookFails() {
        // Set before sample(), so the banner loaded during creation uses this id; the text then
        // shows the admob id in place of the Facebook one.
        AdConfig.s_fb_banner_ad_id = ",admob-banner";
        assertTrue(Host.texts(view(sample(), "ad_real_banner")).contains("admob-banner"));
    }

    @Test
    public void ratingIsStoredAndThePromptStaysAway() {
        TSMainActivity activity = sample();
        Dialog prompt = prompts().get(0);
        ((RatingBar) prompt.findViewById(R.id.cdts_star_rating)).setRating(5);
        assertFalse(prompt.isShowing());
        assertTrue(SharedPref.getBoolean(activity, "cdts_rated_app_start", false));
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.chess.newchess", market.getDataString());

        // The second screen adds no prompt: ShadowDialog still lists only the first one, as the
        // stored rated flag is meant to keep it away.
        sample();
        assertEquals(1, prompts().size());
    }

    @Test
    public void laterOnlyClosesThePrompt() {
        TSMainActivity activity = sample();
        Dialog prompt = prompts().get(0);
        // Later is expected to close the prompt and leave the rated flag unset.
        prompt.findViewById(R.id.cdts_star_later).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(SharedPref.getBoolean(activity, "cdts_rated_app_start", false));
    }

    @Test
    public void showAdLoadsThenShowsTheNativeDialog() {
        // With the native cache emptied, the first click only starts a load, so the latest dialog
        // is still the one from before; after idling, the second click shows the loaded ad.
        TSPopNativeAdCache.clearCache();
        TSMainActivity activity = sample();
        Dialog before = ShadowDialog.getLatestDialog();
        view(activity, "button_showad").performClick();
        Host.idleFor(100);
        assertSame(before, ShadowDialog.getLatestDialog());

        view(activity, "button_showad").performClick();
        Host.idleFor(100);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(texts(ad).get(0).startsWith("fb-instl"));
    }

    @Test
    public void interstitialShowsAndItsDismissalLoadsTheNext() {
        // Clears the cached interstitial holder so this screen loads its own ad rather than
        // reusing one left over.
        Host.setStatic(TSInterstitialAdCache.class, "tsInterstitialAdCache", null);
        TSMainActivity activity = sample();
        view(activity, "button_show_interstitial_ad").performClick();
        // The dialog is taken right after the click, and its text is checked only after idling.
        Dialog first = ShadowDialog.getLatestDialog();
        Host.idleFor(100);
        assertTrue(texts(first).contains("fb-interstitial"));

        // Dismissing makes the stub report onInterstitialDismissed; after idling, the next click
        // shows a different dialog, so the dismissal led to a fresh load.
        first.dismiss();
        Host.idleFor(100);
        view(activity, "button_show_interstitial_ad").performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interstitialFallsBackToAdmobWhenFacebookFails() {
        Host.setStatic(TSInterstitialAdCache.class, "tsInterstitialAdCache", null);
        // As with the banner, the id is set before the screen exists, and the admob interstitial
        // text is expected instead of the Facebook one.
        AdConfig.s_fb_interstitial_ad_id = ",admob-interstitial";
        TSMainActivity activity = sample();
        view(activity, "button_show_interstitial_ad").performClick();
        Host.idleFor(100);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("admob-interstitial"));
    }

    @Test
    public void videoPlaysAndTheListenerHearsStartAndFinish() {
        Host.setStatic(TSVideoAdCache.class, "s_videoAd", null);
        Host.setStatic(TSVideoAdCache.class, "mIsAdReady", false);
        TSMainActivity activity = sample();
        // The listener is set after sample(), so only the events of the two clicks are recorded.
        List<String> heard = listenToVideo();
        view(activity, "button_show_video_ad").performClick();
        Host.idleFor(100);
        view(activity, "button_show_video_ad").performClick();
        Host.idleFor(100);
        // First click: no ad yet, so not ready, then the load reports ready. Second click: the ad
        // plays, the stub VideoAd posts onAdFinish, and the next load reports ready again.
        assertEquals(List.of("not ready", "ready", "start", "finish", "ready"), heard);
    }

    @Test
    public void pauseShowsTheAdAndContinueCloses() {
        TSMainActivity activity = sample();
        view(activity, "button_show_pause_ad").performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        Host.idleFor(100);
        // The text list is the failure message, so a failure shows what the dialog held instead.
        assertTrue(texts(pause).toString(), texts(pause).contains("fb-pause"));

        pause.findViewById(R.id.cdts_pause_view_ad_continue).performClick();
        assertFalse(pause.isShowing());
    }

    @Test
    public void aSecondPauseAdClosesTheFirst() {
        TSMainActivity activity = sample();
        view(activity, "button_show_pause_ad").performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        view(activity, "button_show_pause_ad").performClick();
        // Opening a second pause ad is expected to close the first rather than stack them.
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popShowsTheBottomPopupOnceLoaded() {
        // Clears the stored popup ad view, so the first click only loads and the second, after
        // idling, shows.
        Host.setStatic(TSPopWindowNativeAdCache.class, "s_popwin_ad_view", null);
        TSMainActivity activity = sample();
        view(activity, "button_show_pop_ad").performClick();
        Host.idleFor(100);
        view(activity, "button_show_pop_ad").performClick();
        Host.idleFor(100);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertTrue(Host.texts(pop.getContentView()).contains("fb-pop"));
    }

    @Test
    public void aClosedPopIsNotShownAgainWhileTheNextLoads() {
        Host.setStatic(TSPopWindowNativeAdCache.class, "s_popwin_ad_view", null);
        TSMainActivity activity = sample();
        view(activity, "button_show_pop_ad").performClick();
        Host.idleFor(100);
        view(activity, "button_show_pop_ad").performClick();
        PopupWindow first = shadowOf(app()).getLatestPopupWindow();
        first.dismiss();
        // This click comes right after the dismissal, before the next ad has loaded, and the
        // closed window must not reopen.
        view(activity, "button_show_pop_ad").performClick();
        assertFalse(first.isShowing());

        Host.idleFor(100);
        view(activity, "button_show_pop_ad").performClick();
        PopupWindow next = shadowOf(app()).getLatestPopupWindow();
        assertNotSame(first, next);
        assertTrue(next.isShowing());
    }

    @Test
    public void popAskedForTwiceBeforeItsAdArrivesShowsOnce() {
        TSMainActivity activity = sample();
        // A fresh view is asked twice before any load has had a chance to finish.
        TSPopwinNativeAdView pop = new TSPopwinNativeAdView();
        View root = activity.getWindow().getDecorView();
        pop.showPopWinAd(root, activity);
        pop.showPopWinAd(root, activity);
        Host.idleFor(100);
        // count() covers only this test's requests and is read after flush(), so a late
        // pop_ad_show event would still be counted.
        flush();
        assertEquals(1, count("event=pop_ad_show&"));
        assertTrue(Host.texts(shadowOf(app()).getLatestPopupWindow().getContentView()).contains("fb-pop"));
    }

    /** Records the video events, in order, through the proxy's listener. */
    static List<String> listenToVideo() {
        List<String> heard = new ArrayList<>();
        // Registers on the proxy singleton; error is recorded too, so an unexpected failure shows
        // up in the compared list.
        TSAdProxy.getInstance().setVideoAdListener(new TSVideoAdsListener() {
            @Override
            public void onVideoAdsReady(Context context) {
                heard.add("ready");
            }

            @Override
            public void onVideoAdsNotReady(Context context) {
                heard.add("not ready");
            }

            @Override
            public void onVideoAdsStart(Context context) {
                heard.add("start");
            }

            @Override
            public void onVideoAdsFinish(Context context) {
                heard.add("finish");
            }

            @Override
            public void onVideoAdsError(Context context) {
                heard.add("error");
            }
        });
        return heard;
    }
}
