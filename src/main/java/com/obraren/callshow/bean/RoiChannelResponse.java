/*
 * Response model that wraps one boolean flag in a nested data object, read as
 * getData().isRoiChannel().
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 新功能渠道接口的返回
 */
public class RoiChannelResponse extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean roiChannel;

        public boolean isRoiChannel() {
            return roiChannel;
        }
    }
}
