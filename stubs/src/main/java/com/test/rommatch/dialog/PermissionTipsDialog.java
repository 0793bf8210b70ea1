// Stand-in for the ROM permission SDK's tips dialog: warns that permissions are missing, then goes on or opens the guide.
package com.test.rommatch.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.test.rommatch.util.PermissionUtil;

public final class PermissionTipsDialog {
    /** How many times the app shows its own permission prompts before this dialog takes over. */
    public static final int TIPS_THRESHOLD = 3;

    private PermissionTipsDialog() {
    }

    /** "继续设置" runs onContinue without the permissions; "去开启" opens the permission guide. */
    public static void show(Activity activity, Runnable onContinue) {
        new AlertDialog.Builder(activity)
                .setMessage("部分权限未开启，来电秀可能无法正常显示")
                .setNegativeButton("继续设置", (dialog, which) -> onContinue.run())
                .setPositiveButton("去开启", (dialog, which) -> PermissionUtil.requestPermissions(activity))
                .show();
    }
}
