/*
 * Dialog fragment asking whether to apply the previewed theme; the answer goes to the Callback
 * handed to newInstance.
 */
package com.obraren.callshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * 预览接听/挂断后询问是否设为来电秀
 */
public class IsSetThemeDialog extends DialogFragment {

    private Callback callback;

    public static IsSetThemeDialog newInstance(Activity activity, Callback callback) {
        IsSetThemeDialog dialog = new IsSetThemeDialog();
        dialog.callback = callback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Both buttons call the callback, and the AlertDialog then closes itself; the back key or
        // an outside tap dismisses without calling either method.
        return new AlertDialog.Builder(requireActivity())
                .setMessage("设为来电秀？")
                .setPositiveButton("设为来电秀", (dialog, which) -> callback.onConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onCancel())
                .create();
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
