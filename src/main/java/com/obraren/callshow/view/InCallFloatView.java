/*
 * A TextView styled entirely in code: a green rounded background with a 24 dp corner radius, 12 dp
 * padding on all sides, and centred white 14 sp text; callers supply the text and click handling.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.obraren.callshow.base.util.DensityUtil;

/**
 * 通话界面退到后台时的悬浮气泡：显示通话状态或时长，点击回到通话界面
 */
public class InCallFloatView extends TextView {

    public InCallFloatView(Context context) {
        super(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#2EBF5A"));
        bg.setCornerRadius(DensityUtil.dp2px(context, 24));
        setBackground(bg);
        int padding = DensityUtil.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(14);
    }
}
