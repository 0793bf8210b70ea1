/*
 * Response model for the bottom tab bar, where data holds the list of tabs. Each tab has a
 * redirect target, a name, remote icon URLs for the selected and unselected states, local fallback
 * icons and colours for a transparent bar. Data and IconInfo implement Serializable, so the whole
 * list can be written and read as one object graph.
 */
package com.obraren.callshow.bean;

import com.google.gson.Gson;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.Advertisement;

import java.io.Serializable;
import java.util.List;

/**
 * 底部 Tab 列表；Data 会缓存到 AppPreferences，所以可序列化
 */
public class IconData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<IconInfo> tabList;

        public List<IconInfo> getTabList() {
            return tabList;
        }
    }

    public static class IconInfo implements Serializable {
        private int redirectType;
        /**
         * Java serialization of an IconInfo also writes this field, so whenever it is non-null
         * Advertisement must itself be Serializable, or writing throws NotSerializableException.
         */
        private Advertisement redirectDto;
        private String tabName;
        /**
         * 选中 / 未选中图标地址
         */
        private String afterTabIcon;
        private String beforeTabIcon;
        /**
         * 没有图标地址时使用的本地图标
         */
        private int defaultAfterTabIcon;
        private int defaultBeforeTabIcon;
        /**
         * 透明底栏上的图标与文字颜色
         */
        private int tabIconTransparent;
        private int tabTextColorTransparent;

        public int getRedirectType() {
            return redirectType;
        }

        public void setRedirectType(int redirectType) {
            this.redirectType = redirectType;
        }

        public Advertisement getRedirectDto() {
            return redirectDto;
        }

        public void setRedirectDto(Advertisement redirectDto) {
            this.redirectDto = redirectDto;
        }

        public String getRedirectDtoString() {
            // Builds a new Gson on each call and returns JSON text; a null redirectDto yields the
            // string "null", not a Java null.
            return new Gson().toJson(redirectDto);
        }

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public String getAfterTabIcon() {
            return afterTabIcon;
        }

        public String getBeforeTabIcon() {
            return beforeTabIcon;
        }

        public int getDefaultAfterTabIcon() {
            return defaultAfterTabIcon;
        }

        public void setDefaultAfterTabIcon(int defaultAfterTabIcon) {
            this.defaultAfterTabIcon = defaultAfterTabIcon;
        }

        public int getDefaultBeforeTabIcon() {
            return defaultBeforeTabIcon;
        }

        public void setDefaultBeforeTabIcon(int defaultBeforeTabIcon) {
            this.defaultBeforeTabIcon = defaultBeforeTabIcon;
        }

        public void setTabIconTransparent(int tabIconTransparent) {
            this.tabIconTransparent = tabIconTransparent;
        }

        public void setTabTextColorTransparent(int tabTextColorTransparent) {
            this.tabTextColorTransparent = tabTextColorTransparent;
        }
    }
}
