/*
 * Opens a URL in whichever app handles ACTION_VIEW, starting it from the application context.
 */
package com.obraren.callshow.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

public final class ExternalUrlUtil {

    private ExternalUrlUtil() {
    }

    /**
     * 用外部浏览器打开；空地址或没有可处理的应用时不做任何事
     */
    public static void openInBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
        // rather than an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Utils.getApp().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.log("ExternalUrlUtil", "no browser for " + url);
        }
    }
}
