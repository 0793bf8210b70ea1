/*
 * Serves as the load-more footer by reusing a CallShowRefreshHeader built with the text 加载中…, so
 * it shows the header's spinner and grey label.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * 上拉加载更多时列表底部的“加载中…”（与刷新头同样的转圈 + 文字）
 */
public class CallShowRefreshFooter implements RefreshFooter {

    private final View mView;

    public CallShowRefreshFooter(Context context) {
        mView = new CallShowRefreshHeader(context, "加载中…");
    }

    @Override
    public View getView() {
        return mView;
    }
}
