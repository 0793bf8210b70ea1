/*
 * Two entry points named download. The first hands a URL download to RequestUtil. The second
 * finishes applying the current theme from files already on disk: it optionally sets the saved
 * audio as ringtone, then reports on the main thread whether the current theme's video file
 * exists. The second does no network work.
 */
package com.obraren.callshow.media;

import com.annimon.stream.function.Consumer;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.ThemeManager;

import java.io.File;

/**
 * 主题素材下载
 */
public final class MediaDownloader {

    private MediaDownloader() {
    }

    /**
     * 下载到 destPath；cb 在下载线程上收到文件，失败时收到 null
     */
    public static void download(String url, String destPath, Consumer<File> cb) {
        RequestUtil.download(url, destPath, cb);
    }

    /**
     * 用已分离好的当前主题完成设置：useRing 时把保存的主题音频设为来电铃声；
     * cb 在主线程收到当前主题视频是否存在
     */
    public static void download(Consumer<Boolean> cb, boolean useRing) {
        if (useRing) {
            // This runs on the calling thread, before the check below.
            AppStatusUtil.setRingtone(CallShowApplication.getAppContext(), ThemeManager.getSavedAudioPath());
        }
        boolean exists = new File(ThemeManager.getCurrentVideoPath()).exists();
        HandlerUtil.postToMain(() -> cb.accept(exists));
    }
}
