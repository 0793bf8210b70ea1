// Stand-in for the scene ad SDK's StatusBarUtil: the system status bar height.
package com.obraren.sceneadsdk.utils.ui;

import android.content.res.Resources;

public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    /** The platform's status_bar_height in pixels, or 0 when the platform has none. */
    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
