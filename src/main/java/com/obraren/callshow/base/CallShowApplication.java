/*
 * Holds process-wide state. onCreate stores the instance for static access, starts the utility
 * library, hooks a lifecycle callback and starts ThemeManager, then marks initialisation done. The
 * rest are in-memory flags that other screens set and read. None of them is persisted, so each one
 * returns to its initial value when the process restarts.
 */
package com.obraren.callshow.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.util.ThemeManager;

/**
 * 应用入口：初始化工具库和主题库，并保存进程内的全局状态
 */
public class CallShowApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance and getAppContext return null before the
     * application is created.
     */
    private static CallShowApplication sInstance;

    private boolean initDone;
    /**
     * 是否允许应用级的回前台弹窗/广告
     */
    private boolean notifyEnabled = true;
    private boolean adEnabled = true;
    /**
     * Cleared whenever MainActivity pauses; only setMainVisible turns it back on.
     */
    private boolean mainVisible;
    /**
     * Unlike mainVisible, it is not cleared on pause; only setMainActivityAlive and onMainFinish
     * change it.
     */
    private boolean mainActivityAlive;
    /**
     * 服务端审核过滤标记
     */
    private boolean storeCheckHidden;
    private boolean newUserGuideChecked;
    private boolean roiChannel;
    private boolean launchedFromPush;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
        // 首页一离开前台就不再算可见（MainActivity.onResume 再置为可见）
        ActivityUtils.addActivityLifecycleCallbacks(new Utils.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof MainActivity) {
                    mainVisible = false;
                }
            }
        });
        ThemeManager.init();
        // Set last, so isInitDone is true only after Utils.init and ThemeManager.init have both
        // returned.
        initDone = true;
    }

    public static CallShowApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        // The same object that getInstance returns, typed as Context.
        return sInstance;
    }

    public boolean isInitDone() {
        return initDone;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * 场景页是否展示过：没有地方设置它
     */
    public boolean isSceneShown() {
        return false;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public boolean isMainVisible() {
        return mainVisible;
    }

    public void setMainVisible(boolean mainVisible) {
        this.mainVisible = mainVisible;
    }

    public boolean isMainActivityAlive() {
        return mainActivityAlive;
    }

    public void setMainActivityAlive(boolean mainActivityAlive) {
        this.mainActivityAlive = mainActivityAlive;
    }

    /**
     * 首页结束：既不可见也不存活
     */
    public void onMainFinish() {
        mainVisible = false;
        mainActivityAlive = false;
    }

    public void setStoreCheckHidden(boolean storeCheckHidden) {
        this.storeCheckHidden = storeCheckHidden;
    }

    public void setNewUserGuideChecked(boolean newUserGuideChecked) {
        this.newUserGuideChecked = newUserGuideChecked;
    }

    public void setRoiChannel(boolean roiChannel) {
        this.roiChannel = roiChannel;
    }

    public void setLaunchedFromPush(boolean launchedFromPush) {
        this.launchedFromPush = launchedFromPush;
    }
}
