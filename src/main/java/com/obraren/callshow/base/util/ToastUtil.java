/*
 * Shows short or long toasts from any thread by routing through HandlerUtil.postToMain.
 */
package com.obraren.callshow.base.util;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * 任意线程可调用，在主线程弹出
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        // Uses the application context from Utils.getApp, so no activity is needed.
        HandlerUtil.postToMain(() -> Toast.makeText(Utils.getApp(), msg, duration).show());
    }
}
