/*
 * Sets the returned flag on ActivityResultTracker to true; nothing here sets it back to false.
 */
package com.obraren.callshow.base.util;

import com.test.rommatch.activity.ActivityResultTracker;

public final class ResumeUtil {

    private ResumeUtil() {
    }

    /**
     * 从系统设置页回到本应用时调用，通知权限引导用户已返回
     */
    public static void onActivityResume() {
        ActivityResultTracker.setReturned(true);
    }
}
