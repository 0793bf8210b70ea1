/*
 * Response model whose data is a single ThemeData describing one material's details.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;

/**
 * 素材详情
 */
public class ThemeDetailData extends BaseModel {

    private ThemeData data;

    public ThemeData getData() {
        return data;
    }
}
