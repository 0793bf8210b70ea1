package com.obraren.callshow.util;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log.d always receives text.
        Log.d(tag, String.valueOf(msg));
    }
}
