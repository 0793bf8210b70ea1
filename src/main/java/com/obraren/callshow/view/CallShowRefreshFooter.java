package com.obraren.callshow.view;

import android.content.Context;

import com.scwang.smartrefresh.layout.a.RefreshFooter;

/**
 * 上拉加载更多时列表底部的“加载中…”
 */
public class CallShowRefreshFooter extends CallShowRefreshHeader implements RefreshFooter {

    public CallShowRefreshFooter(Context context) {
        super(context, "加载中…");
    }
}
