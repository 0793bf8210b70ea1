/*
 * Shows the content-feed layout and adds nothing in code, so the page is whatever that layout
 * itself holds.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;

/**
 * 资讯 Tab：内容来自资讯信息流 SDK，应用本身没有资讯数据
 */
public class NewsFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_content_feed;
    }

    @Override
    protected void initView(Bundle args) {
    }
}
