/*
 * Response model whose nested data holds the MainTab entries that fill the home page's top
 * category tabs.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

/**
 * 首页顶部分类列表
 */
public class TabData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<MainTab> mainTab;

        public List<MainTab> getMainTab() {
            return mainTab;
        }
    }
}
