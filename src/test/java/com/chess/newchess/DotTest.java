/*
 * Checks the event reports that OtherUtil sends through DotUtil. An event's query carries the
 * package, the ANDROID_ID as uid, the version name and a URL-encoded JSON extra. Install is
 * reported once however often DotInstall runs, and update only when the stored version code is
 * below the app's. The static once-per-process flags in OtherUtil are cleared before each call so
 * they do not suppress it.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DotTest extends WithServer {

    @Test
    public void eventsReachTheServerWithTheAppsFields() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Clearing s_inited makes DotInit run again and pick up the ANDROID_ID set above.
        Host.setStatic(OtherUtil.class, "s_inited", false);
        OtherUtil.DotInit(app());
        DotUtil.sendEventWithExtra("board open", new JSONObject().put("level", 3));
        // The extra {"level":3} arrives percent-encoded, and the space in "board open" arrives as
        // "+".
        assertTrue(received("log.sdk-host.example/dot?event=board+open&pkg=com.chess.newchess"
                + "&uid=device-1&ver=1.0&extra=%7B%22level%22%3A3%7D"));
    }

    @Test
    public void installIsSentOnce() {
        Host.setStatic(OtherUtil.class, "s_installed", false);
        OtherUtil.DotInstall(app());
        // With s_installed cleared again, the expected count of 1 must come from some guard other
        // than that flag.
        Host.setStatic(OtherUtil.class, "s_installed", false);
        OtherUtil.DotInstall(app());
        flush();
        assertEquals(1, count("event=install"));
    }

    @Test
    public void updateIsSentOnlyWhenTheVersionCodeRises() {
        Host.setStatic(OtherUtil.class, "s_updated", false);
        OtherUtil.DotUpdate(app());
        flush();
        assertEquals(0, count("event=update"));

        // A stored code of 0 is below the app's code, so this call reports update. The assertion
        // after it expects the stored value to be rewritten to 1.
        SharedPref.setInt(app(), "app_version_code", 0);
        OtherUtil.DotUpdate(app());
        flush();
        assertEquals(1, count("event=update"));
        // A default of 2 makes sure the 1 that is read was actually stored.
        assertEquals(1, SharedPref.getInt(app(), "app_version_code", 2));
    }
}
