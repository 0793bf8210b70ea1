/*
 * Response model for one page of a category's materials: the ThemeData items plus a flag for
 * paging.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;

import java.util.List;

/**
 * 素材分类列表的一页
 */
public class ThemeListData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ThemeData> list;
        private boolean hasNext;

        public List<ThemeData> getList() {
            return list;
        }

        /**
         * Tells the caller whether another page can be requested after this one.
         */
        public boolean isHasNext() {
            return hasNext;
        }
    }
}
