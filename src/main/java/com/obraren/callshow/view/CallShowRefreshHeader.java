/*
 * Builds the header in code as a centred horizontal row: a small ProgressBar spinner followed by a
 * grey label. setRefreshing rewrites the label whenever the refresh state changes.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obraren.callshow.base.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * 下拉刷新头：转圈 + “下拉刷新 / 正在刷新”
 */
public class CallShowRefreshHeader extends LinearLayout implements RefreshHeader {

    private final TextView mTvState;

    public CallShowRefreshHeader(Context context) {
        this(context, "下拉刷新");
    }

    /**
     * Lets the footer reuse the same layout with its own starting text; setRefreshing writes only
     * the two refresh phrases, whatever text was passed here.
     */
    protected CallShowRefreshHeader(Context context, String text) {
        super(context);
        setGravity(Gravity.CENTER);
        // One 12 dp value in pixels serves as both the row's top and bottom padding and the gap
        // left of the label.
        int padding = DensityUtil.dp2px(context, 12);
        setPadding(0, padding, 0, padding);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        mTvState = new TextView(context);
        mTvState.setPadding(padding, 0, 0, 0);
        mTvState.setTextColor(0xFF9B97A8);
        mTvState.setText(text);
        addView(mTvState);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mTvState.setText(refreshing ? "正在刷新" : "下拉刷新");
    }
}
