/*
 * A read-only description of an update with download URL, version name, size and release notes; it
 * has getters only.
 */
package com.obraren.callshow.bean;

/**
 * App更新配置
 */
public class AppUpdateConfigInfo {

    /**
     * 1 = 强制更新
     */
    private int forceUpdate;
    private String downUrl;
    private String versionName;
    /**
     * 安装包大小，单位MB
     */
    private float size;
    private String description;

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * size is a float, so a value such as 12.5 MB keeps its fraction.
     */
    public float getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }
}
