package com.obraren.callshow.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obraren.callshow.R;

/**
 * The second guide of the set-as-call-show sheet: a tip on its confirm button.
 */
public final class ThemeDialogHelper {

    private static final long SHOW_MILLIS = 3000;

    private ThemeDialogHelper() {
    }

    /**
     * Shows the tip on the sheet's btn_sure; it goes on a tap or after 3 s. Callers show it once.
     */
    public static void showGuide(Activity activity, View sheetView) {
        View sure = sheetView.findViewById(R.id.btn_sure);
        TextView tips = new TextView(activity);
        tips.setText("再点击一下，设置来电秀");
        tips.setTextColor(Color.WHITE);
        tips.setBackgroundColor(0xFFF7800E);
        tips.setPadding(24, 12, 24, 12);
        PopupWindow popup = new PopupWindow(tips, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        tips.setOnClickListener(v -> popup.dismiss());
        popup.showAsDropDown(sure);
        sure.postDelayed(popup::dismiss, SHOW_MILLIS);
    }
}
