/*
 * Checks TSAdProxy. init reports success with the appKey from the manifest meta-data and error
 * when it is empty. A first showAdForMultiActivity call only loads, and a later call shows the
 * native dialog. deInit drops a preloaded video, and gotoExitActivity starts the exit screen only
 * once an exit context is set. The proxy is a singleton, so init() resets it before each init
 * call.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCache;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.TSExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jwtc.android.chess.start;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest extends WithServer {
    /**
     * The same singleton instance serves every test.
     */
    private final TSAdProxy proxy = TSAdProxy.getInstance();

    private static Activity screen() {
        return Robolectric.buildActivity(start.class).setup().get();
    }

    private List<String> init() {
        List<String> results = new ArrayList<>();
        // resetInit lets init run a second time on the singleton within one test.
        proxy.resetInit();
        proxy.init(app(), new TSProxyCallBack() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(String error) {
                results.add("error");
            }
        });
        // Idles so that callbacks posted to the main looper are delivered before the results are
        // returned.
        Host.idleFor(0);
        return results;
    }

    @Test
    public void initSucceedsWithTheAppKeyAndFailsWithAnEmptyOne() {
        assertEquals(List.of("success"), init());
        assertTrue(proxy.isInited());

        // Blanks appKey in the package's meta-data, so the next init must report error and leave
        // isInited false.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("appKey", "");
        assertEquals(List.of("error"), init());
        assertFalse(proxy.isInited());
    }

    @Test
    public void showAdForMultiActivityLoadsThenShowsTheNativeDialog() {
        // With the cache cleared, the first call has nothing to show and only starts the load.
        TSPopNativeAdCache.clearCache();
        proxy.showAdForMultiActivity(screen());
        Host.idleFor(100);
        assertNull(ShadowDialog.getLatestDialog());

        // The second call, even with a null activity, is expected to show the ad loaded by the
        // first.
        proxy.showAdForMultiActivity(null);
        Host.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(SampleScreenTest.texts(dialog).get(0).startsWith("fb-instl"));
    }

    @Test
    public void deInitDropsTheLoadedVideo() {
        List<String> heard = SampleScreenTest.listenToVideo();
        Activity activity = screen();
        TSVideoAdCache.preLoadVideoAd(activity);
        Host.idleFor(100);
        assertTrue(heard.contains("ready"));

        // No idling follows, so "not ready" must be reported synchronously by showVideoAd once
        // deInit has run.
        proxy.deInit();
        proxy.showVideoAd(activity);
        assertEquals("not ready", heard.get(heard.size() - 1));
    }

    @Test
    public void gotoExitActivityNeedsAStoredExitContext() {
        Activity activity = screen();
        // With no stored exit context, gotoExitActivity starts nothing from the activity.
        proxy.setExitContext(null);
        proxy.gotoExitActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());

        proxy.setExitContext(activity);
        proxy.gotoExitActivity();
        LaunchTest.assertStarted(activity, TSExitActivity.class);
    }
}
