package com.obraren.callshow.guide;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obraren.callshow.base.util.AppPreferences;

/**
 * Full-screen guide of the first set: it dims the screen but for the set button and goes on a
 * tap, after which its own dismiss listener runs.
 */
public class GuideDialog extends Dialog {

    private static final String KEY_AUTO_SETUP = "isGuideAutoSetup";

    private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Whether the detail page opens with the guided first set (a stored flag, off by default).
     */
    public static boolean shouldAutoSetup() {
        return AppPreferences.getBoolean(KEY_AUTO_SETUP, false);
    }

    /**
     * @param target the view to highlight; without one nothing is shown and null is returned
     */
    public static GuideDialog show(Activity activity, View target) {
        if (target == null) {
            return null;
        }
        GuideDialog dialog = new GuideDialog(activity, target);
        dialog.show();
        return dialog;
    }

    private GuideDialog(Activity activity, View target) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0x99000000);
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        View highlight = new View(activity);
        highlight.setBackgroundColor(0x66FFFFFF);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
        params.leftMargin = location[0];
        params.topMargin = location[1];
        root.addView(highlight, params);
        TextView tips = new TextView(activity);
        tips.setText("点击设为来电秀");
        tips.setTextColor(Color.WHITE);
        tips.setTextSize(16);
        root.addView(tips, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.setOnClickListener(v -> dismiss());
        setContentView(root);
        super.setOnDismissListener(dialog -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
