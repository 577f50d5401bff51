/*
 * Checks the SDK's update check on the chess start screen: check() builds the screen, asks
 * TSAdProxy to check, waits for the version file request to reach the server, then idles. A served
 * versionCode of 2 leads to an Update available dialog; 1, treated here as the installed version,
 * leads to none.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalnevan.ads.sdk.TSAdProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jwtc.android.chess.start;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends WithServer {
    private static final String VERSION_FILE = "images/lock/com.chess.newchess_version.json";

    private static void check() {
        Activity activity = Robolectric.buildActivity(start.class).setup().get();
        TSAdProxy.getInstance().checkAppUpdate(activity);
        assertTrue(received("img.sdk-host.example/" + VERSION_FILE));
        Host.idleFor(100);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        // serve() replaces the class server for this test with one that holds only the version
        // file.
        serve(VERSION_FILE, "{\"versionCode\": 2}");
        check();
        // The dialog can arrive after check() returns, so the test polls for it.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update available", shadowOf(dialog).getTitle());
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        serve(VERSION_FILE, "{\"versionCode\": 1}");
        check();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
