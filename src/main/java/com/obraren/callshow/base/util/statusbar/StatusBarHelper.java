/*
 * Makes an activity's status bar transparent, draws the content beneath it and picks light or dark
 * icons.
 */
package com.obraren.callshow.base.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * 透明状态栏，内容延伸到状态栏下；whiteIcons 为 false 时用深色图标
     */
    public static void setLightStatusBar(Activity activity, boolean whiteIcons) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the draws-background flag set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!whiteIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces all system UI visibility flags on the decor view, so any flags set earlier
        // are dropped.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
