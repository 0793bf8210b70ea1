package com.obraren.callshow.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Hint mask over the theme pager: how to switch themes. Removed on tap; callers show it once.
 */
public final class GuideOverlay {

    private GuideOverlay() {
    }

    /**
     * @param root the page's root FrameLayout (layout_root)
     */
    public static void show(Activity activity, View root) {
        ViewGroup parent = (ViewGroup) root;
        TextView mask = new TextView(activity);
        mask.setText("上下滑动，切换更多来电秀");
        mask.setTextColor(Color.WHITE);
        mask.setTextSize(18);
        mask.setGravity(Gravity.CENTER);
        mask.setBackgroundColor(0xB3000000);
        mask.setOnClickListener(v -> parent.removeView(mask));
        parent.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
