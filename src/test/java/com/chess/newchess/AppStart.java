package com.chess.newchess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The start: runs the app in its host as a user would, from the launcher activity through each
 * screen it opens, printing what each shows and what reached the server stand-in. Kept out of
 * the default test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the Application starts: it already sends to the SDK's servers.
        server = new StubServer(StubServer.WWW).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.sign(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);

        // The splash counts down; on the day's first run with an ad it waits for "skip ad".
        View skipAd = activity.findViewById(TSResourceUtil.getId(activity, "cdts_act_splash_skip_ad"));
        View close = activity.findViewById(TSResourceUtil.getId(activity, "cdts_act_splash_close"));
        boolean shown = false;
        // At most 15 steps of one second each; the loop stops early once the splash finishes on
        // its own.
        for (int second = 0; second < 15 && !activity.isFinishing(); second++) {
            Host.idleFor(1000);
            // shown keeps the ad screen from printing more than once while the loop keeps polling.
            if (!shown && skipAd.getVisibility() == View.VISIBLE) {
                print(activity, "with its ad");
                shown = true;
            }
            // While close is visible, skip ad is tapped each second, so a tap that does not finish
            // the splash is repeated.
            if (close.getVisibility() == View.VISIBLE) {
                System.out.println("  (tapping skip ad)");
                skipAd.performClick();
            }
        }
        if (!shown) {
            print(activity, "");
        }

        // Then each screen the app opens in turn.
        while ((intent = nextStarted(activity)) != null) {
            activity = launch(intent);
            print(activity, "");
        }

        System.out.println("Requests the server stand-in received:");
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // An intent without a component makes getComponent() null, and this line throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity it starts, waiting up to 10 s (the welcome screen waits 3 s on a thread). */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local, hence the one-element array. getNextStartedActivity
        // removes the intent it returns, so each screen is seen once.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void print(Activity activity, String note) {
        System.out.println("Screen " + activity.getClass().getName() + (note.isEmpty() ? "" : " (" + note + ")"));
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
