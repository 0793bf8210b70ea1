/*
 * Resolves the channel id from two values stored in AppPreferences and falls back to
 * BuildConfig.SDK_VERSION_CODE; an empty string counts the same as null at each step.
 */
package com.obraren.callshow.base.util;

import android.text.TextUtils;

import com.obraren.callshow.BuildConfig;

public final class ChannelUtil {

    private ChannelUtil() {
    }

    /**
     * 测试页设置的渠道 > 服务端记录的首装渠道 > 包内渠道
     */
    public static String getChannel() {
        String channel = AppPreferences.getChannelId();
        if (TextUtils.isEmpty(channel)) {
            channel = AppPreferences.getOriginalChannel();
        }
        return TextUtils.isEmpty(channel) ? BuildConfig.SDK_VERSION_CODE : channel;
    }
}
