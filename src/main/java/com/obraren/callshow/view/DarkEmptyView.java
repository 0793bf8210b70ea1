/*
 * Inflates view_dark_empty into this FrameLayout and keeps its tv_empty_tips view so callers can
 * change the message.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obraren.callshow.R;

/**
 * 空数据提示
 */
public class DarkEmptyView extends FrameLayout {

    private final TextView mTvTips;

    public DarkEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_dark_empty, this, true);
        mTvTips = findViewById(R.id.tv_empty_tips);
    }

    /**
     * Replaces whatever text the layout gave the tips view.
     */
    public void setEmptyTips(String tips) {
        mTvTips.setText(tips);
    }
}
