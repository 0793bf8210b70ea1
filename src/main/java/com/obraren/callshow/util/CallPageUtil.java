/*
 * Detects whether this app is the default dialer and opens the screen where the user can change
 * it. On Android 10 and later the check asks RoleManager about the dialer role; earlier it
 * compares this package name with TelecomManager's default dialer.
 */
package com.obraren.callshow.util;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;

/**
 * 来电页面 = 本应用是否为默认电话应用
 */
public final class CallPageUtil {

    private CallPageUtil() {
    }

    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            return roleManager.isRoleHeld(RoleManager.ROLE_DIALER);
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Calling equals on this package name means a null default dialer gives false instead of
        // throwing.
        return context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    /**
     * 打开默认应用设置，没有时打开应用详情
     */
    public static void openSetting(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
