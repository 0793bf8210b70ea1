/*
 * Runs the settings screen. On creation it fills the rows from preferences, the theme lists and
 * the environment flag, then starts background work: an app-update check and a measurement of the
 * image cache, while the widget row's visibility is decided in place. Results from background
 * threads go back to the main thread, through the main-looper handler or HandlerUtil.postToMain,
 * before any view is touched. One onClick handles every row tap by view id; some taps write
 * preferences directly, and others go through dialogs or server requests whose callbacks confirm
 * the row's switch or set it back. The update check leaves its result in updateConfig, which
 * decides what a later tap on the version row does.
 */
package com.obraren.callshow.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.annimon.stream.function.ToBooleanFunction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.AppUtils;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.AppUpdateConfigInfo;
import com.obraren.callshow.bean.AppUpdateData;
import com.obraren.callshow.dialog.CheckCloseCallShowDialog;
import com.obraren.callshow.dialog.CheckUpdateDialog;
import com.obraren.callshow.imageloader.ImageLoader;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.callshow.util.AppWidgetUtil;
import com.obraren.callshow.util.EnvUtil;
import com.obraren.callshow.util.FileUtil;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.SettingItemSwitchView;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.event.ThemeEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Every row and the back button share this activity as their click listener, so each id wired in
 * initViews or initActionBar needs a case in onClick.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = "SettingActivity";

    /**
     * These fields are filled in by SettingActivity_ViewBinding, and its unbind() sets them back
     * to null; that is why the callbacks posted from background work check mItemCleanCache before
     * using it.
     */
    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;
    @BindView(R.id.item_call_show)
    SettingItemSwitchView mItemCallShow;
    @BindView(R.id.item_clean_cache)
    SettingItemSwitchView mItemCleanCache;
    @BindView(R.id.item_about)
    SettingItemSwitchView mItemAbout;
    @BindView(R.id.item_mine_theme)
    SettingItemSwitchView mItemMineTheme;
    @BindView(R.id.item_mine_like)
    SettingItemSwitchView mItemMineLike;
    @BindView(R.id.line_under_like)
    View mLineUnderLike;
    @BindView(R.id.item_faq)
    SettingItemSwitchView mItemFaq;
    @BindView(R.id.item_feedback)
    SettingItemSwitchView mItemFeedback;
    @BindView(R.id.item_app_version)
    SettingItemSwitchView mItemAppVersion;
    @BindView(R.id.line_under_appwidget)
    View mLineUnderAppWidget;
    @BindView(R.id.item_appwidget)
    SettingItemSwitchView mItemAppWidget;
    @BindView(R.id.item_privacy_policy)
    SettingItemSwitchView mItemPrivacy;
    @BindView(R.id.item_service_list)
    SettingItemSwitchView mItemService;
    @BindView(R.id.item_call_push)
    SettingItemSwitchView mCallPush;
    @BindView(R.id.item_logout_account)
    SettingItemSwitchView mLogoutAccount;
    @BindView(R.id.item_switch_environment)
    SettingItemSwitchView mItemSwitchEnvironment;
    @BindView(R.id.item_test_setting)
    SettingItemSwitchView mItemTestSetting;

    /**
     * Bound to the main looper and used only through post(), so cache sizes computed on pool
     * threads are applied on the UI thread; handleMessage is empty because this class never sends
     * messages to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Holds the config when the update check reports an update, and null otherwise. It stays null
     * until the request returns, so an early tap on the version row shows the up-to-date toast
     * instead of the dialog.
     */
    private AppUpdateConfigInfo updateConfig;

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        // initViews runs before loadData so the results that arrive later, such as the version
        // text set by showCurrentVersion, overwrite the defaults instead of being overwritten by
        // them.
        initViews();
        loadData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the registration lasts exactly as long as
        // the activity.
        RecommendTabUtil.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns notifications back on whenever the screen returns, which undoes the
        // setNotifyEnabled(false) issued just before the widget request in onClick.
        CallShowApplication.getInstance().setNotifyEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecommendTabUtil.unregister(this);
    }

    /**
     * The update check and the cache measurement finish later, off the main thread; the theme
     * counts and the widget state are read synchronously.
     */
    private void loadData() {
        checkAppUpdate();
        updateThemeCount();
        updateLikeCount();
        calculateCacheSizeAsync();
        updateAppWidgetState();
    }

    private void checkAppUpdate() {
        // addCipParam adds the client IP to the request map, and the response comes back to
        // handleUpdateResult.
        RequestUtil.request("/callshow-account/api/sys/app/update",
                AppUpdateData.class,
                SettingActivity::addCipParam,
                this::handleUpdateResult
        );
    }

    private static void addCipParam(Map dataMap) {
        dataMap.put("cip", RequestUtil.getClientIp());
    }

    /**
     * An empty Optional, a missing body or a false update flag clears updateConfig. If the flag is
     * set but the config is null, updateConfig also ends up null and the version text is left as
     * it was.
     */
    private void handleUpdateResult(Optional response) {
        AppUpdateData updateData = (AppUpdateData) response.orElse(null);
        AppUpdateData.Data data = updateData != null ? updateData.getData() : null;
        if (data != null && data.isUpdateFlag()) {
            updateConfig = data.getConfig();
            if (updateConfig != null) {
                // Only the view change is posted to the main thread; updateConfig is assigned
                // directly in the callback.
                HandlerUtil.postToMain(this::showCurrentVersion);
            }
        } else {
            updateConfig = null;
        }
    }

    private void showCurrentVersion() {
        // Same text as initViews sets, but with the extra true argument; it is set only when an
        // update config exists.
        mItemAppVersion.setContent("当前版本" + AppUtils.getVersionName(this), true);
    }

    private void calculateCacheSizeAsync() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this::calculateCacheSize);
    }

    private void calculateCacheSize() {
        // Runs on a pool thread: it measures the image disk-cache directory, formats the size,
        // then passes the string to the main-looper handler.
        String cacheDir = ImageLoader.getInstance().getCacheDir(getApplicationContext());
        long size = FileUtil.getSize(cacheDir);
        String cacheSizeStr = FileUtil.formatSize(size);
        handler.post(() -> {
            updateCacheSizeText(cacheSizeStr);
        });
    }

    @SensorsDataInstrumented
    private void updateCacheSizeText(String cacheSizeStr) {
        // Skipped if unbind() has already cleared the field or if formatting returned null; the
        // tracking call below still runs in either case.
        if (mItemCleanCache != null && cacheSizeStr != null) {
            mItemCleanCache.setContent(cacheSizeStr);
        }
        SensorsDataAutoTrackHelper.trackTabHost(cacheSizeStr);

    }

    private void updateAppWidgetState() {
        // The row shows only on API 26 (Android 8.0) or later, and only while the preference
        // records no widget as added. On API 25 it is hidden even when no widget exists.
        boolean isAppWidgetAdded = AppPreferences.getBoolean("isKeepAliveAppWidgetAdded", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isAppWidgetAdded) {
            mItemAppWidget.setVisibility(View.VISIBLE);
            mLineUnderAppWidget.setVisibility(View.VISIBLE);
            // The switch is always shown unchecked, because the row starts a request rather than
            // storing a state.
            mItemAppWidget.setChecked(false);
        } else {
            mItemAppWidget.setVisibility(View.GONE);
            mLineUnderAppWidget.setVisibility(View.GONE);
        }
    }

    private void updateThemeCount() {
        List<ThemeData> themeDatas = ThemeManager.getThemeList();
        // A null list leaves the row's content untouched, so it shows whatever the layout gave it.
        if (themeDatas != null) {
            mItemMineTheme.setContent(String.valueOf(themeDatas.size()));
        }
    }

    private void updateLikeCount() {
        List<ThemeData> likedThemeDatas = ThemeManager.getLikedThemes();
        if (likedThemeDatas != null) {
            mItemMineLike.setContent(String.valueOf(likedThemeDatas.size()));
        }
    }

    private void clearCacheAsync() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this::clearCache);
    }

    private void clearCache() {
        // Clears the disk cache through ImageLoader, then measures the same directory again, so
        // the row shows what is actually left instead of assuming zero.
        String cacheDir = ImageLoader.getInstance().getCacheDir(getContext().getApplicationContext());
        LogUtil.log(logTag, "cacheDir = " + cacheDir);
        ImageLoader.getInstance().clearDiskCache(getContext());
        long size = FileUtil.getSize(cacheDir);
        String cacheSizeStr = FileUtil.formatSize(size);
        handler.post(() -> {
            showCacheSizeAfterClear(cacheSizeStr);
        });
    }

    @SensorsDataInstrumented
    private void showCacheSizeAfterClear(String cacheSizeStr) {
        if (mItemCleanCache != null && cacheSizeStr != null) {
            mItemCleanCache.setContent(cacheSizeStr);
        }
        SensorsDataAutoTrackHelper.trackTabHost(cacheSizeStr);
    }

    private void showClearCacheDialog() {
        // The positive button clears the cache in the background, and the negative one only
        // dismisses; both are tracked.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("确定清除所有缓存")
                .setPositiveButton("确定", this::onClearCacheConfirmed)
                .setNegativeButton("取消", SettingActivity::onClearCacheCancelled)
                .create();
        dialog.show();
    }

    @SensorsDataInstrumented
    private void onClearCacheConfirmed(DialogInterface dialog, int which) {
        // The dialog closes before the background clear starts, so the new size appears later
        // through showCacheSizeAfterClear.
        dialog.dismiss();
        clearCacheAsync();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    @SensorsDataInstrumented
    private static void onClearCacheCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    private void initViews() {
        initActionBar();
        // The switch starts from the stored preference; onClick later reads the switch after the
        // tap to know the requested new state.
        boolean isCallShow = AppPreferences.isCallShowEnabled();
        mItemCallShow.setChecked(isCallShow);
        mItemSwitchEnvironment.setChecked(EnvUtil.isTestEnv());
        mItemAppVersion.setContent("当前版本" + AppUtils.getVersionName(this));
        // The test-settings row is shown and given a listener only in the test environment, so its
        // case in onClick can only fire there.
        if (EnvUtil.isTestEnv()) {
            mItemTestSetting.setVisibility(View.VISIBLE);
            mItemTestSetting.setOnClickListener(this);
        }

        // Defaults to false when the extra is absent, which keeps the liked-themes row and its
        // divider visible.
        boolean isStoreCheckHide = getIntent().getBooleanExtra("isStoreCheckHide", false);

        mItemMineLike.setVisibility(isStoreCheckHide ? View.GONE : View.VISIBLE);
        mLineUnderLike.setVisibility(isStoreCheckHide ? View.GONE : View.VISIBLE);

        mItemCallShow.setOnClickListener(this);
        mItemCleanCache.setOnClickListener(this);
        mItemAbout.setOnClickListener(this);
        mItemSwitchEnvironment.setOnClickListener(this);

        mItemMineTheme.setOnClickListener(this);
        mItemMineLike.setOnClickListener(this);
        mItemAppVersion.setOnClickListener(this);
        mItemAppWidget.setOnClickListener(this);

        mItemPrivacy.setOnClickListener(this);
        mItemService.setOnClickListener(this);
        mItemFaq.setOnClickListener(this);
        mItemFeedback.setOnClickListener(this);
        mLogoutAccount.setOnClickListener(this);
        mCallPush.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar.setTitle("设置");
        mActionBar.setBackButtonOnClickListener(this);
        // A long press on the title shows the channel string; returning false leaves the long
        // click unconsumed.
        mActionBar.findViewById(R.id.tv_title).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mActionBar.getContext(), ChannelUtil.getChannel(), Toast.LENGTH_LONG).show();
                return false;
            }
        });
    }

    @Subscribe
    public void onSubscribe(ThemeEvent event) {
        int eventType = event.getType();
        if (eventType == 10 && mItemAppWidget != null && mItemAppWidget.getVisibility() == View.VISIBLE) {
            if (event.getData() instanceof Boolean) {
                Boolean isSuc = (Boolean) event.getData();
                mItemAppWidget.setChecked(isSuc);
                mItemAppWidget.setVisibility(isSuc ? View.GONE : View.VISIBLE);
                mLineUnderAppWidget.setVisibility(isSuc ? View.GONE : View.VISIBLE);
                if (isSuc) {
                    Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.item_call_show:
                // The switch has already toggled, so true means the user is turning call show on
                // and false means off.
                final boolean callShowEnabled = mItemCallShow.isChecked();
                // Turning on needs a permission check whose result goes to handleCallShowResult;
                // turning off needs confirmation first.
                if (callShowEnabled) {
                    //弹出权限申请
                    AppStatusUtil.checkPermission(this, suc -> handleCallShowResult(callShowEnabled, suc));
                } else {
                    //弹出关闭提醒
                    CheckCloseCallShowDialog.show(this, new CheckCloseCallShowDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // In this branch callShowEnabled is false, so confirming stores "off".
                            AppPreferences.setCallShowEnabled(callShowEnabled);
                            Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling puts the switch back on, because the tap had turned it
                            // off.
                            mItemCallShow.setChecked(!callShowEnabled);
                        }
                    });
                }
                break;
            case R.id.item_clean_cache:
                showClearCacheDialog();
                break;
            case R.id.item_about:
                ActivityNavigator.openAbout(this);
                break;
            case R.id.item_mine_theme:
                ContactModifyActivity.start(this);
                StatisticsUtil.trackClick("设置", "我的来电秀", "");
                break;
            case R.id.item_mine_like:
                ActivityNavigator.openMyLike(getContext());
                StatisticsUtil.trackClick("设置", "我喜欢的", "");
                break;
            case R.id.item_faq:
                ActivityNavigator.openFaq(getContext());
                StatisticsUtil.trackClick("设置", "常见问题", "");
                break;
            case R.id.item_feedback:
                ActivityNavigator.openFeedback(getContext());
                StatisticsUtil.trackClick("设置", "反馈", "");
                break;
            case R.id.item_app_version:
                // Without an update config a toast appears; otherwise the config's version, size,
                // description and download URL go to the update dialog as arguments.
                if (updateConfig == null) {
                    Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    CheckUpdateDialog dialog = new CheckUpdateDialog(this);
                    Bundle bundle = new Bundle();
                    bundle.putString("versionName", updateConfig.getVersionName());
                    bundle.putFloat("apkSize", updateConfig.getSize());
                    bundle.putString("des", updateConfig.getDescription());
                    bundle.putString("downloadUrl", updateConfig.getDownUrl());
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "check_update");
                    StatisticsUtil.trackCount("设置", 1);
                }
                // The version-row click is tracked in both branches, while trackCount fires only
                // when the dialog opens.
                StatisticsUtil.trackClick("设置", "版本更新", "");
                break;
            case R.id.item_appwidget:
                // Notifications are turned off while the widget request runs; onResume turns them
                // back on when the screen returns.
                CallShowApplication.getInstance().setNotifyEnabled(false);
                AppWidgetUtil.requestAddAppWidget(this, "设置");
                // The switch is reset at once; the ThemeEvent handled in onSubscribe later hides
                // the row if adding succeeded.
                mItemAppWidget.setChecked(false);
                StatisticsUtil.trackSwitch("设置", true);
                StatisticsUtil.trackClick("设置", "来电秀防丢失", "");
                break;
            case R.id.item_privacy_policy:
                ActivityNavigator.openPrivacyPolicy(getContext());
                StatisticsUtil.trackClick("设置", "隐私政策", "");
                break;
            case R.id.item_service_list:
                ActivityNavigator.openServiceAgreement(getContext());
                StatisticsUtil.trackClick("设置", "用户协议", "");
                break;
            case R.id.item_call_push:
                // The row has already toggled its switch, so the state before the tap is the
                // opposite of what it reads now. It is captured once and used both for the request
                // body and for choosing the result toast, so the two always agree.
                boolean callPushEnabled = !mCallPush.isChecked();
                RequestUtil.request("/callshow-account/api/user/updatePushStatus", BaseModel.class,
                        (putMap) -> putPushStatus(callPushEnabled, putMap),
                        (response) -> handlePushStatusResult(callPushEnabled, response));
                break;
            case R.id.item_logout_account:
                showLogoutDialog();
                break;
            case R.id.item_switch_environment:
                // The row has already toggled its switch, so its checked state is the new
                // environment. The cached tab icon data is cleared before the process ends; the
                // next launch starts in the new environment.
                EnvUtil.setTestEnv(mItemSwitchEnvironment.isChecked());
                // 切换环境时清除 tabIconData
                AppPreferences.putObject("tabIconData", null);
                // Ends the process right after the preferences are written, so nothing after this
                // line in the method is meant to take effect.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.item_test_setting:
                startActivity(new Intent(this, TestSettingActivity.class));
                break;
            default:
                break;
        }
        // Runs for every click, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only reached from the enabling branch, so callShowEnabled is true here: a granted permission
     * stores "on", and a refused one turns the switch back off.
     */
    private void handleCallShowResult(boolean callShowEnabled, boolean suc) {
        if (suc) {
            AppPreferences.setCallShowEnabled(callShowEnabled);
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        } else {
            mItemCallShow.setChecked(!callShowEnabled);
        }
    }

    /**
     * Example: push was on before the tap, so callPushEnabled is true and 0 is sent, asking to
     * turn push off.
     */
    private static void putPushStatus(boolean callPushEnabled, Map pushMap) {
        //pushStatus 0:关闭推送  1：开启推送
        pushMap.put("pushStatus", callPushEnabled ? 0 : 1);
    }

    private void handlePushStatusResult(boolean callPushEnabled, Optional response) {
        // Posted to the main thread because it hides the loading state and shows toasts.
        HandlerUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // A null or empty (failed request) response counts as a failure.
                boolean isSuccess = response != null && !response.mapToBoolean((ToBooleanFunction<BaseModel>) BaseModel::isFailure).orElse(true);
                if (isSuccess) {
                    Toast.makeText(SettingActivity.this, callPushEnabled ? "关闭成功" : "开启成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingActivity.this, callPushEnabled ? "关闭失败" : "开启失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showLogoutDialog() {
        // The negative button sends the logout request, and the positive button only records the
        // click before the dialog closes.
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("注销账户将清空账户金币，并解除微信绑定。此操作不可逆转，是否继续？")
                .setNegativeButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // A null parameter builder sends the request with no extra fields; the
                        // result comes back to handleLogoutResult below.
                        RequestUtil.request("/callshow-account/api/user/logout", BaseModel.class, null, this::handleLogoutResult);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }

                    private void handleLogoutResult(Optional response) {
                        HandlerUtil.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Like the push result, a null or empty response counts as
                                // failure.
                                boolean isSuccess = response != null && !response.mapToBoolean((ToBooleanFunction<BaseModel>) BaseModel::isFailure).orElse(true);
                                if (isSuccess) {
                                    Toast.makeText(SettingActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                                    //注销账户成功之后的安全退出
                                    finish();
                                    // After a successful logout this screen finishes and
                                    // MainActivity starts with the "exit" extra set to true.
                                    Intent intent = new Intent();
                                    intent.putExtra("exit", true);
                                    MainActivity.start(SettingActivity.this, false, intent);
                                } else {
                                    Toast.makeText(SettingActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // Only tracks the click; the dialog's own button handling closes it.
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    @Override
    public int getLayoutId() {
        // Layout whose ids SettingActivity_ViewBinding looks up.
        return R.layout.activity_setting;
    }
}
