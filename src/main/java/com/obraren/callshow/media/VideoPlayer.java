/*
 * Contract for a looping video player: set the source and surface, then start, which prepares on
 * demand; pause and resume toggle playback, reset keeps the source, and release ends use.
 */
package com.obraren.callshow.media;

import android.view.Surface;

/**
 * 视频播放器：循环播放一个本地或网络视频
 */
public interface VideoPlayer {

    void setDataSource(String path);

    void setVideoSizeListener(VideoSizeListener listener);

    /**
     * 回到未准备状态，保留视频地址，下次 start 重新准备
     */
    void reset();

    void setSurface(Surface surface);

    /**
     * 未准备时先异步准备，准备好后开始播放
     */
    void start();

    boolean isPlaying();

    /**
     * 暂停后继续播放；从未 start 过时不做任何事
     */
    void resume();

    void pause();

    void release();

    interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }
}
