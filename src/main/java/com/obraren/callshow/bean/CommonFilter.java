/*
 * Response model with one boolean at data.filter. filter is false when unset, and data itself may
 * be null.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 公共过滤接口的返回：filter 为 true 时使用审核模式界面
 */
public class CommonFilter extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean filter;

        public boolean isFilter() {
            return filter;
        }
    }
}
