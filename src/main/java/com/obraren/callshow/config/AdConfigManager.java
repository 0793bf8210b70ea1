/*
 * Eager singleton lookup for ad slot ids and statistics ids keyed by slot string; neither method
 * reads its slot argument.
 */
package com.obraren.callshow.config;

/**
 * 广告位配置。本应用没有配置任何广告位，所以每个位置都返回空串，各流程按“无广告”继续
 */
public final class AdConfigManager {

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param slot "7" 解锁，"8" 退出
     */
    public String getAdId(String slot) {
        return "";
    }

    /**
     * 统计用的广告位标识
     */
    public String getStatisticsId(String slot) {
        return "";
    }
}
