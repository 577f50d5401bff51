/*
 * Posts notifications that open the splash activity and sends badge-count broadcasts for specific
 * device brands. sendNotification builds a maximum-priority, auto-cancelling notification with
 * default sound, light and vibration. setBadge2MIUI calls it only when the brand string is exactly
 * "Xiaomi", and setBadge2Samsung broadcasts a badge count naming the splash activity as the
 * launcher class.
 */
package com.dalnevan.ads.sdk.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.chess.newchess.R;
import com.dalnevan.ads.sdk.TSSplashActivity;

public class NotificationUtil {
    /**
     * The broadcast carries the count together with the package and splash activity class name,
     * which lets a receiver find the icon to badge.
     */
    public static void setBadge2Samsung(Context context, int _count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", _count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", TSSplashActivity.class.getName());
        context.sendBroadcast(intent);
    }
    public static void setBadge2MIUI(Context context, String message_title, String message_body) {
        // Case-sensitive exact match, so any other brand spelling sends nothing.
        if (Build.BRAND.equals("Xiaomi")) {
            sendNotification(context, message_title, message_body);
        }
    }

    public static void sendNotification(Context context, String message_title, String message_body) {
        Intent intent = new Intent(context, TSSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("firebase");
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be fired only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        //优先判断title合法性
        String title = TextUtils.isEmpty(message_title) ? context
                .getString(R.string.app_name) : message_title;

        Notification.Builder builder = new Notification.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        com.dalnevan.ads.sdk.R.drawable.ic_launcher))
                .setSmallIcon(com.dalnevan.ads.sdk.R.drawable.ic_launcher)
                .setContentTitle(title)
                //设置内容
                .setContentText(message_body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // setPriority is only called from API 16 on, so older devices use the default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        //向通知添加声音、闪灯和振动效果
        builder.setDefaults(Notification.DEFAULT_ALL);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The fixed id 9 makes each new notification replace the previous one instead of
            // stacking; below API 16 getNotification is used because build() is not available
            // there.
            mNotifyMgr.notify(9,  builder.build());
        } else {
            mNotifyMgr.notify(9,  builder.getNotification());
        }
    }
}
