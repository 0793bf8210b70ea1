/*
 * Maps a position key to a FloatAdInfo. FloatAdInfo declares no fields, so an entry's presence is
 * all it carries.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.Map;

/**
 * banner浮窗配置：key 为位置
 */
public class FloatAdData extends BaseModel {

    private Map<String, FloatAdInfo> data;

    public Map<String, FloatAdInfo> getData() {
        return data;
    }

    public static class FloatAdInfo {
    }
}
