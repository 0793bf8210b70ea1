/*
 * Response model for the task center's coin state: a nested bean holding a state code and the
 * time, in milliseconds, at which coins can be collected.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 任务中心积分基本信息
 */
public class SignInRespone extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 0 = 还在倒计时
         */
        private int coinState;
        /**
         * 可领取时间，毫秒
         */
        private long receiveCoinTimeMillis;

        /**
         * Only 0 (still counting down) is documented here; callers compare against that value.
         */
        public int getCoinState() {
            return coinState;
        }

        public long getReceiveCoinTimeMillis() {
            return receiveCoinTimeMillis;
        }
    }
}
