/*
 * Static helper that shows a yes/no alert and reports the user's choice through Callback.
 */
package com.obraren.callshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * 关闭来电秀前的确认框；返回键或点外部视为取消
 */
public final class CheckCloseCallShowDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private CheckCloseCallShowDialog() {
    }

    public static void show(Activity activity, Callback callback) {
        // The Cancel button calls dialog.cancel() rather than dismissing, so Cancel, the back key
        // and an outside tap each reach onCancel once; the confirm button dismisses without
        // reaching it.
        new AlertDialog.Builder(activity)
                .setMessage("确定关闭来电秀？")
                .setPositiveButton("确定", (dialog, which) -> callback.onConfirm())
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }
}
