/*
 * Performs one-time SDK setup by passing the app's channel to SceneAdSdk. init is synchronized and
 * guarded by a static flag, so only the first call does the work.
 */
package com.obraren.callshow.manager;

import android.app.Activity;

import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.sceneadsdk.core.SceneAdSdk;

/**
 * 广告 / 场景 SDK 的一次性初始化，重复调用无效果
 */
public final class SdkInitializer {

    private static boolean sInitialized;

    private SdkInitializer() {
    }

    public static synchronized void init(Activity activity) {
        if (sInitialized) {
            return;
        }
        // The flag is set before the SDK call. If that call throws, later calls still return at
        // once.
        sInitialized = true;
        SceneAdSdk.updateChannel(ChannelUtil.getChannel());
    }
}
