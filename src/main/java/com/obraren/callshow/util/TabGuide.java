package com.obraren.callshow.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.settings.DeviceSettings;

/**
 * 赚现金 Tab 上方的引导气泡；点过一次后不再出现
 */
public class TabGuide {

    private final PopupWindow mPopup;

    private TabGuide(PopupWindow popup) {
        mPopup = popup;
    }

    /**
     * 在 tabView 正上方显示气泡
     */
    public static TabGuide attach(View tabView) {
        TextView bubble = new TextView(tabView.getContext());
        bubble.setText("点这里领现金");
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(12);
        bubble.setBackgroundResource(R.drawable.bg_dialog_button);
        int padding = (int) (8 * tabView.getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(tabView, (tabView.getWidth() - bubble.getMeasuredWidth()) / 2,
                -tabView.getHeight() - bubble.getMeasuredHeight());
        return new TabGuide(popup);
    }

    public void setVisible(boolean visible) {
        mPopup.getContentView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    /**
     * 用户点了赚现金 Tab：收起气泡，以后不再显示
     */
    public void onClick() {
        dismiss();
        DeviceSettings.setTabGuideDisabled();
    }
}
