package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 点赞/使用次数上报的返回，内容不被读取
 */
public class AddLikeOrUseCountData extends BaseModel {
}
