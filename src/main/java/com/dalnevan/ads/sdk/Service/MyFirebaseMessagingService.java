/*
 * Turns incoming FCM messages into a local notification that opens the host app's main activity.
 * Only messages with a notification part and a non-empty body are shown; data payloads are only
 * logged. The target activity class is loaded by name from the manifest meta-data key
 * MAIN_ACTIVITY_NAME, and if that fails nothing is posted. After posting, it sets a badge count of
 * 1 and sends the event name get_cloud_msg through DotUtil.
 */
package com.dalnevan.ads.sdk.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.NotificationUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message skips this block, so it never produces a notification.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String msgBody = remoteMessage.getNotification().getBody();

            OtherUtil.LogErr("Message Notification Title: " + title);
            OtherUtil.LogErr("Message Notification Body: " + msgBody);

            // A null or empty body is dropped here, while an empty title is replaced later by the
            // app name.
            if (!TextUtils.isEmpty(msgBody)) {
                // params is null, so the intent gets no extras.
                sendNotification(title, msgBody, null);
            }
        }
        if (remoteMessage.getData().size() > 0) {
            OtherUtil.LogErr("Message data payload: " + remoteMessage.getData());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody, Map<String, String> params) {
        ApplicationInfo applicationInfo = null;
        String mainActivityName = "";
        Class gotoActivity = null;

        try {
            // If the manifest has no meta-data, metaData is null and getString throws. A missing
            // key gives Class.forName(null), which also throws. Either way the catch leaves
            // gotoActivity null and the method returns below.
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mainActivityName = applicationInfo.metaData.getString("MAIN_ACTIVITY_NAME");
            gotoActivity = Class.forName(mainActivityName);
        } catch (Exception e) {
            e.printStackTrace();
            OtherUtil.LogErr(e.getLocalizedMessage());
        }
        if (gotoActivity == null) {
            OtherUtil.LogErr("firebase goto activity is null");
            return;
        }

        Intent intent = new Intent(this, gotoActivity);
        // With CLEAR_TOP, an existing instance of the target activity is reused and any activities
        // above it are cleared. The action "firebase" lets the receiving activity tell this launch
        // apart from others.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("firebase");
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        int requestCode = 0;
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; every notification uses request
        // code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        if (TextUtils.isEmpty(messageTitle))
            messageTitle = getString(TSResourceUtil.getString(this, "app_name"));
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, the channel id is the message title and the channel name is
            // the body, so each distinct title creates its own channel.
            NotificationChannel channel = new NotificationChannel(messageTitle, messageBody, NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.setLightColor(Color.BLUE);
            mNotifyMgr.createNotificationChannel(channel);
        }

        // The "channel info" id passed here is replaced by setChannelId(messageTitle) below, so
        // the notification goes to the channel created above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel info")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        TSResourceUtil.getDrawable(this, "chess")))
                .setSmallIcon(TSResourceUtil.getDrawable(this, "chess"))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setChannelId(messageTitle);

        // Priority only matters before Android 8; on later versions the channel's
        // IMPORTANCE_DEFAULT applies.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setDefaults(Notification.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= 16) {
            // The fixed id 9 makes each new notification replace the previous one instead of
            // stacking.
            mNotifyMgr.notify(9, builder.build());
        } else {
            mNotifyMgr.notify(9, builder.getNotification());
        }
        // The badge is set to 1 each time, not incremented.
        NotificationUtil.setBadge2Samsung(this, 1);
        DotUtil.sendEvent("get_cloud_msg");
    }

}
