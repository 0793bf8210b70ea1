/*
 * Immutable pair of a local video's absolute file path and its duration in milliseconds.
 */
package com.obraren.callshow.bean;

/**
 * 本地视频
 */
public class VideoInfo {

    /**
     * 文件绝对路径
     */
    private final String path;
    /**
     * 时长，毫秒
     */
    private final long duration;

    public VideoInfo(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
