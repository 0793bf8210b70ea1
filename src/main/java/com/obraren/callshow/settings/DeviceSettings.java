/*
 * Keeps two one-shot guide flags in AppPreferences and draws the theme-list guide overlay. The Tab
 * bubble flag only goes from false to true, through setTabGuideDisabled. The list-guide flag is
 * written only when the overlay built by showGuide is tapped, so needsGuide stays true until the
 * user actually dismisses that overlay.
 */
package com.obraren.callshow.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;

/**
 * 本机的新手引导开关：底部 Tab 气泡、主题列表引导
 */
public final class DeviceSettings {

    private static final String KEY_TAB_GUIDE_DISABLED = "isTabGuideDisabled";
    private static final String KEY_LIST_GUIDE_SHOWN = "isListGuideShown";

    private DeviceSettings() {
    }

    public static boolean isTabGuideDisabled() {
        return AppPreferences.getBoolean(KEY_TAB_GUIDE_DISABLED, false);
    }

    /**
     * 点过 Tab 气泡后不再显示
     */
    public static void setTabGuideDisabled() {
        AppPreferences.putBoolean(KEY_TAB_GUIDE_DISABLED, true);
    }

    /**
     * 主题列表引导还没显示过
     */
    public static boolean needsGuide() {
        return !AppPreferences.getBoolean(KEY_LIST_GUIDE_SHOWN, false);
    }

    /**
     * 在列表第一格上盖一层提示，点击后记为已显示、移除提示并执行 onTap
     */
    public static void showGuide(Activity activity, RecyclerView list, ThemeData first, Runnable onTap) {
        // The mask is added to the activity's content root, so it covers the whole page, list
        // included.
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout mask = new FrameLayout(activity);
        mask.setBackgroundColor(0x99000000);
        TextView tips = new TextView(activity);
        tips.setText("点击视频，预览来电秀效果");
        tips.setTextColor(Color.WHITE);
        tips.setTextSize(16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // With no layout manager, or before position 0 has a view, there is nothing to anchor to
        // and the text is centered instead.
        View firstItem = list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(0);
        if (firstItem != null) {
            int[] location = new int[2];
            firstItem.getLocationInWindow(location);
            // Places the text just below the first item; for example, an item at window y 300 with
            // height 400 gives a top margin of 700.
            params.topMargin = location[1] + firstItem.getHeight();
        } else {
            params.gravity = Gravity.CENTER;
        }
        mask.addView(tips, params);
        // The clickable mask swallows every tap on the page beneath it. The shown flag is saved
        // before onTap runs, so the guide stays dismissed even if onTap leaves the page.
        mask.setOnClickListener(v -> {
            AppPreferences.putBoolean(KEY_LIST_GUIDE_SHOWN, true);
            content.removeView(mask);
            onTap.run();
        });
        content.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
