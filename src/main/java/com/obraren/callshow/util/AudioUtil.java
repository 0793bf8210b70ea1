/*
 * Requests transient audio focus for the music stream through the app context, without a
 * focus-change listener, so the app gets no notice when focus is lost or returned.
 */
package com.obraren.callshow.util;

import android.content.Context;
import android.media.AudioManager;

import com.blankj.utilcode.util.Utils;

public final class AudioUtil {

    private AudioUtil() {
    }

    /**
     * 视频开始播放前申请短暂的媒体音频焦点
     */
    public static void refresh() {
        AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
}
