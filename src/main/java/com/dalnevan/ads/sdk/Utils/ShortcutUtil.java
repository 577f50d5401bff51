package com.dalnevan.ads.sdk.Utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Requests a home-screen launcher shortcut, at most once per stored preference.
 */
public class ShortcutUtil {

    /**
     * The flag is stored before the request, so a failed or declined request is never retried.
     */
    public static void create(Context context, int iconId, Class<?> clazz) {
        if (!hasShortcut(context)) {
            SharedPref.setBoolean(context, "cdts_app_create_shortcut", true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createShortCut8(context, iconId, clazz);
            } else {
                createShortcut(context, iconId, clazz);
            }
        }
    }

    /**
     * Pins only when the launcher supports pin requests. The app label serves as both shortcut id
     * and short label.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createShortCut8(Context context, int iconId, Class<?> clazz) {
        try {
            PackageManager pm = context.getPackageManager();
            String label = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();

            ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);
            assert mShortcutManager != null;
            if (mShortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutInfoIntent = new Intent(context,clazz);
                // Both paths set action "action" on the launch intent, and the target activity
                // receives it.
                shortcutInfoIntent.setAction("action");
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(context, label)
                                .setIcon(Icon.createWithResource(context, iconId))
                                .setIntent(shortcutInfoIntent)
                                .setShortLabel(label)
                                .build();

                Intent pinnedShortcutCallbackIntent =
                        mShortcutManager.createShortcutResultIntent(pinShortcutInfo);

                PendingIntent successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                        pinnedShortcutCallbackIntent, /* flags */ 0);

                mShortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used before Android O. It relies on the launcher handling the install-shortcut broadcast,
     * and "duplicate" false asks it not to add a second copy.
     */
    private static void createShortcut(Context context, int iconId, Class<?> clazz) {
        try {
            PackageManager pm = context.getPackageManager();
            String label = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
            String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

            Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);

            // 不允许重复创建
            addShortcutIntent.putExtra("duplicate", false);
            // 快捷方式的标题
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            // 快捷方式的图标
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, iconId);

            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            //快捷方式的动作
            Intent launcherIntent = new Intent();
            launcherIntent.setAction("action");
            launcherIntent.setClass(context,clazz);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

            // 发送广播
            context.sendBroadcast(addShortcutIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects only the stored preference, not whether the launcher actually holds a shortcut.
     */
    public static boolean hasShortcut(Context context) {
        return SharedPref.getBoolean(context, "cdts_app_create_shortcut", false);
    }
}
