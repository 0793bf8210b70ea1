/*
 * Response model that maps a position key to a list of banners, each a title plus an Advertisement
 * redirect target. data, the map and any list can be null, and a position with no entry returns
 * null from Map.get.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.Advertisement;

import java.util.List;
import java.util.Map;

/**
 * Banner 配置：key 为位置
 */
public class BannerData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Map<String, List<BannerInfo>> bannerConfigs;

        public Map<String, List<BannerInfo>> getBannerConfigs() {
            return bannerConfigs;
        }
    }

    public static class BannerInfo {
        private String title;
        private Advertisement redirectDto;

        public String getTitle() {
            return title;
        }

        public Advertisement getRedirectDto() {
            return redirectDto;
        }
    }
}
