/*
 * Response model read as data, then newUserRedEnvelopePop, then pop. Each object level may be
 * null, so readers must check every level before reading the boolean.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 功能配置中新用户红包弹窗的开关
 */
public class NewUserGuideBean extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private NewUserRedEnvelopePop newUserRedEnvelopePop;

        public NewUserRedEnvelopePop getNewUserRedEnvelopePop() {
            return newUserRedEnvelopePop;
        }
    }

    public static class NewUserRedEnvelopePop {
        private boolean pop;

        public boolean isPop() {
            return pop;
        }
    }
}
