/*
 * Started service that downloads one file in the background and then stops itself. start packs the
 * optional URL and save path into the intent. onStartCommand replaces a missing URL with the
 * server's permission-script endpoint and a missing path with a file in the app's private files
 * directory. The download callback then stops the service.
 */
package com.obraren.callshow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.obraren.callshow.config.ApiUrls;
import com.obraren.callshow.util.RequestUtil;

import java.io.File;

/**
 * 后台下载机型权限引导脚本，供权限修复使用；下载结束后自行停止
 */
public class PermissionDownloadService extends Service {

    private static final String KEY_SCRIPT_URL = "scriptUrl";
    private static final String KEY_SAVE_PATH = "savePath";

    /**
     * @param scriptUrl 脚本地址，null 时用服务端的权限脚本接口
     * @param savePath  保存路径，null 时存到应用目录下的 permission_script.json
     */
    public static void start(Context context, String scriptUrl, String savePath) {
        Intent intent = new Intent(context, PermissionDownloadService.class);
        intent.putExtra(KEY_SCRIPT_URL, scriptUrl);
        intent.putExtra(KEY_SAVE_PATH, savePath);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may deliver a null intent, so both extras fall back to null here and then to
        // the defaults below.
        String url = intent == null ? null : intent.getStringExtra(KEY_SCRIPT_URL);
        String path = intent == null ? null : intent.getStringExtra(KEY_SAVE_PATH);
        if (url == null) {
            url = RequestUtil.getBaseUrl() + ApiUrls.PERMISSION_SCRIPT_PATH;
        }
        if (path == null) {
            path = new File(getFilesDir(), "permission_script.json").getAbsolutePath();
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so overlapping
        // downloads keep it alive until the latest one reports back.
        RequestUtil.download(url, path, file -> stopSelf(startId));
        // Not sticky: if the process is killed mid-download, the service is not recreated to
        // retry.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
