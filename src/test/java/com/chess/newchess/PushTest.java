/*
 * Checks, under Robolectric, how a Firebase push reaches the user: push() starts the SDK's
 * messaging service with a push intent and reads back what the shadow NotificationManager holds. A
 * push with a body becomes one notification whose title and text match and whose tap opens
 * MainActivity. An empty body posts none. An empty title is replaced by the app name, both through
 * the service and through NotificationUtil directly.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalnevan.ads.sdk.Service.MyFirebaseMessagingService;
import com.dalnevan.ads.sdk.Utils.NotificationUtil;
import com.garmeria.chesslearnandplay.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static List<Notification> push(String title, String body) {
        // The extras use the gcm.notification.* keys under which a Firebase notification message
        // carries its title and body.
        Intent push = new Intent().putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        return notifications();
    }

    private static List<Notification> notifications() {
        // The class does not extend WithServer, so only its static app() is used and no stub
        // server runs for it.
        Context app = WithServer.app();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void pushWithABodyBecomesANotificationThatOpensTheMainActivity() {
        List<Notification> shown = push("New puzzle", "Mate in two");
        assertEquals(1, shown.size());
        assertEquals("New puzzle", title(shown.get(0)));
        assertEquals("Mate in two", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent to the Intent it will send when the
        // notification is tapped.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void pushWithoutABodyShowsNothing() {
        assertTrue(push("New puzzle", "").isEmpty());
    }

    @Test
    public void anEmptyTitleFallsBackToTheAppName() {
        assertEquals("Chess Learn and Play", title(push("", "Mate in two").get(0)));

        NotificationUtil.sendNotification(WithServer.app(), "", "Your move");
        assertEquals("Chess Learn and Play", title(notifications().get(0)));
        assertEquals("Your move", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
