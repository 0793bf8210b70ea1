package com.obraren.callshow.base.base;

import com.obraren.callshow.config.StatusCodes;

/**
 * 服务端返回的公共外壳 {"code", "msg", "data"}；各响应 bean 继承它并加上自己的 data
 */
public class BaseModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * code 不是 200 即失败
     */
    public boolean isFailure() {
        return code != StatusCodes.CODE_200;
    }
}
