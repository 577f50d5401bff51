/*
 * Checks the OutLibrary module. Its install event is reported once, and the served data stores the
 * ad ids, default ids and video id in its SharedPref. AdManagerEx loads the native ad into the
 * view OutNativeAdView keeps, and the AdMob default id is used when no ad id is stored.
 * AdVideoManager plays a video only when a video id is stored. Singletons and static video fields
 * are cleared by reflection so an instance from an earlier test is not reused, and video results
 * are read from messages logged under the OutLibrary tag.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import alroto.com.outlibrary.OutManager;
import alroto.com.outlibrary.ad.AdUtil;
import alroto.com.outlibrary.facebook.AdManagerEx;
import alroto.com.outlibrary.facebook.AdVideoManager;
import alroto.com.outlibrary.util.SharedPref;
import alroto.com.outlibrary.view.OutNativeAdView;
import jwtc.android.chess.start;

@RunWith(RobolectricTestRunner.class)
public class OutLibraryTest extends WithServer {

    private static AdManagerEx newAdManager() {
        // Clearing the singleton makes getInstance build a new manager, so loadAd starts a new
        // request for this test.
        Host.setStatic(AdManagerEx.class, "s_ad_manager_ex", null);
        AdManagerEx manager = AdManagerEx.getInstance(app());
        manager.loadAd();
        Host.idleFor(100);
        return manager;
    }

    /** The view OutNativeAdView keeps ready for the out ad. */
    private static View outAdView() throws ReflectiveOperationException {
        // mAdView is read by reflection because it is private.
        Field view = OutNativeAdView.class.getDeclaredField("mAdView");
        view.setAccessible(true);
        return (View) view.get(OutNativeAdView.getInstance());
    }

    private static List<String> outLog() {
        // Keeps only the message text of each log entry under the OutLibrary tag.
        return ShadowLog.getLogsForTag("OutLibrary").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void resetVideo() {
        // Both fields are static; clearing them starts the test with no loaded video and no ready
        // flag.
        Host.setStatic(AdVideoManager.class, "s_videoAd", null);
        Host.setStatic(AdVideoManager.class, "mIsAdReady", false);
    }

    @Test
    public void installIsReportedOncePerInstall() {
        // A stored 0 means install is not yet reported; two init calls must still yield one event.
        SharedPref.setInt(app(), "out_install", 0);
        OutManager.getInstance().init(app());
        OutManager.getInstance().init(app());
        flush();
        assertEquals(1, count("event=out_install&pkg=com.chess.newchess"));
    }

    @Test
    public void serverDataIsStoredThenTheOutAdLoadsWithItsViewReady() throws Exception {
        OutManager.getInstance().getServerData(app());
        // Waits until the served video id has been stored, then checks the two id pairs stored
        // with it.
        assertTrue(Host.waitFor(() -> "2001".equals(AdUtil.getAdVideoAdId())));
        assertEquals("fb-out,admob-out", SharedPref.getString(app(), "ad_id"));
        assertEquals("fb-default,admob-default", SharedPref.getString(app(), "cdts_default_ad_id"));

        AdManagerEx manager = newAdManager();
        assertTrue(manager.isAdReady());
        assertEquals("fb-out", manager.getNativeAd().getAdTitle());
        View view = outAdView();
        assertTrue(Host.texts(view).contains("fb-out"));

        // a click on the ad closes the activity the manager was given
        Activity activity = Robolectric.buildActivity(start.class).setup().get();
        manager.setActivity(activity);
        // A click on the ad's action view finishes the activity handed over by setActivity.
        view.findViewById(R.id.out_ad_action).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutFacebookIdTheDefaultsSecondIdLoadsFromAdmob() throws Exception {
        // With ad_id empty, the test expects the AdMob half of the default pair to load and show.
        SharedPref.setString(app(), "ad_id", "");
        SharedPref.setString(app(), "cdts_default_ad_id", "fb-default,admob-default");
        assertTrue(newAdManager().isAdReady());
        assertTrue(Host.texts(outAdView()).contains("admob-default"));
    }

    @Test
    public void videoWithAStoredIdLoadsAndPlays() {
        resetVideo();
        OutManager.getInstance().getServerData(app());
        assertTrue(Host.waitFor(() -> "2001".equals(AdUtil.getAdVideoAdId())));
        AdVideoManager.showVideoAd(Robolectric.buildActivity(start.class).setup().get());
        Host.idleFor(100);
        assertTrue(outLog().toString(), outLog().containsAll(List.of("video ad ready", "video ad finish")));
    }

    @Test
    public void videoWithoutAnIdDoesNothing() {
        resetVideo();
        // With a null id, the test expects the "s_video_ad_id == null" log message and no "video
        // ad ready".
        AdUtil.setAdVideoAdId(null);
        AdVideoManager.showVideoAd(Robolectric.buildActivity(start.class).setup().get());
        Host.idleFor(100);
        assertFalse(outLog().toString(), outLog().contains("video ad ready"));
        assertTrue(outLog().contains("s_video_ad_id == null"));
    }
}
