/*
 * Checks that TSEmbNativeAdView, built with an attribute set as a layout inflater would build it,
 * stays GONE until its ad loads. It then becomes visible, shows the ad's text and reports
 * embedded_ad_show, and its close button hides it again.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalnevan.ads.sdk.Views.TSEmbNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jwtc.android.chess.start;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedViewTest extends WithServer {

    @Test
    public void hiddenUntilItsAdBindsThenCloseHidesIt() {
        Activity host = Robolectric.buildActivity(start.class).setup().get();
        // the constructor a host layout's inflater calls
        TSEmbNativeAdView view = new TSEmbNativeAdView(host, Robolectric.buildAttributeSet().build());
        host.setContentView(view);
        assertEquals(View.GONE, view.getVisibility());

        // 100 ms lets the ad request's background work finish and the looper deliver the result
        // that makes the view visible.
        Host.idleFor(100);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(Host.texts(view).contains("fb-embedded"));
        assertTrue(received("event=embedded_ad_show"));

        view.findViewById(R.id.cdts_embedded_ad_close).performClick();
        assertEquals(View.GONE, view.getVisibility());
    }
}
