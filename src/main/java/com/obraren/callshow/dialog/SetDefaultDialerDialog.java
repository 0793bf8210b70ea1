/*
 * Static helper that shows a prompt leading the user to the default dialer setup.
 */
package com.obraren.callshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obraren.callshow.util.ActivityNavigator;

/**
 * 提示把本应用设为默认拨号应用（来电秀需要接管来电界面）
 */
public final class SetDefaultDialerDialog {

    private SetDefaultDialerDialog() {
    }

    public static void show(Activity activity) {
        // Only the positive button acts, opening the guide through ActivityNavigator; the negative
        // button just closes.
        new AlertDialog.Builder(activity)
                .setMessage("设为默认电话应用后，来电时才能显示来电秀")
                .setPositiveButton("去设置", (dialog, which) -> ActivityNavigator.toCallPageGuide(activity))
                .setNegativeButton("以后再说", null)
                .show();
    }
}
