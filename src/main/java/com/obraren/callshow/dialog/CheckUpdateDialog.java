/*
 * Dialog fragment that builds its title, size line and description from the argument bundle. The
 * confirm button hands the download URL to AppUtils.downloadApk, titled with the app name; the
 * other button only closes.
 */
package com.obraren.callshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.AppUtils;

import java.util.Locale;

/**
 * 新版本提示：参数 versionName、apkSize（MB）、des、downloadUrl；“立即更新”交给系统下载安装包
 */
public class CheckUpdateDialog extends DialogFragment {

    public CheckUpdateDialog() {
    }

    public CheckUpdateDialog(Context context) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment was created without arguments, so callers must set the bundle
        // before showing it.
        Bundle args = requireArguments();
        // Read up front, so the button lambda reuses the same name for both the download title and
        // its description.
        String appName = getString(R.string.app_name);
        // Locale.US fixes the decimal point: apkSize 12.34 gives a size line of 12.3MB, with the
        // description on the next line. A missing apkSize reads as 0.0.
        String message = String.format(Locale.US, "大小：%.1fMB\n%s", args.getFloat("apkSize"), args.getString("des"));
        return new AlertDialog.Builder(requireActivity())
                .setTitle("发现新版本 " + args.getString("versionName"))
                .setMessage(message)
                .setPositiveButton("立即更新", (dialog, which) ->
                        AppUtils.downloadApk(args.getString("downloadUrl"), appName, appName + "新版本下载", requireActivity()))
                .setNegativeButton("以后再说", null)
                .create();
    }
}
