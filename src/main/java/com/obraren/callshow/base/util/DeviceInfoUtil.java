/*
 * Reports the device model, Android release, device id and version code. The last two prefer
 * values stored in AppPreferences over the system values.
 */
package com.obraren.callshow.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 测试页设置的设备号，否则 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = AppPreferences.getDeviceId();
        // A null or empty stored id falls through to ANDROID_ID.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 测试页设置的版本号，否则安装包的版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = AppPreferences.getVersionCode();
        // Only a stored value above 0 overrides; 0 or a negative value uses the installed
        // package's versionCode.
        return versionCode > 0 ? versionCode : AppUtils.getPackageInfo(context).versionCode;
    }
}
