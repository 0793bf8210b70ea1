/*
 * Inflates view_setting_item, reads the title and showSwitch attributes once, and shows either the
 * switch or the arrow, never both. The row itself is made clickable, and isChecked and setChecked
 * go straight to the switch.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obraren.callshow.R;

/**
 * 设置项：标题（xml 属性 title）、内容、红点、开关（属性 showSwitch）、箭头。
 * 点击时先切换开关，再执行点击监听，监听里读到的是新状态
 */
public class SettingItemSwitchView extends LinearLayout {

    private final TextView mTvContent;
    private final View mDot;
    private final SwitchCompat mSwitch;

    public SettingItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true);
        mTvContent = findViewById(R.id.tv_setting_content);
        mDot = findViewById(R.id.view_setting_dot);
        mSwitch = findViewById(R.id.switch_setting);
        // The attributes are read only here and recycled straight after, so every needed value is
        // copied out first; a missing title gives null, which setText shows as empty.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitchView);
        ((TextView) findViewById(R.id.tv_setting_title)).setText(attributes.getString(R.styleable.SettingItemSwitchView_title));
        // Without the attribute the row gets the arrow and no switch.
        boolean showSwitch = attributes.getBoolean(R.styleable.SettingItemSwitchView_showSwitch, false);
        attributes.recycle();
        mSwitch.setVisibility(showSwitch ? VISIBLE : GONE);
        findViewById(R.id.tv_setting_arrow).setVisibility(showSwitch ? GONE : VISIBLE);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Rows without a visible switch go straight to the click listener with no state change.
        if (mSwitch.getVisibility() == VISIBLE) {
            mSwitch.toggle();
        }
        return super.performClick();
    }

    public void setContent(String content) {
        setContent(content, false);
    }

    /**
     * The dot's visibility is set on every call, so setContent(text) alone also hides it.
     */
    public void setContent(String content, boolean showDot) {
        mTvContent.setText(content);
        mDot.setVisibility(showDot ? VISIBLE : GONE);
    }

    /**
     * Changes the switch without going through performClick, so the row's click listener does not
     * run.
     */
    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }
}
