/*
 * Static helper that shows a one-button confirmation that the call show was set.
 */
package com.obraren.callshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * 来电秀设置成功提示
 */
public final class SuccessfulSetupDialog {

    private SuccessfulSetupDialog() {
    }

    public static void show(Activity activity) {
        // Skips a null or finishing activity, since a dialog cannot be shown on a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("来电秀设置成功")
                .setPositiveButton("知道了", null)
                .show();
    }
}
