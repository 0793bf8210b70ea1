/*
 * Wraps PackageManager lookups and a self-update download. getPackageInfo is shared with other
 * utilities in this package and turns a failed lookup of the app's own package into an unchecked
 * exception. downloadApk queues a system download into the app's external Downloads directory. A
 * one-shot receiver then picks out the matching completion broadcast by download id and opens the
 * system installer on that same File through a FileProvider content URI.
 */
package com.obraren.callshow.base.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed yields an empty label instead of an exception.
            return "";
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while this code runs, so callers are spared a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 用系统下载管理器下载安装包，下载完成后打开安装界面
     */
    public static void downloadApk(String url, String appName, String fileName, Activity activity) {
        Context context = activity.getApplicationContext();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".apk");
        // Removes a leftover file from an earlier run so that the download and the installer both
        // use this exact path.
        file.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(appName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(file));
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Completion broadcasts arrive for every download in the system, so only the one
                // matching the queued id is handled.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistering here means the installer opens once per download.
                ctx.unregisterReceiver(this);
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the external files directory, or getUriForFile throws.
                Uri apk = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(apk, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download provider sends it from another process: Android 13+ wants that said.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
