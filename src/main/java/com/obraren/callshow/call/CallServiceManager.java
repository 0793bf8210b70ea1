/*
 * Process-wide singleton that switches the CallService component on or off, so the system can bind
 * it only while CallPageUtil reports the feature as enabled.
 */
package com.obraren.callshow.call;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.obraren.callshow.util.CallPageUtil;

/**
 * 按本应用是否为默认电话应用，启用或停用 CallService
 */
public class CallServiceManager {

    @SuppressLint("StaticFieldLeak")
    private static CallServiceManager sInstance;

    private final Context mContext;

    /**
     * Keeps the application context, which lives as long as the process, so the static instance
     * does not hold on to an activity.
     */
    private CallServiceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CallServiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallServiceManager(context);
        }
        return sInstance;
    }

    /**
     * Reads the flag on every call, so running update again after the setting changes brings the
     * component into line; DONT_KILL_APP keeps the process running while the state switches.
     */
    public void update() {
        mContext.getPackageManager().setComponentEnabledSetting(new ComponentName(mContext, CallService.class),
                CallPageUtil.isEnabled(mContext) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
