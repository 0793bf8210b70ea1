/*
 * Holds banner and float-ad configuration in memory, keyed by slot name. Setters replace whole
 * maps and never merge them. The fields are volatile, so readers on other threads see the most
 * recently set map.
 */
package com.obraren.callshow.manager;

import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.FloatAdData;

import java.util.List;
import java.util.Map;

/**
 * 启动时拉取的 Banner 与浮窗配置（内存中）
 */
public final class BannerManager {

    private static final BannerManager INSTANCE = new BannerManager();

    /**
     * Null until setBannerConfigs is called.
     */
    private volatile Map<String, List<BannerData.BannerInfo>> mBannerConfigs;
    private volatile Map<String, FloatAdData.FloatAdInfo> mFloatAdConfigs;

    private BannerManager() {
    }

    public static BannerManager getInstance() {
        return INSTANCE;
    }

    public void setBannerConfigs(Map<String, List<BannerData.BannerInfo>> configs) {
        mBannerConfigs = configs;
    }

    /**
     * 该位置没有配置时返回 null
     */
    public List<BannerData.BannerInfo> getBannerList(String slot) {
        // The field is read once into a local, so a concurrent set cannot change the map between
        // the null check and the lookup.
        Map<String, List<BannerData.BannerInfo>> configs = mBannerConfigs;
        return configs == null ? null : configs.get(slot);
    }

    public void setFloatAdConfigs(Map<String, FloatAdData.FloatAdInfo> configs) {
        mFloatAdConfigs = configs;
    }
}
