/*
 * Checks the welcome screen, MainActivity: it shows the app name, starts nothing at once, and
 * later opens the chess start screen and finishes; if the user leaves early, it opens nothing.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garmeria.chesslearnandplay.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jwtc.android.chess.start;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void welcomeShowsTheAppThenOpensTheChessStartScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.texts(main.findViewById(android.R.id.content)).contains("Chess Learn and Play"));
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the started intent, since a lambda cannot assign
        // a local variable.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(start.class.getName(), next[0].getComponent().getClassName());
        assertTrue(Host.waitFor(main::isFinishing));
    }

    @Test
    public void leavingDuringTheWaitOpensNothing() throws Exception {
        ActivityController<MainActivity> welcome = Robolectric.buildActivity(MainActivity.class).setup();
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        // Sleeps 3.5 s of real time before checking that the destroyed screen started nothing.
        Thread.sleep(3_500);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }
}
