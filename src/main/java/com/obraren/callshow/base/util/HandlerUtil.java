/*
 * Runs work on the main thread through one shared Handler bound to the main looper.
 */
package com.obraren.callshow.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程调度
 */
public final class HandlerUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HandlerUtil() {
    }

    /**
     * 已在主线程时直接执行，否则投递到主线程
     */
    public static void postToMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the runnable runs synchronously before postToMain returns; from
            // any other thread it runs later.
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        // Cancels only posts still queued on MAIN; a runnable that postToMain already ran inline
        // is not affected.
        MAIN.removeCallbacks(r);
    }
}
