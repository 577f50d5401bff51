/*
 * Checks the rate prompt that showStartDialog starts on the chess start screen: it stays away once
 * the app is marked rated, and otherwise appears after its countdown.
 */
package com.chess.newchess;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalnevan.ads.sdk.Dialog.TSStarDialog;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jwtc.android.chess.start;

@RunWith(RobolectricTestRunner.class)
public class RatingLaterTest {

    @Test
    public void promptComesAfterItsCountdownUnlessRated() {
        // With this interval the test expects no prompt after 300,000 of idling and a TSStarDialog
        // after 6,000 more.
        Host.setStatic(OtherUtil.class, "INTERVAL_TIME", 60);
        Activity screen = Robolectric.buildActivity(start.class).setup().get();
        OtherUtil.setInnerContext(screen);

        SharedPref.setBoolean(screen, "cdts_rated_app_start", true);
        OtherUtil.showStartDialog(screen);
        Host.idleFor(400_000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        SharedPref.setBoolean(screen, "cdts_rated_app_start", false);
        // The idle times below count from this second call; the first call, made while rated, left
        // nothing shown even after 400,000.
        OtherUtil.showStartDialog(screen);
        Host.idleFor(300_000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        Host.idleFor(6_000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TSStarDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
