/*
 * Inflates view_common_action_bar into itself with attachToRoot true and keeps handles to the back
 * icon, back label, title and right-hand button, which the setters write to directly.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.view.ViewCompat;

import com.obraren.callshow.R;

/**
 * 页面顶栏：返回键 iv_back、标题 tv_title、右侧按钮 btn_action_right（设置文字或背景后才显示）；
 * 沉浸式页面中以状态栏高度作为顶部内边距
 */
public class CommonActionBar extends FrameLayout {

    private final ImageView mIvBack;
    private final TextView mTvBack;
    private final TextView mTvTitle;
    private final TextView mBtnActionRight;

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_action_bar, this, true);
        mIvBack = findViewById(R.id.iv_back);
        mTvBack = findViewById(R.id.tv_back_label);
        mTvTitle = findViewById(R.id.tv_title);
        mBtnActionRight = findViewById(R.id.btn_action_right);
        // The listener returns the insets unconsumed, so children still receive them; any top
        // padding set in XML is replaced once insets arrive, while left, right and bottom padding
        // keep their values.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Colours the title and the back label together; the right button is coloured separately
     * through setActionColor.
     */
    public void setTextColor(@ColorInt int color) {
        mTvTitle.setTextColor(color);
        mTvBack.setTextColor(color);
    }

    public void setBackButtonImg(@DrawableRes int resId) {
        mIvBack.setImageResource(resId);
    }

    /**
     * The listener goes on the back icon alone, not on the tv_back_label view.
     */
    public void setBackButtonOnClickListener(View.OnClickListener listener) {
        mIvBack.setOnClickListener(listener);
    }

    /**
     * Nothing in this class sets the button back to gone once either of these setters has shown
     * it.
     */
    public void setActionName(String name) {
        mBtnActionRight.setText(name);
        mBtnActionRight.setVisibility(VISIBLE);
    }

    public void setActionColor(@ColorInt int color) {
        mBtnActionRight.setTextColor(color);
    }

    public void setActionBg(@DrawableRes int resId) {
        mBtnActionRight.setBackgroundResource(resId);
        mBtnActionRight.setVisibility(VISIBLE);
    }

    public void setActionButtonOnClickListener(View.OnClickListener listener) {
        mBtnActionRight.setOnClickListener(listener);
    }
}
