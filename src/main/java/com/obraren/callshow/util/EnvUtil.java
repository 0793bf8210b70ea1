/*
 * Stores the test-environment switch in AppPreferences; until setTestEnv writes a value, the
 * build's ENABLE_TEST_MODE flag is returned.
 */
package com.obraren.callshow.util;

import com.obraren.callshow.BuildConfig;
import com.obraren.callshow.base.util.AppPreferences;

/**
 * 测试环境开关：只决定 H5 测试地址和测试入口，接口地址见 RequestUtil.getBaseUrl()
 */
public final class EnvUtil {

    private static final String KEY = "isEnvironmentTest";

    private EnvUtil() {
    }

    public static boolean isTestEnv() {
        return AppPreferences.getBoolean(KEY, BuildConfig.ENABLE_TEST_MODE);
    }

    public static void setTestEnv(boolean testEnv) {
        AppPreferences.putBoolean(KEY, testEnv);
    }
}
