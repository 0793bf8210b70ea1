/*
 * Splash screen that shows a start ad and asks for permissions, then opens the main screen once
 * both are done. On the first run of one channel, a privacy dialog that cannot be cancelled must
 * be accepted before anything else starts. The ad and the permission request run at the same time,
 * and each one sets its own flag: adFinished or permissionChecked. The call that sets the second
 * flag makes scheduleFinish post gotoMain after a 2-second delay. One Handler is shared by the
 * 5-second ad timeout and that delayed gotoMain, and most scheduling calls clear all of its
 * pending callbacks before posting. When the "type" extra is absent, the screen also reports
 * device, notification and permission state, and gotoMain starts MainActivity.
 */
package com.obraren.callshow.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.AppUtils;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.CommonFilter;
import com.obraren.callshow.bean.DeviceData;
import com.obraren.callshow.service.PermissionDownloadService;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.NotifyUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.dialog.PrivacyAgreementDialog;
import com.obraren.sceneadsdk.ad.listener.AdListener;
import com.obraren.sceneadsdk.core.AdContainer;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.SceneAdSdk;

import java.util.Map;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "StartActivity";

    /**
     * Lower bound for the start ad: canShowStartAd only allows channel codes strictly greater than
     * this.
     */
    private static final int adVersionCode = 1090007;

    /**
     * Channel codes that canShowStartAd rejects even though they are above adVersionCode.
     */
    private static final int skipVersionCode1 = 1090408;

    private static final int skipVersionCode2 = 1095311;

    private static final int skipVersionCode3 = 1095310;

    @BindView(R.id.ad_container)
    ViewGroup mAdContainer;

    @BindView(R.id.bg_view)
    View mBgView;

    @BindView(R.id.iv_first_launch_view)
    ImageView mIvFirstLaunch;

    @BindView(R.id.iv_start_slogan)
    ImageView mIvSlogan;

    @BindView(R.id.iv_start_logo)
    ImageView mIvStartLogo;

    private AdWorker adLoader;

    /**
     * Created on the thread that builds the activity, so posted callbacks run there. Both
     * onAdTimeout and the delayed gotoMain go through it, so removeCallbacksAndMessages(null)
     * cancels both at once.
     */
    private Handler handler = new Handler();

    /**
     * Navigation gate: this flag and adFinished must both be true before scheduleFinish will post
     * gotoMain.
     */
    private boolean permissionChecked = false;

    private boolean adFinished = false;

    /**
     * Set when the user taps the ad. When the activity resumes after the ad's target, onResume
     * goes straight to gotoMain.
     */
    private boolean adClicked = false;

    /**
     * Starts as true when canShowStartAd rejects the channel code. showAd then asks the server
     * filter instead, which may overwrite this value. The final value is passed to MainActivity.
     */
    private boolean storeCheckHidden = !canShowStartAd();

    /**
     * When true, the screen only runs the ad and permission flow. It skips all reporting, and
     * gotoMain just finishes without opening MainActivity.
     */
    private boolean isTypeExtra;

    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isTypeExtra = getIntent().getBooleanExtra("type", false);
        StatusBarHelper.setLightStatusBar(this, false);
        // The dialog appears only for this channel string and only while isFirstLoad is unset;
        // gotoMain clears it. Disagreeing shows a toast but leaves the dialog up, so the flow
        // cannot continue until the user agrees.
        if (ChannelUtil.getChannel().equals("1090007") && AppPreferences.getBoolean("isFirstLoad", true)) {
            PrivacyAgreementDialog privacyAgreementDialog = new PrivacyAgreementDialog(this);
            privacyAgreementDialog.setAgreeClickListener(v -> {
                initAfterPrivacy();

                StatisticsUtil.trackDialogClick("启动页", 21, "同意");

                privacyAgreementDialog.dismiss();
            }).setDisagreeClickListener(v -> {
                ToastUtil.show("请您同意授权，否则将无法使用" + AppUtils.getAppName(this, getPackageName()) + "APP功能");
                StatisticsUtil.trackDialogClick("启动页", 21, "不同意");
            }).setDialogCancelable(false).showDialog();
            StatisticsUtil.trackDialogShow("启动页", 21);
        } else {
            initAfterPrivacy();
        }
    }

    private void initAfterPrivacy() {
        if (isTypeExtra){
            startSplashFlow();
        }else{
            /*上报通知状态*/
            StatisticsUtil.trackNotifyState(NotifyUtil.isNotificationEnabled(getApplicationContext()));
            // Runs alongside the splash flow and does not gate navigation. A returned original
            // channel is stored, and the ad SDK's channel is refreshed.
            RequestUtil.request("/callshow-account/api/user/setDeviceInfo", DeviceData.class, null, (onSuccess) -> {
                DeviceData deviceData = onSuccess.orElse(null);
                if (deviceData != null) {
                    DeviceData.Data data = deviceData.getData();
                    if (data != null) {
                        if (data.getOriginalChannel() != null) {
                            try {
                                AppPreferences.setOriginalChannel(String.valueOf(data.getOriginalChannel()));
                                //刷新渠道号
                                SceneAdSdk.updateChannel(ChannelUtil.getChannel());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            startSplashFlow();
            reportPermissionStatus();
            createChannelIfNeeded();
        }
    }

    /**
     * 上报未获取的权限状态，以及是否已有主题
     */
    private void reportPermissionStatus() {
        // Reports whether any theme exists, together with the denied-permission code from
        // countDeniedPermissions.
        int deniedPermissionCode = countDeniedPermissions();
        if (ThemeManager.getThemeList().isEmpty())
            NotifyUtil.setPermissionState(false, deniedPermissionCode);
        else
            NotifyUtil.setPermissionState(true, deniedPermissionCode);
    }

    /**
     * 统计未获取的权限数量；只有一个未获取时返回该权限码的负值
     */
    private int countDeniedPermissions() {
        // Returns the count of denied permissions, except that exactly one denial returns minus
        // its code. Example: {3:false, 5:true} gives 1 denial and returns -3; {3:false, 5:false}
        // returns 2; no denials return 0.
        int result = 0;
        int deniedCode = 0;

        Map<Integer, Boolean> permissionStatusMap = PermissionUtil.getPrivilegeStates(this);

        for (Integer code :
                permissionStatusMap.keySet()) {
            if (permissionStatusMap != null) {
                if (!permissionStatusMap.get(code)) {
                    result++;
                    // Overwritten for each denial, but only used when there is exactly one.
                    deniedCode = 0 - code;
                }
            }
        }

        if (result == 1) {
            return deniedCode;
        }

        return result;
    }

    private void startSplashFlow() {
        // The ad load and the permission prompt start together; each later sets its own completion
        // flag.
        showAd("20", this);
        requestPermissions();
    }

    /**
     * 获取后台判断是否显示广告的标识
     */
    private void requestCommonFilter() {
        isTypeExtra = getIntent().getBooleanExtra("type",false);
        // With the extra set, no request is made, and the 5-second timeout already posted by
        // showAd is what marks the ad finished.
        if (!isTypeExtra){
            RequestUtil.request("/callshow-account/api/common_filter", CommonFilter.class,
                    map -> map.put("type", 3), onSuccess -> {
                        CommonFilter.DataBean filterData = onSuccess.map(CommonFilter::getData).orElse(null);
                        if (filterData != null) {
                            // The server's answer replaces the local default and is also stored
                            // application-wide.
                            storeCheckHidden = filterData.isFilter();
                            LogUtil.log(TAG, "*** showAd getCommonFilter mIsStoreCheckHide = " + storeCheckHidden);
                            CallShowApplication.getInstance().setStoreCheckHidden(storeCheckHidden);
                            if (!storeCheckHidden) {
                                // canShowStartAd is still false here, but storeCheckHidden is now
                                // false, so this second showAd call loads the ad instead of coming
                                // back to the filter.
                                showAd("20", this);
                            } else {
                                adFinished = true;
                                scheduleFinish();
                                LogUtil.log(TAG, "*** showAd getCommonFilter delayFinish");
                            }
                            LogUtil.log(TAG, "*** showAd getCommonFilter finish");
                        } else {
                            // With no filter data, the ad counts as finished and storeCheckHidden
                            // keeps its current value.
                            adFinished = true;
                            scheduleFinish();
                        }
                    });
        }
    }

    /**
     * Whichever flag is set second triggers this. Example: permissions answered at 1s and the ad
     * fails at 3s, so gotoMain runs at about 5s. Clearing callbacks first keeps only one delayed
     * gotoMain pending.
     */
    private void scheduleFinish() {
        if (permissionChecked && adFinished) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::gotoMain, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a tapped ad goes to the main screen right away, without waiting for
        // either flag.
        if (adClicked) {
            gotoMain();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_first_launch_view:
                requestPermissions();
                break;
            default:
        }
    }

    /**
     * Left empty so the back key does not dismiss the splash.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAd();
        // Removes a pending timeout or delayed gotoMain so neither runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void requestPermissions() {
        // Before Android M there are no runtime permissions to ask for. Granted, denied and a
        // thrown exception all only mark the check done, so navigation never depends on the
        // result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionChecked = true;
            scheduleFinish();
        } else {
            try {
                PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        permissionChecked = true;
                        scheduleFinish();
                    }

                    @Override
                    public void onDenied() {
                        permissionChecked = true;
                        scheduleFinish();
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
                permissionChecked = true;
                scheduleFinish();
            }
        }
    }

    public void showAd(String position, Activity activity) {
        // Restarts the 5-second ad timeout. This also cancels a gotoMain already posted by
        // scheduleFinish.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::onAdTimeout, 5 * 1000);

        LogUtil.log(TAG, "*** showAd !canShowStartAd() = " + !canShowStartAd());
        LogUtil.log(TAG, "*** showAd mIsStoreCheckHide = " + storeCheckHidden);

        // Only when the channel has no start ad and the flag is still hidden does the server
        // filter decide; it may call back into showAd.
        if (!canShowStartAd() && storeCheckHidden) {
            requestCommonFilter();
            return;
        }
        AdContainer adContainerStart = new AdContainer();
        adContainerStart.setContainer(mAdContainer);
        // With a null activity no ad loads, and the timeout finishes the ad.
        if (activity != null) {
            adLoader = new AdWorker(activity, position, adContainerStart, new AdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtil.log(TAG, "onAdLoaded");
                    if (adLoader != null) {
                        // Uses findViewById when the bound field is null, so the slogan is hidden
                        // either way before the ad is shown.
                        if (mIvSlogan == null) {
                            findViewById(R.id.iv_start_slogan).setVisibility(View.GONE);
                        } else {
                            mIvSlogan.setVisibility(View.GONE);
                        }
                        if (mBgView != null) {
                            mBgView.setVisibility(View.GONE);
                        }
                        adLoader.show();
                    }
                    StatisticsUtil.trackAdRequest(2, "", "", "20", 1);
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    LogUtil.log(TAG, "onAdFailed");
                    adFinished = true;
                    scheduleFinish();

                    StatisticsUtil.trackAdRequest(2, "", "", "20", 0);
                }

                @Override
                public void onAdClicked() {
                    LogUtil.log(TAG, "onAdClicked");
                    StatisticsUtil.trackAdClick("", 2, 0, "20", 2, "");
                    adClicked = true;
                }

                @Override
                public void onAdShowed() {
                    LogUtil.log(TAG, "onAdShowed");
                    // Once the ad is visible the timeout is cancelled, so a long ad is not cut
                    // off. From then on the ad ends only through close, video finish or a click.
                    handler.removeCallbacksAndMessages(null);

                    StatisticsUtil.trackAdShow("", 2, 0, "20", 2, "");
                }

                @Override
                public void onAdClosed() {
                    LogUtil.log(TAG, "onAdClosed");
                    adFinished = true;
                    handler.removeCallbacksAndMessages(null);
                    // Goes to main at once, without the 2-second delay, if permissions are already
                    // done. Otherwise the permission callback's scheduleFinish completes the flow
                    // later.
                    if (permissionChecked) {
                        gotoMain();
                    }
                }

                @Override
                public void onVideoFinish() {
                    LogUtil.log(TAG, "onVideoFinish");
                    adFinished = true;
                    handler.removeCallbacksAndMessages(null);
                    if (permissionChecked) {
                        gotoMain();
                    }
                }
            });
            adLoader.load();
            LogUtil.log(TAG, "*** showAd load ad");
        }
    }

    /**
     * 广告加载超时
     */
    private void onAdTimeout() {
        adFinished = true;
        scheduleFinish();
    }

    private void releaseAd() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    private void gotoMain() {
        // Clearing both flags means a later scheduleFinish call will not post another gotoMain.
        adFinished = false;
        permissionChecked = false;
        if (!isTypeExtra){
            StatisticsUtil.trackSplashFinish();
            PermissionDownloadService.start(this, null, null);
            /*启动MainActivity并且传入是否显示审核开关*/
            MainActivity.start(this, storeCheckHidden, getIntent());
            // Clearing isFirstLoad stops the privacy dialog from appearing on later launches.
            AppPreferences.putBoolean("isFirstLoad", false);
        }
        finish();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is created only when none exists under "1000", so repeated launches
            // leave the existing one alone. Exceptions are printed and ignored.
            if (notificationManager.getNotificationChannel("1000") == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setShowBadge(true);
                channel.setDescription("疯狂来电秀通知");
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                channel.setLightColor(Color.GREEN);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createChannelIfNeeded() {
        //兼容Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Requires Android O or later and the push SDK's isSupportPush check; the channel id
            // passed in matches the one checked inside createNotificationChannel.
            if (com.coloros.mcssdk.PushManager.isSupportPush(this)) {
                String channelId = "1000";
                CharSequence channelName = "疯狂来电秀通知";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                createNotificationChannel(channelId, channelName.toString(), importance);
            }
        }
    }

    /**
     * Parses the channel string as an integer. canShowStartAd compares this number.
     */
    private int getCurrentVersionCode() {
        int currentVersionCode = 0;
        try {
            // A missing or non-numeric channel code leaves 0, which fails the check in
            // canShowStartAd.
            currentVersionCode = Integer.parseInt(ChannelUtil.getChannel());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentVersionCode;
    }

    private boolean canShowStartAd() {
        int currentVersionCode = getCurrentVersionCode();
        // Example: "1090008" is above the bound and not excluded, so the result is true; "1090007"
        // and "1095310" both give false.
        return currentVersionCode > adVersionCode && currentVersionCode != skipVersionCode1 && currentVersionCode != skipVersionCode2 && currentVersionCode != skipVersionCode3;
    }


}
