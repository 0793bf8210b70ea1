/*
 * Response model whose only field, data.originalChannel, gives the first-install channel. data
 * itself may be null, so check it before calling getOriginalChannel.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 上报设备信息的返回
 */
public class DeviceData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * 首次安装的渠道号；服务端可能给数字，Gson 读成字符串；null 表示没有
         */
        private String originalChannel;

        public String getOriginalChannel() {
            return originalChannel;
        }
    }
}
