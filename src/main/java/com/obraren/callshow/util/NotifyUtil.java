/*
 * Checks and opens the notification settings and posts the missing-permission reminder.
 * setPermissionState caches whether a theme exists and the denied-permission code in static
 * fields. showPermissionNotify builds its title and text from those cached values, so it reflects
 * current state only after setPermissionState has run; otherwise it uses the defaults, false and
 * 0. Tapping the reminder opens FixToolActivity.
 */
package com.obraren.callshow.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obraren.callshow.R;
import com.obraren.callshow.activity.FixToolActivity;
import com.test.rommatch.activity.PermissionRequester;

/**
 * 通知权限与权限缺失提醒
 */
public final class NotifyUtil {

    private static final String CHANNEL_ID = "permission_remind";
    /**
     * Fixed id, so each new reminder replaces the previous one instead of stacking.
     */
    private static final int NOTIFY_ID = 1001;

    /**
     * 启动时记录：是否已有主题；未开启的权限数（只有一项时为该权限 id 的负值）
     */
    private static boolean sHasTheme;
    private static int sDeniedCode;

    private NotifyUtil() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSetting(Activity activity) {
        Intent intent;
        // Android 8 and later open this app's notification page directly; older versions fall back
        // to the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    public static void setPermissionState(boolean hasTheme, int deniedCode) {
        sHasTheme = hasTheme;
        sDeniedCode = deniedCode;
    }

    /**
     * 权限缺失提醒，点击打开修复工具
     */
    public static void showPermissionNotify(Activity activity) {
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves its settings unchanged, so it is
            // created before every notify.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "权限提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Title by code: -3 gives permission 3's name plus "未开启", 4 gives "4项权限未开启", and 0 gives
        // the generic "部分权限未开启".
        String denied = sDeniedCode < 0 ? PermissionRequester.getPermissionName(-sDeniedCode) + "未开启"
                : sDeniedCode > 0 ? sDeniedCode + "项权限未开启" : "部分权限未开启";
        // The warning about the call show not displaying is prefixed only when a theme was
        // recorded.
        String text = (sHasTheme ? "你设置的来电秀可能无法正常显示，" : "") + "点击一键修复";
        // The tap starts FixToolActivity from the application context, and setAutoCancel removes
        // the notification once it is tapped.
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(context, FixToolActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(denied)
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
