// Stand-in for the accessibility helper SDK's PermissionOpsUtil: whether each special privilege is granted.
package com.imusic.ringshow.accessibilitysuper.permissionfix;

import android.content.Context;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.imusic.ringshow.accessibilitysuper.util.PermissionConfig;

public final class PermissionOpsUtil {
    /** The state of a granted privilege. */
    public static final int GRANTED = 3;

    private PermissionOpsUtil() {
    }

    /**
     * The PermissionConfig flag the user sets by hand for a privilege: 1 overlay, 3 auto start,
     * 31 write settings, 32 lock-screen display, 100 background pop-up; null for the others.
     */
    public static String getFlagKey(int id) {
        switch (id) {
            case 1:
                return "float_window_permission";
            case 3:
                return "cm_permission_auto_start";
            case 31:
                return "write_system_setting";
            case 32:
                return "screen_lock_display";
            case 100:
                return "start_bg_activity";
            default:
                return null;
        }
    }

    /**
     * {@link #GRANTED} when the privilege is held, else 0. Overlay (1), notification access (2) and
     * write settings (31) ask the platform; 3, 32 and 100 have no platform query, so only the
     * user's confirmation counts.
     */
    public static int getPermissionState(Context context, int id, int mode) {
        boolean granted;
        switch (id) {
            case 1:
                granted = Settings.canDrawOverlays(context);
                break;
            case 2:
                granted = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
                break;
            case 31:
                granted = Settings.System.canWrite(context);
                break;
            default:
                granted = false;
                break;
        }
        String key = getFlagKey(id);
        if (!granted && key != null) {
            granted = PermissionConfig.getInstance(context).getBoolean(key);
        }
        return granted ? GRANTED : 0;
    }

    public static int getOpsMode(Context context, int id, int op) {
        return getPermissionState(context, id, op);
    }
}
