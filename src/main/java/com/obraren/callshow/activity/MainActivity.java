/*
 * Runs the app's main screen: a bottom TabLayout bound to a ViewPager whose pages come from a tab
 * list. That list is either the one cached in preferences from an earlier server reply or a
 * built-in set of four tabs, and a darker set is used when the launch intent carries the
 * store-check flag. initData builds the tabs, then fires startup requests whose callbacks check
 * the destroyed flag before storing configs or switching tabs, and finally routes the intent to a
 * tab, a web page or a push target. tabInfos is the shared state, and its index i must stay equal
 * to tab i and page i. Back presses, transparent home mode and touch listeners are layered on top.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.igexin.sdk.PushManager;
import com.imusic.ringshow.accessibilitysuper.util.AccessibilityHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.FragmentAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.AppUtils;
import com.obraren.callshow.base.util.DeviceInfoUtil;
import com.obraren.callshow.base.util.DeviceUtil;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.RandomUtil;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.AppUpdateConfigInfo;
import com.obraren.callshow.bean.AppUpdateData;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.FloatAdData;
import com.obraren.callshow.bean.IconData;
import com.obraren.callshow.bean.NewUserGuideBean;
import com.obraren.callshow.bean.PushMessageInfo;
import com.obraren.callshow.bean.RoiChannelResponse;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.call.CallManager;
import com.obraren.callshow.dialog.CheckUpdateDialog;
import com.obraren.callshow.dialog.ExitSceneSdkDialog;
import com.obraren.callshow.fragment.AuditMineFragment;
import com.obraren.callshow.fragment.BaoQuGameFragment;
import com.obraren.callshow.fragment.ChengYuFragment;
import com.obraren.callshow.fragment.CustomizeCallShowFragment;
import com.obraren.callshow.fragment.DarkHomeFragment;
import com.obraren.callshow.fragment.DarkKuaiShouFragment;
import com.obraren.callshow.fragment.FuLiFragment;
import com.obraren.callshow.fragment.HomeFragment;
import com.obraren.callshow.fragment.MineFragment;
import com.obraren.callshow.fragment.NewsFragment;
import com.obraren.callshow.fragment.DarkRecommendShowFragment;
import com.obraren.callshow.fragment.TabWebFragment;
import com.obraren.callshow.imageloader.ImageLoader;
import com.obraren.callshow.imageloader.ImageOptions;
import com.obraren.callshow.manager.BannerManager;
import com.obraren.callshow.manager.SdkInitializer;
import com.obraren.callshow.settings.DeviceSettings;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.AppWidgetUtil;
import com.obraren.callshow.util.CallPageUtil;
import com.obraren.callshow.util.EnvUtil;
import com.obraren.callshow.util.ExternalUrlUtil;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.NotifyUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.TabGuide;
import com.obraren.callshow.view.MainTabViewPager;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.event.ScenePageEvent;
import com.obraren.sceneadsdk.event.ThemeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
    /**
     * Window in milliseconds compared against System.currentTimeMillis() differences in
     * onTabReselected; two reselects of the first page within it count as a double tap.
     */
    private final static int TAB_RESELECT_INTERVAL = 600; //重复点击底部间隔

    //底部TAB布局
    @BindView(R.id.activity_main_tablayout)
    TabLayout mTabLayout;

    //分割线
    @BindView(R.id.tab_line)
    View mTabLine;

    //内容适配器
    private FragmentAdapter fragmentAdapter;

    /**
     * Position i describes tab i and, after setupFragments, page i. It is either replaced by the
     * cached server list or filled by setupDefaultTabs, and updateTabView, handleIntent and
     * selectMoneyTab all index into it.
     */
    private List<IconData.IconInfo> tabInfos = new ArrayList<>();//底部TAB布局信息
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares the next press
     * against it with a 2000 ms window.
     */
    private long lastBackPressTime; //上次返回键事件
    @BindView(R.id.activity_main_viewpager)
    MainTabViewPager mViewPager;

    @BindView(R.id.fl_main)
    FrameLayout flMain;

    /**
     * Set by setupTabView to the position of a redirect-type-4 tab, and the last such tab wins if
     * there are several. At -1, TabLayout.getTabAt returns null, so showTabGuide returns early and
     * onTabSelected never matches it.
     */
    private int moneyTabIndex = -1; //赚现金 tab位置

    /**
     * Set in onDestroy, and checked by most network callbacks so a late reply does not touch a
     * finished screen.
     */
    private boolean destroyed = false;
    private long lastTabReselectTime; //上次底部Tab点击事件
    /**
     * Reported from outside through setHomeSelected; the page listener only turns transparent mode
     * on when this is true and page 0 is shown.
     */
    private boolean homeSelected;
    /**
     * Last visibility value carried by a ThemeEvent of the VideoItemView type; the tab bar is
     * hidden only when this is false while transparentMode is on.
     */
    private boolean itemVisible = true;
    /**
     * Current tab-bar style; setTransparentMode changes it only on a real change, so repeated
     * calls with the same value do nothing.
     */
    private boolean transparentMode;
    private boolean showExitDialog = true;
    /**
     * True between onResume and onPause; the favourite toast in onSubscribe only shows while it is
     * true.
     */
    private boolean resumed = false;
    /**
     * Read from the "isStoreCheckHide" extra in setupViewPagerAndTabs. When true, the dark tab
     * set, colours and fragments are used, the cached server tab list is ignored, and the exit
     * dialog is skipped.
     */
    private boolean storeCheckHide = false;
    /**
     * Set at the end of initData's setup; handleIntent routes push extras only once this is true.
     */
    private boolean initialized = false;
    private TabGuide tabGuide; //底部提示
    /**
     * Re-read in every onResume, so a change to the device setting applies the next time the
     * screen returns.
     */
    private boolean tabGuideEnabled = !DeviceSettings.isTabGuideDisabled();

    /**
     * Filled from the ad config reply; when non-empty, onExitConfirm launches this protocol
     * instead of rotating through exitSceneUrls.
     */
    private String recommendProtocol; //退出弹窗拉起的场景协议
    /**
     * Next position in exitSceneUrls, advanced modulo its length each time the rotation path is
     * used.
     */
    private int exitSceneIndex = 0;  //退出页面场景
    /**
     * Scene protocol strings handed to SceneAdSdk.launchByProtocol one after another by
     * onExitConfirm when no server protocol was received.
     */
    private String[] exitSceneUrls = {
            "{\"type\":\"wheel\" }",
            "{\"type\":\"idiom_answer\"}",
            "{\"type\": \"webview\",\"param\": {\"title\": \"\",\"isFullScreen\": true,\"htmlUrl\": \"http://service.example/scenead_frontend_service/common?funid=20&appid=1\",\"showTitle\": false}}"
    };

    private AccessibilityHelper helper;

    /**
     * Receives every touch in dispatchTouchEvent; duplicates are allowed because add does not
     * check for them.
     */
    private List<TouchListener> touchListeners = new ArrayList<>();


    /**
     * Observer of each MotionEvent reaching the activity. It cannot consume the event, because
     * dispatch continues to super after all listeners run.
     */
    public interface TouchListener {
        void onTouchEvent(MotionEvent event);
    }


    @Override
    public int getLayoutId()
    {
        return R.layout.activity_main;
    }

    /**
     * Copies every extra from flags first and then writes isStoreCheckHide, so this flag overrides
     * any same-named extra in flags.
     */
    public static void start(Activity activity, boolean storeCheckHide, Intent flags) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtras(flags);
        intent.putExtra("isStoreCheckHide", storeCheckHide);
        activity.startActivity(intent);
    }

    /**
     * The order matters. setupViewPagerAndTabs fills tabInfos before handleIntent searches it, and
     * initialized is set just before handleIntent so push extras in the launch intent can be
     * routed. The requests only start work whose replies arrive through callbacks.
     */
    @Override
    public void initData(final Bundle savedInstanceState)
    {

        connectHmsPush();
        setupViewPagerAndTabs();
        requestHomeData();
        checkAppUpdate();

        requestNewUserGuide();

        reportAuthorityStatus();
        initialized = true;
        handleIntent();

        checkWindowPermission();
        handleAddAppWidget();
    }

    private void checkWindowPermission(){
        // CallManager registration happens only on API level 23 or lower, and only on ROMs that
        // DeviceUtil reports as supported or compatible.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && (DeviceUtil.isSupportedRom() || DeviceUtil.isCompatibleRom())) {
            CallManager.getInstance().register(this);
        }
    }

    private void handleAddAppWidget(){
        // One-shot flag: the widget request happens once and the flag is cleared afterwards. The
        // tracked boolean records whether the device is on API 26 or newer.
        if (AppPreferences.getBoolean("isMainRequestAddAppWidget",false)) {
            CallShowApplication.getInstance().setMainVisible(false);
            AppWidgetUtil.requestAddAppWidget(this, "首页");
            AppPreferences.putBoolean("isMainRequestAddAppWidget", false);
            StatisticsUtil.trackAddAppWidget("首页", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        }
    }

    private void requestNewUserGuide() {
        // When no new-user guide is needed, the topic-list event is posted at once; otherwise it
        // is posted only if the reply arrives after the screen was destroyed.
        if (AppPreferences.needNewUserGuide()) {
            RequestUtil.request("/callshow-account/api/feature/config", NewUserGuideBean.class,  null,result -> this.onNewUserGuideResult(result));
        } else {
            trackTopicList();
        }
    }

    private void onNewUserGuideResult(Optional result) {
        if (destroyed) {
            trackTopicList();
            return;
        }
        NewUserGuideBean responseBean = (NewUserGuideBean) result.orElse(null);
        // Only a reply whose red-envelope pop flag is true clears the guide flag and jumps to the
        // money tab. A missing or negative reply keeps the flag true so the request repeats on a
        // later launch, and both paths mark the guide as checked.
        if (responseBean != null && responseBean.getData() != null
                && responseBean.getData().getNewUserRedEnvelopePop() != null
                && responseBean.getData().getNewUserRedEnvelopePop().isPop()) {
            AppPreferences.setNeedNewUserGuide(false);
            CallShowApplication.getInstance().setNewUserGuideChecked(true);
            selectMoneyTab();
        } else {
            AppPreferences.setNeedNewUserGuide(true);
            CallShowApplication.getInstance().setNewUserGuideChecked(true);
        }
    }

    private void connectHmsPush() {
        // On devices DeviceUtil reports as Huawei, it connects HMSAgent, then requests a push
        // token in the connect callback and logs the token call's result code. The connect result
        // passed to requestHmsToken is not inspected.
        if (DeviceUtil.isHuawei()) {
            HMSAgent.connect(this, MainActivity::requestHmsToken);
        }
    }

    private static void requestHmsToken(int rst) {
        HMSAgent.Push.getToken(MainActivity::logHmsConnect);
    }

    private static void logHmsConnect(int rst) {
        LogUtil.log("MainActivity", "华为推送 connect = " + rst);
    }

    private void trackTopicList(){
        // The event id is the String hashCode of a fixed key, so subscribers must compare against
        // the same hash.
        RecommendTabUtil.post("key_TopicListGuidelines".hashCode());
    }

    /**
     * 设置ViewPager适配器和TabLayout
     */
    private void setupViewPagerAndTabs() {

        // Read before anything else, because the status bar style, loadTabIcons, setupTabView
        // colours and setupFragments all branch on this flag.
        storeCheckHide = getIntent().getBooleanExtra("isStoreCheckHide", false);
        StatusBarHelper.setLightStatusBar(this, storeCheckHide);



        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(fragmentAdapter);
        // Transparent mode follows the visible page: on page 0 with home reported selected it
        // turns on, and any other page, or page 0 without that report, turns it off.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do Nothing
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0 && homeSelected) {
                    setTransparentMode(true);
                } else {
                    setTransparentMode(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do Nothing
            }
        });
        // Tabs are created from the adapter's pages, so setupTabView can only style positions that
        // already exist as tabs.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(0);
        loadTabIcons();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                // The red dot is hidden first, then the guide is dismissed if this tab's view owns
                // it, and a money-tab selection also reports the click to the guide before the tab
                // is restyled.
                hideRedDot(tab.getCustomView()); // 隐藏红点
                dismissTabGuide(tab);

                if (tab.getPosition() == moneyTabIndex && tabGuide != null) {
                    tabGuide.onClick();
                }

                updateTabView(tab, true);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this,tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabView(tab, false);
            }

            // A double tap refreshes the home page only on page 0 and only when the current
            // fragment is a HomeFragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 点击底部 TAB刷新页面逻辑
                if (mViewPager.getCurrentItem() == 0) {
                    long now = System.currentTimeMillis();
                    // Taps at 1000 and 1400 ms give 400 ≤ 600, so the home page refreshes and the
                    // stamp resets to 0; a tap at 2500 ms then gives 2500 > 600 and is only
                    // stored. The reset stops a third quick tap from refreshing again.
                    if (now - lastTabReselectTime <= TAB_RESELECT_INTERVAL) {
                        lastTabReselectTime = 0;
                        if (fragmentAdapter.currentFragment instanceof HomeFragment) {
                            fragmentAdapter.currentFragment.onTabReselected();
                        }

                    } else {
                        lastTabReselectTime = now;
                    }

                }
            }
        });
    }

    /**
     * Parameter filler for the tab-list request; it adds tabType = 1 to the request map.
     */
    private static void putTabType(Map hashMap) { hashMap.put("tabType", 1); }

    private void requestHomeData() {
        // Four requests always go out. The ROI channel request is added only while the
        // isFirstSetShow preference is true, which it is by default when unset, and nothing here
        // clears it.
        RequestUtil.request("/callshow-account/api/app/tab/list", IconData.class, MainActivity::putTabType, result -> this.onTabListResponse(result));
        RequestUtil.request("/callshow-account/api/banner/list", BannerData.class, null, result -> this.onBannerResponse(result));
        RequestUtil.request("/callshow-account/api/banner/fprbFloatWindow", FloatAdData.class, null, result -> this.onFloatAdResponse(result));
        RequestUtil.requestAdConfig(result -> this.onExcitationResponse(result));

        if (AppPreferences.getBoolean("isFirstSetShow", true)) {
            RequestUtil.request("/callshow-account/api/feature/roi_channel", RoiChannelResponse.class, null, result -> this.onRoiChannelResponse(result));
        }
    }

    /**
     * The reply is only saved to preferences. loadTabIcons has already read the cache during
     * setup, so a newly fetched list is used on a later creation of this screen.
     */
    private void onTabListResponse(Optional result) {
        if (destroyed) {
            return;
        }
        IconData resp = (IconData) result.orElse(null);
        if (resp == null || resp.isFailure()) {
            return;
        }
        IconData.Data data = resp.getData();
        if (data == null || data.getTabList() == null || data.getTabList().isEmpty()) {
            return;
        }


        AppPreferences.putObject("tabIconData", data);
    }

    private void onBannerResponse(Optional result) {
        if (destroyed) {
            return;
        }
        BannerData resp = (BannerData) result.orElse(null);
        if (resp == null || resp.isFailure()) {
            return;
        }
        BannerData.Data data = resp.getData();
        if (data == null) {
            return;
        }

        // A null config map leaves BannerManager and the banner-9 setting as they were. Otherwise
        // the presence of key "9" alone decides the banner-9 flag, in both preferences and the
        // SDK.
        Map<String, List<BannerData.BannerInfo>> bannerConfigs = data.getBannerConfigs();
        if (bannerConfigs != null) {
            BannerManager.getInstance().setBannerConfigs(bannerConfigs);
            if (bannerConfigs.containsKey("9")) {
                AppPreferences.setBanner9Enabled(true);
                SceneAdSdk.setBanner9Enabled(true);
            } else {
                AppPreferences.setBanner9Enabled(false);
                SceneAdSdk.setBanner9Enabled(false);
            }
        }
    }

    private void onFloatAdResponse(Optional result) {
        if (destroyed) {
            return;
        }
        FloatAdData resp = (FloatAdData) result.orElse(null);
        if (resp == null || resp.isFailure()) {
            return;
        }
        // After storing the map, a ScenePageEvent of type 2 goes out on the default EventBus so
        // listeners can pick up the new float configs.
        Map<String, FloatAdData.FloatAdInfo> data = resp.getData();
        if (data != null) {
            BannerManager.getInstance().setFloatAdConfigs(data);
            ScenePageEvent scenePageEvent = new ScenePageEvent();
            scenePageEvent.setType(2);
            EventBus.getDefault().post(scenePageEvent);
        }
    }

    private void onExcitationResponse(Optional result) {
        if (result != null) {
            // An empty result falls back to an empty JSONObject, so optJSONObject returns null and
            // recommendProtocol keeps its value. optString yields an empty string when the key is
            // missing, which sends onExitConfirm back to the URL rotation. This callback does not
            // check destroyed.
            JSONObject resp = (JSONObject) result.orElse(new JSONObject());
            JSONObject data = resp.optJSONObject("data");
            if (data != null) {
                JSONObject adModuleExcitationDto = data.optJSONObject("adModuleExcitationDto");
                if (adModuleExcitationDto != null) {
                    recommendProtocol = adModuleExcitationDto.optString("recommendProtocol");
                }
            }
        }
    }

    /**
     * Only a successful reply with data updates the application-wide ROI flag; failures leave the
     * previous value.
     */
    private void onRoiChannelResponse(Optional result) {
        if (destroyed) {
            return;
        }
        RoiChannelResponse resp = (RoiChannelResponse) result.orElse(null);
        if (resp == null || resp.isFailure() || resp.getData() == null) {
            return;
        }
        boolean roiChannel = resp.getData().isRoiChannel();
        CallShowApplication.getInstance().setRoiChannel(roiChannel);
    }


    private void checkAppUpdate() {
        // The request map gets the client IP under "cip" through putClientIp before sending.
        RequestUtil.request("/callshow-account/api/sys/app/update", AppUpdateData.class, MainActivity::putClientIp, result -> this.onAppUpdateResponse(result));
    }

    private static void putClientIp(Map hashMap) { hashMap.put("cip", RequestUtil.getClientIp()); }

    private void onAppUpdateResponse(Optional result) {
        if (destroyed) {
            return;
        }
        AppUpdateData data = (AppUpdateData) result.orElse(null);
        if (data == null) {
            return;
        }
        AppUpdateData.Data realData = data.getData();
        if (realData != null && realData.isUpdateFlag()) {
            AppUpdateConfigInfo config = realData.getConfig();
            // forceUpdate == 1 starts the APK download straight away with no dialog; any other
            // value shows an optional update dialog posted to the main thread.
            if (config.getForceUpdate() == 1) {

                // 必须更新
                String appName = getResources().getString(R.string.app_name);
                String fileName = appName + "新版本下载";
                AppUtils.downloadApk(config.getDownUrl(), appName, fileName, this);
            } else {
                // 非必须更新
                HandlerUtil.postToMain(() -> showUpdateDialog(config));
            }
        }
    }

    /**
     * The dialog gets its fields through a Bundle of arguments. The show is recorded under the
     * selected tab's title, or "主页" when the title view is missing, and nothing is recorded when
     * the selected tab has no custom view.
     */
    private void showUpdateDialog(AppUpdateConfigInfo config) {
        CheckUpdateDialog updateDialog = new CheckUpdateDialog(this);
        Bundle bundle = new Bundle();
        bundle.putString("versionName", config.getVersionName());
        bundle.putFloat("apkSize", config.getSize());
        bundle.putString("des", config.getDescription());
        bundle.putString("downloadUrl", config.getDownUrl());
        updateDialog.setArguments(bundle);
        updateDialog.show(getSupportFragmentManager(), "check_update");
        TabLayout.Tab tabAt = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
        if (tabAt != null && tabAt.getCustomView() != null) {
            String tabTitle = "主页";
            TextView textView = tabAt.getCustomView().findViewById(R.id.view_main_tab_title);
            if (textView != null) {
                tabTitle = textView.getText().toString();
            }
            StatisticsUtil.trackDialogShow(tabTitle, 1);
        }
    }

    private void initSdkComponents() {
        SdkInitializer.init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because handleIntent reads getIntent(); without it the original
        // launch intent would be handled again.
        setIntent(intent);
        handleIntent();
    }


    /**
     * 处理点击推送消息跳转设定页面的逻辑
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A "tab" extra selects the first tab whose redirect type equals it, taking the type
            // from the redirect DTO when the tab's own type is 0 or less, as setupFragments does.
            // tabInfos was filled by loadTabIcons before this runs, while the pages are built in
            // setupFragments through HandlerUtil.postToMain.
            if (intent.hasExtra("tab")) {
                int tab = intent.getIntExtra("tab", 7);
                // The dark tab set has no type 7, so a request for 7 in store-check mode becomes
                // 5000. For example, tab=7 with storeCheckHide maps to the dark home tab at index
                // 0.
                if (tab == 7 && storeCheckHide) {
                    tab = 5000;
                }

                for (int i = 0; i < tabInfos.size(); i++) {
                    IconData.IconInfo iconInfo = tabInfos.get(i);
                    int redirectType = iconInfo.getRedirectType();
                    if (redirectType <= 0 && iconInfo.getRedirectDto() != null) {
                        redirectType = iconInfo.getRedirectDto().getRedirectType();
                    }

                    if (redirectType == tab) {
                        mViewPager.setCurrentItem(i);

                        // After switching, a homeTab extra of 200 also posts event 22. The return
                        // means only the first matching tab is used.
                        int homeTabType = intent.getIntExtra("homeTab", -1);
                        if (homeTabType == 200) {
                            RecommendTabUtil.post(22);
                        }
                        return;
                    }
                }
            } else {
                // Push extras are routed only when the main screen is not already marked visible
                // and initialized is set, and only when either a "msg" extra or a "pushMsg" extra
                // is present.
                if (!CallShowApplication.getInstance().isMainVisible() && initialized && intent.getExtras() != null && (intent.getExtras().get("msg") != null || intent.hasExtra("pushMsg"))) { // 推送启动app跳转到指定页面
                    // When the vendor push SDK reports support, the message is a JSON string in
                    // "msg" parsed with Gson, and any parse failure is printed and dropped.
                    // Otherwise a PushMessageInfo object is read from the serializable "pushMsg"
                    // extra.
                    if (com.coloros.mcssdk.PushManager.isSupportPush(this)) {
                        if (intent.getExtras().get("msg") != null) {
                            try {
                                String msg = intent.getExtras().getString("msg");
                                PushMessageInfo pushMessageInfo = new Gson().fromJson(msg, PushMessageInfo.class);
                                if (pushMessageInfo != null) {
                                    handlePushMessage(pushMessageInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (intent.hasExtra("pushMsg") && intent.getSerializableExtra("pushMsg") != null && intent.getSerializableExtra("pushMsg") instanceof PushMessageInfo) {
                        PushMessageInfo pushMessageInfo = (PushMessageInfo) intent.getSerializableExtra("pushMsg");
                        handlePushMessage(pushMessageInfo);
                    }
                } else if (intent.getBooleanExtra("h5", false) && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
                    //h5
                    ActivityNavigator.openWebPage(this, intent.getStringExtra("url"));
                } else if (intent.hasExtra("exit")) {
                    //退出
                    finish();
                }

            }
        }
    }

    private void handlePushMessage(PushMessageInfo mPushMessageInfo) {
        int pushSource;
        int redirectType;
        String redirectUrl;
        int actionType;
        String actionId;
        String newActionId;
        String label;
        // Pass-through messages (pass_through == 1 with launch params) take every routing field
        // from the launch params. Other messages use the top-level fields and also send the push
        // SDK a click feedback for their task and message ids.
        if (mPushMessageInfo.getPass_through() == 1 && mPushMessageInfo.getResponseParams() != null && mPushMessageInfo.getResponseParams().getLaunchParams() != null) {
            pushSource = mPushMessageInfo.getResponseParams().getLaunchParams().getPushSource();
            redirectType = mPushMessageInfo.getResponseParams().getLaunchParams().getRedirectType();
            redirectUrl = mPushMessageInfo.getResponseParams().getLaunchParams().getRedirectUrl();
            actionType = mPushMessageInfo.getResponseParams().getLaunchParams().getActionType();
            actionId = mPushMessageInfo.getResponseParams().getLaunchParams().getActionId();
            newActionId = mPushMessageInfo.getResponseParams().getLaunchParams().getNewActionId();
            label = mPushMessageInfo.getResponseParams().getLaunchParams().getLabel();
        } else {
            pushSource = mPushMessageInfo.getPushSource();
            redirectType = mPushMessageInfo.getRedirectType();
            redirectUrl = mPushMessageInfo.getRedirectUrl();
            actionType = mPushMessageInfo.getActionType();
            actionId = mPushMessageInfo.getActionId();
            newActionId = mPushMessageInfo.getNewActionId();
            label = mPushMessageInfo.getLabel();
            //点击样式
            PushManager.getInstance().sendFeedbackMessage(this, mPushMessageInfo.getTaskId(), mPushMessageInfo.getMessageId(), 90011);
        }
        StatisticsUtil.trackPushClick(mPushMessageInfo.getMessageId(), mPushMessageInfo.getTitle(), mPushMessageInfo.getContent(), label, pushSource);
        // Redirect 1 opens an in-app web page when the URL is non-empty, 2 branches on actionType,
        // 4 and 5 open the URL in the browser, and other values only record the click.
        switch (redirectType) {
            case 1:
                //1-应用内h5
                if (!TextUtils.isEmpty(redirectUrl)) {
                    ActivityNavigator.openWebPage(this, redirectUrl);
                }
                break;
            case 2:
                //2-详情
                if (actionType == 1) {
                    TextUtils.isEmpty(!TextUtils.isEmpty(newActionId) ? newActionId : actionId);
                } else if (actionType == 2) {
                    //详情
                    if (!TextUtils.isEmpty(newActionId)) {
                        actionId = newActionId;
                    }
                    if (!TextUtils.isEmpty(actionId)) {
                        ThemeDetailsActivity.startWithTemplate(this, new VideoActivityData("push_click", "推送点击"),
                                actionId);
                    }
                } else if (actionType == 3) {
                    //赚现金首页
                    if (mTabLayout != null) {
                        // selectMoneyTab does nothing until at least three tabs exist and tabInfos
                        // matches the tab count, so the jump is deferred one second on the tab
                        // layout's queue.
                        mTabLayout.postDelayed(this::selectMoneyTab, 1000);
                    }
                } else if (actionType == 4) {
                    mTabLayout.postDelayed(() -> trackPushTabClick(), 1000);
                } else if (actionType == 6) {
                    ActivityNavigator.openFixTool(this);
                }
                break;
            case 4:
                //4-浏览器
                ExternalUrlUtil.openInBrowser(redirectUrl);
                break;
            case 5:
                //5-应用外H5
                ExternalUrlUtil.openInBrowser(redirectUrl);
                break;
            default:
                break;
        }
        // Set for every handled message, whatever its redirect type, including unrecognised ones.
        CallShowApplication.getInstance().setLaunchedFromPush(true);
    }

    private static void trackPushTabClick(){
        RecommendTabUtil.post(23);
    }

    private void loadTabIcons()
    {
        IconData.Data data = (IconData.Data) AppPreferences.getObject("tabIconData");

        // The cached server list is used only when present and not in store-check mode. A cached
        // entry with an empty list still falls back to the defaults, after the white styling has
        // already been applied.
        if (data == null || storeCheckHide) { // 默认
            setupDefaultTabs();
        } else {
            flMain.setBackgroundResource(R.color.white);
            mTabLine.setBackgroundColor(Color.parseColor("#D8D8D8"));
            mTabLayout.setBackgroundResource(R.color.white);

            List<IconData.IconInfo> list = data.getTabList();

            if (list == null || list.size() <= 0) {
                setupDefaultTabs();
                return;
            }

            // tabInfos now refers to the cached list itself, which setupFragments later edits in
            // place by writing back redirect types and removing tabs it cannot map.
            tabInfos = list;

            HandlerUtil.postToMain(this::setupFragments);
        }
    }

    /**
     * Appends one of two fixed four-tab sets to tabInfos. The normal set uses redirect types 7, 4,
     * 10 and 9; the dark set uses 5000 to 5003 and also repaints the background, divider and tab
     * bar.
     */
    private void setupDefaultTabs() {
        IconData.IconInfo iconInfoHome = new IconData.IconInfo();
        if (!storeCheckHide) {
            iconInfoHome.setRedirectType(7);
            iconInfoHome.setTabName("首页");
            iconInfoHome.setDefaultAfterTabIcon(R.mipmap.ic_tab_main_select);
            iconInfoHome.setDefaultBeforeTabIcon(R.mipmap.ic_tab_main_unselect);
            iconInfoHome.setTabIconTransparent(R.mipmap.ic_tab_main_transparent);
            iconInfoHome.setTabTextColorTransparent(0xFF333333);
            tabInfos.add(iconInfoHome);

            IconData.IconInfo iconInfoGame = new IconData.IconInfo();
            iconInfoGame.setRedirectType(4);
            iconInfoGame.setTabName("现金签到");
            iconInfoGame.setDefaultAfterTabIcon(R.mipmap.ic_tab_money_select);
            iconInfoGame.setDefaultBeforeTabIcon(R.mipmap.ic_tab_money_unselect);
            iconInfoGame.setTabIconTransparent(R.mipmap.ic_tab_money_transparent);
            iconInfoGame.setTabTextColorTransparent(0xFF74747A);
            tabInfos.add(iconInfoGame);

            IconData.IconInfo chengyu = new IconData.IconInfo();
            chengyu.setRedirectType(10);

            Advertisement dto = new Advertisement();
            dto.setRedirectType(10);

            // The type-10 tab's DTO carries one webview scene protocol, with its test or
            // production form chosen by EnvUtil; setupFragments passes it to TabWebFragment as the
            // "redirectDto" string.
            String prefix = (EnvUtil.isTestEnv() ?
                    "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"http://test.service.example/scenead_frontend_service/common?funid=32&appid=1&isTab=1\",\"showTitle\":false}}"
                    : "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"http://service.example/scenead_frontend_service/common?funid=32&appid=1&isTab=1\",\"showTitle\":false}}");
            String[] redirectUrls = new String[1];
            redirectUrls[0] = prefix;

            dto.setRedirectUrl(redirectUrls);
            chengyu.setRedirectDto(dto);
            chengyu.setTabName("成语答题");
            chengyu.setDefaultAfterTabIcon(R.mipmap.ic_tab_chenyufragment_selected);
            chengyu.setDefaultBeforeTabIcon(R.mipmap.ic_tab_chenyufragment_unselected);
            chengyu.setTabIconTransparent(R.mipmap.ic_tab_chenyufragment_unselected);
            chengyu.setTabTextColorTransparent(0xFF333333);
            tabInfos.add(chengyu);

            IconData.IconInfo iconInfoMine = new IconData.IconInfo();
            iconInfoMine.setRedirectType(9);
            iconInfoMine.setTabName("我的");
            iconInfoMine.setDefaultBeforeTabIcon(R.mipmap.ic_tab_mine_unselect);
            iconInfoMine.setDefaultAfterTabIcon(R.mipmap.ic_tab_mine_select);
            iconInfoMine.setTabIconTransparent(R.mipmap.ic_tab_mine_transparent);
            iconInfoMine.setTabTextColorTransparent(0xFF74747A);
            tabInfos.add(iconInfoMine);
        } else {
            flMain.setBackgroundResource(R.color.color_1f2340);
            mTabLine.setBackgroundResource(R.color.color_5b4c73);
            mTabLayout.setBackgroundResource(R.color.color_262b52);

            iconInfoHome = new IconData.IconInfo();
            iconInfoHome.setRedirectType(5000);
            iconInfoHome.setTabName("首页");
            iconInfoHome.setDefaultBeforeTabIcon(R.mipmap.ic_tab_dark_home_nor);
            iconInfoHome.setDefaultAfterTabIcon(R.mipmap.ic_tab_dark_home_sel);
            iconInfoHome.setTabIconTransparent(R.mipmap.ic_tab_dark_home_nor); //透明默认图标
            iconInfoHome.setTabTextColorTransparent(0xFF74747A);
            tabInfos.add(iconInfoHome);

            IconData.IconInfo iconInfoGame = new IconData.IconInfo();
            iconInfoGame.setRedirectType(5001);
            iconInfoGame.setTabName("趣味视频");
            iconInfoGame.setDefaultBeforeTabIcon(R.mipmap.ic_tab_dark_kuaishou_nor);
            iconInfoGame.setDefaultAfterTabIcon(R.mipmap.ic_tab_dark_kuaishou_sel);
            iconInfoGame.setTabIconTransparent(R.mipmap.ic_tab_dark_kuaishou_nor); //透明默认图标
            iconInfoGame.setTabTextColorTransparent(0xFF74747A);

            tabInfos.add(iconInfoGame);

            IconData.IconInfo iconInfoAppointment = new IconData.IconInfo();
            iconInfoAppointment.setRedirectType(5002);
            iconInfoAppointment.setTabName("自制来电");
            iconInfoAppointment.setDefaultBeforeTabIcon(R.mipmap.ic_tab_dark_customize_callshow_nor);
            iconInfoAppointment.setDefaultAfterTabIcon(R.mipmap.ic_tab_dark_customize_callshow_sel);
            iconInfoAppointment.setTabIconTransparent(R.mipmap.ic_tab_dark_customize_callshow_nor); //透明默认图标
            iconInfoAppointment.setTabTextColorTransparent(0xFF74747A);
            tabInfos.add(iconInfoAppointment);

            IconData.IconInfo iconInfoMine = new IconData.IconInfo();
            iconInfoMine.setRedirectType(5003);
            iconInfoMine.setTabName("我的");
            iconInfoMine.setDefaultBeforeTabIcon(R.mipmap.ic_tab_dark_mine_nor);
            iconInfoMine.setDefaultAfterTabIcon(R.mipmap.ic_tab_dark_mine_sel);
            iconInfoMine.setTabIconTransparent(R.mipmap.ic_tab_dark_mine_nor); //透明默认图标
            iconInfoMine.setTabTextColorTransparent(0xFF74747A);
            tabInfos.add(iconInfoMine);
        }

        HandlerUtil.postToMain(this::setupFragments);
    }

    private void setupFragments(){
        ArrayList<Fragment> fragments = new ArrayList<>();
        // A tab of an unknown type gets no page and is left out, so tabs and pages share indexes.
        List<IconData.IconInfo> unknownTabs = new ArrayList<>();
        for (IconData.IconInfo item :
                tabInfos) {
            Fragment fragment = null;

            // The DTO fallback is written back into the tab, so later checks such as
            // setupTabView's type-4 test and handleIntent's lookup see the resolved type.
            int redirectType = item.getRedirectType();
            if (redirectType <= 0 && item.getRedirectDto() != null) {
                redirectType = item.getRedirectDto().getRedirectType();
                item.setRedirectType(redirectType);
            }

            switch (redirectType) {
                case 1:
                    fragment = new TabWebFragment();
                    Bundle data1 = new Bundle();
                    data1.putString("redirectDto", item.getRedirectDtoString());
                    fragment.setArguments(data1);
                    break;
                case 4:
                    fragment = new FuLiFragment();
                    break;
                case 5:
                    fragment = new BaoQuGameFragment(); //游戏
                    break;
                case 6:
                    fragment = new NewsFragment(); //资讯
                    break;
                case 7:
                    // Type 7 maps to a different home fragment in store-check mode, and type 9
                    // likewise switches between the two mine fragments.
                    if (storeCheckHide) {
                        fragment = new DarkRecommendShowFragment(); //推荐
                    } else {
                        fragment = new HomeFragment();
                    }
                    break;
                case 102:
                    fragment = new ChengYuFragment(); //成语
                    break;
                case 10:
                    fragment = new TabWebFragment();
                    Bundle data = new Bundle();
                    data.putString("redirectDto", item.getRedirectDtoString());
                    fragment.setArguments(data);
                    break;

                case 9:
                    if (storeCheckHide) {
                        fragment = new AuditMineFragment();
                    } else {
                        fragment = new MineFragment(); //我的
                    }
                    break;

                case 5000: // 暗状态 首页
                    fragment = new DarkHomeFragment();
                    break;
                case 5001: // 暗状态 快手
                    if (storeCheckHide) {
                        fragment = new DarkKuaiShouFragment();
                    } else {
                        fragment = new DarkKuaiShouFragment();
                    }
                    break;
                case 5002: // 暗状态 自制
                    fragment = new CustomizeCallShowFragment();
                    break;
                case 5003: // 暗状态 我的
                    fragment = new AuditMineFragment();
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                fragments.add(fragment);
            } else {
                unknownTabs.add(item);
            }
        }
        tabInfos.removeAll(unknownTabs);

        fragmentAdapter.setFragments(fragments);
        if (mViewPager != null) {
            // All pages are kept alive, because the limit covers every other page: 4 fragments
            // give a limit of 3, and 0 fragments give 0.
            mViewPager.setOffscreenPageLimit((fragments.size() > 0) ? fragments.size() - 1 : 0);
        }
        // 设置底部HOME TAB
        for (int i = 0; i < tabInfos.size(); i++) {
            setupTabView(tabInfos.get(i), i);
        }
    }

    /**
     * 设置底部tab选中样式
     */
    private void setupTabView(IconData.IconInfo tabInfo, int i) {
        // Both guards return silently, so a tab missing at index i keeps its default look and, for
        // a type-4 tab, leaves moneyTabIndex unchanged.
        if (mTabLayout == null) {
            return;
        }
        TabLayout.Tab mHomeTab = mTabLayout.getTabAt(i);
        if (mHomeTab == null) {
            return;
        }
        mHomeTab.setCustomView(R.layout.view_main_tab);
        View mCustomView = mHomeTab.getCustomView();


        if (mCustomView != null) {
            TextView tv = mCustomView.findViewById(R.id.view_main_tab_title);
            tv.setText(tabInfo.getTabName());
            if (storeCheckHide) {
                // Dark mode uses a cyan/indigo pair for selected and unselected text, and normal
                // mode uses a dark/grey pair; updateTabView repeats the same pairs.
                tv.setTextColor(mHomeTab.isSelected() ? 0xFF4DDCFF : 0xFF5F68B8);

            } else {
                tv.setTextColor(mHomeTab.isSelected() ? 0xFF333333 : 0xFF9B97A8);
            }


            ImageView iv = mCustomView.findViewById(R.id.view_main_tab_icon);
            String selectedUrl = mHomeTab.isSelected() ?
                    tabInfo.getAfterTabIcon() : tabInfo.getBeforeTabIcon();

            int selectedDefaultResId = mHomeTab.isSelected() ?
                    tabInfo.getDefaultAfterTabIcon() : tabInfo.getDefaultBeforeTabIcon();

            // A remote icon URL wins over the bundled resource. When both are missing or the
            // resource id is 0 or less, the layout's own icon stays.
            if (!TextUtils.isEmpty(selectedUrl)) {
                ImageLoader.load(this, iv, selectedUrl, 0);
            } else if (selectedDefaultResId > 0) {
                iv.setImageResource(selectedDefaultResId);
            }

            setRedDot(tabInfo, mCustomView);

            if (tabInfo.getRedirectType() == 4) {  // 现金签到
                moneyTabIndex = i;
            }

        }
    }

    // 设置红点
    private void setRedDot(IconData.IconInfo tabInfo, View mCustomView) {

        // Only a type-6 tab gets a visible red dot, and its number comes from
        // RandomUtil.nextInt(18) plus 3, so it changes each time the tabs are rebuilt.
        if (tabInfo.getRedirectType() == 6) {  // 资讯
            TextView redDotTv = mCustomView.findViewById(R.id.view_main_tab_reddot);
            redDotTv.setVisibility(View.VISIBLE);
            int redDot = RandomUtil.nextInt(18) + 3;
            redDotTv.setText(String.valueOf(redDot));
        }
    }

    // 新手引导
    private void showTabGuide() {
        // The guide attaches at most once while tabGuide is non-null. It needs the money tab to
        // exist with a custom view, and it stays off when the device setting disables it.
        if (mTabLayout == null || tabGuide != null || !tabGuideEnabled) {
            return;
        }

        TabLayout.Tab tab = mTabLayout.getTabAt(moneyTabIndex);
        if (tab == null) {
            return;
        }

        View targetView = tab.getCustomView();
        if (targetView == null) {
            return;
        }

        // Attachment runs later on the target view's message queue, not inside this call.
        targetView.post(() -> bindTabGuide(targetView));

    }



    /**
     * 绑定新手引导
     */
    @SensorsDataInstrumented
    private void bindTabGuide(View targetView) {
        try {
            // The guide is stored as the view's tag so dismissTabGuide can tell which tab owns it.
            // If attach throws, tabGuide stays null and the next focus gain tries again; in
            // transparent mode the guide is hidden at once.
            tabGuide = TabGuide.attach(targetView);
            targetView.setTag(tabGuide);
            if (transparentMode) {
                tabGuide.setVisible(false);
            }
        } catch (Exception ignored) {
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(targetView);

    }

    private void dismissTabGuide(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (tabGuide != null && customView != null) {
            // Only the tab whose view holds this guide as its tag dismisses it. tabGuide is not
            // cleared afterwards, so showTabGuide will not attach a new one.
            if (customView.getTag() == tabGuide) {
                tabGuide.dismiss();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each focus gain schedules an attempt; the 0 ms delay still runs after this callback
            // returns.
            HandlerUtil.postDelayed(this::showTabGuide, 0L);
        }
    }

    /**
     * 隐藏小红点
     */
    private void hideRedDot(@Nullable View customView) {
        if (customView == null) {
            return;
        }
        TextView redDotTv = customView.findViewById(R.id.view_main_tab_reddot);
        // Once hidden, a dot comes back only when setupTabView rebuilds the tab view.
        if (redDotTv.getVisibility() == View.VISIBLE) {
            redDotTv.setVisibility(View.GONE);
        }
    }


    /**
     * 动态显示TAB icon UI
     */
    private void updateTabView(TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }
        View mCustomView = tab.getCustomView();
        if (mCustomView != null) {
            int index = tab.getPosition(); //tab位置
            TextView tv = mCustomView.findViewById(R.id.view_main_tab_title);
            if (storeCheckHide) {
                tv.setTextColor(selected ? 0xFF4DDCFF : 0xFF5F68B8);

            } else {
                tv.setTextColor(selected ? 0xFF333333 : 0xFF9B97A8);
            }
            ImageView iv = mCustomView.findViewById(R.id.view_main_tab_icon);

            // The tab position is used directly as an index into tabInfos, which relies on tabs
            // and tabInfos sharing indexes.
            IconData.IconInfo tabInfo = tabInfos.get(index);
            String selectedUrl = selected ?
                    tabInfo.getAfterTabIcon() : tabInfo.getBeforeTabIcon();

            int selectedDefaultResId = selected ?
                    tabInfo.getDefaultAfterTabIcon() : tabInfo.getDefaultBeforeTabIcon();

            if (!TextUtils.isEmpty(selectedUrl)) {
                ImageLoader.load(this, iv, selectedUrl, 0);
            } else if (selectedDefaultResId > 0) {
                iv.setImageResource(selectedDefaultResId);
            }

            // A click is recorded on both select and unselect calls, and also when setHomeSelected
            // repaints tab 0.
            StatisticsUtil.trackClick("首页", tv.getText() + "tab", "");
        }
    }

    /**
     * 设置透明Tab icon样式
     */
    private void setTransparentTabIcon() {
        // Only tab 0 is restyled: it gets the transparent home icon resource and white title text.
        // updateTabView later restores the normal look.
        TabLayout.Tab mHomeTab = mTabLayout.getTabAt(0);
        if (mHomeTab == null) {
            return;
        }
        if (mHomeTab.getCustomView() == null) {
            return;
        }

        View customView = mHomeTab.getCustomView();
        ImageView iv = customView.findViewById(R.id.view_main_tab_icon);
        ImageOptions options = new ImageOptions.Builder().resource(R.mipmap.ic_tab_main_transparent).build();
        ImageLoader.getInstance().getLoader().load(iv, options, this);
        ((TextView) customView.findViewById(R.id.view_main_tab_title)).setTextColor(Color.WHITE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(helper != null){
            helper.onPause();
        }
        resumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The current fragment gets the back key first, and a true return from it stops all
            // further handling.
            if (fragmentAdapter != null && fragmentAdapter.currentFragment != null && fragmentAdapter.currentFragment.onKeyDown(keyCode, event)) {
                return true;
            }

            // The exit dialog consumes the press unless the screen is in store-check mode or
            // already finishing or destroyed; confirm and cancel go to onExitConfirm and
            // onExitCancel.
            if (showExitDialog && !storeCheckHide && !isDestroyed() && !isFinishing()) { // 退出弹窗
                ExitSceneSdkDialog dialog = new ExitSceneSdkDialog(this);
                dialog.setButtonListeners(
                        view -> onExitConfirm(dialog, view),
                        view -> onExitCancel(view)
                );

                dialog.show();

                StatisticsUtil.trackDialogShow("首页", 12);

                return true;
            }


            long currentTime = System.currentTimeMillis();
            // A press at 10000 ms shows the toast and stores the time. A press at 11500 ms gives
            // 1500 ≤ 2000, so the time is stored and the event falls through to super, which
            // performs the normal back action.
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出" + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                return true;
            } else {
                lastBackPressTime = currentTime;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    private void onExitConfirm(ExitSceneSdkDialog dialog, View view) {
        // On the HomeFragment page, confirming jumps to the money tab. Otherwise a server protocol
        // is launched when known, and failing that the local list rotates.
        if (fragmentAdapter.getShowingFragment() instanceof HomeFragment) { // 推荐tab跳转现金
            selectMoneyTab();
        } else {
            String url;
            if (TextUtils.isEmpty(recommendProtocol)) {
                // Rotation example: with three entries, index 0 is launched and becomes 1, then 2,
                // and (2 + 1) % 3 returns it to 0.
                url = exitSceneUrls[exitSceneIndex];
                exitSceneIndex = (exitSceneIndex + 1) % exitSceneUrls.length;  // 场景轮询
            }else {
                url = recommendProtocol;
            }

            if(TextUtils.isEmpty(url)){
                selectMoneyTab();
            }else {
                SceneAdSdk.launchByProtocol(this, url);
            }
        }

        dialog.dismiss();

        StatisticsUtil.trackDialogClick("首页", 12, "立即领取");
    }

    /**
     * Cancelling records the choice and then finishes, which goes through the overridden finish
     * and its permission check.
     */
    @SensorsDataInstrumented
    private void onExitCancel(View view) {
        StatisticsUtil.trackDialogClick("首页", 12, "放弃领取");
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Subscribe
    public void onSubscribe(ThemeEvent themeEvent) {
        // A VideoItemView event with null data keeps the last itemVisible and only re-evaluates
        // bar visibility, which setTransparentMode relies on. A non-null payload must be a
        // Boolean.
        if (themeEvent.getType() == VideoItemView.simpleNameHash) {
            if (themeEvent.getData() != null) {
                itemVisible = (Boolean) themeEvent.getData();
            }
            if (mTabLayout != null) {
                mTabLayout.setVisibility(transparentMode && !itemVisible ? View.INVISIBLE : View.VISIBLE);
            }
        }
        // Other event types: 1 re-reports permission status, 13 jumps to the money tab, 17 records
        // permission state with a Boolean add flag, and 10 with a true Boolean shows the favourite
        // toast only while resumed.
        if (themeEvent.getType() == 1) {
            reportAuthorityStatus();
        } else if (themeEvent.getType() == 13) {
            selectMoneyTab();
        } else if (themeEvent.getType() == 17) {
            boolean isAdd = (boolean) themeEvent.getData();
            StatisticsUtil.trackPermissionState(PermissionUtil.isAllPrivilegeGranted(), isAdd);
        } else if (themeEvent.getType() == 10) { // 收藏
            if (themeEvent.getData() instanceof Boolean && (boolean) themeEvent.getData() && resumed) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void reportAuthorityStatus(){
        Map<String, List<String>> permissonGroup = PermissionUtil.getPermissionGroups();
        List<String> list = new ArrayList<>();
        // All permission groups are flattened into one list. success stays true only if every
        // permission is granted, and an empty list counts as success.
        for (String name : permissonGroup.keySet()) {
            list.addAll(permissonGroup.get(name));
        }

        boolean success = true;
        for (String name : list) {
            boolean granted = PermissionUtil.isPermissionGranted(name, this);
            if(!granted){
                success = false;
            }
            reportAuthority(name, 1, granted);
        }
        // Reports are sent under three types: 1 for each runtime permission and their overall
        // result, 3 for default-app status, and 2 for each privilege and their overall result from
        // PermissionUtil.
        reportAuthority("设置为默认应用", 3, CallPageUtil.isEnabled(this));

        reportAllAuthority(1,success);

        Map<Integer, Boolean> privilegeMap = PermissionUtil.getPrivilegeStates(this);
        for (Integer key : privilegeMap.keySet()) {
            reportAuthority(StatisticsUtil.getPrivilegeName(key), 2, privilegeMap.get(key));
        }

        reportAllAuthority(2,PermissionUtil.isAllPrivilegeGranted());

    }

    /**
     * A JSONException is printed and the event is still sent with whatever fields were put before
     * the failure. reportAllAuthority follows the same pattern.
     */
    private void reportAuthority(String name,int type,boolean granted){
        JSONObject json = new JSONObject();
        try {
            json.put("app_model", DeviceInfoUtil.getPhoneModel());
            json.put("app_android_version", DeviceInfoUtil.getAndroidVersion());
            json.put("app_authority_name", name);
            json.put("app_authority_type", type);
            json.put("is_open_authority", granted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsUtil.track("CSAppAuthority", json);
    }

    private void reportAllAuthority(int type,boolean state){
        JSONObject json = new JSONObject();
        try {
            json.put("app_model", DeviceInfoUtil.getPhoneModel());
            json.put("app_android_version", DeviceInfoUtil.getAndroidVersion());
            json.put("app_authority_type", type);
            json.put("is_open_success", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsUtil.track("CSAppAllAuthority", json);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration here is paired with RecommendTabUtil.unregister in onDestroy.
        super.onCreate(savedInstanceState);

        RecommendTabUtil.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        tabGuideEnabled = !DeviceSettings.isTabGuideDisabled();
        // Marking the main screen visible makes handleIntent skip push routing for intents
        // delivered while it stays marked.
        CallShowApplication.getInstance().setMainVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; from then on the guarded request callbacks return without
        // doing anything.
        destroyed = true;

        RecommendTabUtil.unregister(this);

        // The alive flag is only written when it is still set, so an already-cleared flag is left
        // untouched.
        if(CallShowApplication.getInstance().isMainActivityAlive()){
            CallShowApplication.getInstance().setMainActivityAlive(false);
        }
    }

    /**
     * 跳到现金签到
     */
    public void selectMoneyTab() {
        // Runs only with at least three tabs and tabInfos the same size as the tab count. It
        // matches tabs by name against either of the two cash tab names.
        if (mTabLayout != null && mTabLayout.getTabCount() >= 3) {

            if (tabInfos != null && tabInfos.size() == mTabLayout.getTabCount()) {
                for (IconData.IconInfo item : tabInfos) {
                    // Every matching tab is selected in list order, so the last match ends up
                    // selected. indexOf returns the first equal entry, which assumes each tab name
                    // appears once.
                    if (!TextUtils.isEmpty(item.getTabName()) && (item.getTabName().equals("现金签到") || item.getTabName().equals("赚现金"))) {
                        int index = tabInfos.indexOf(item);
                        if (index >= 0 && index < mTabLayout.getTabCount()) {
                            if (mTabLayout.getTabAt(index) != null) {
                                mTabLayout.getTabAt(index).select();
                            }
                        }
                    }
                }
            }

        }
    }

    //设置透明Tab icon样式
    private void setTransparentMode(boolean transparent) {
        // Nothing happens when the mode is unchanged or the views are not bound. In that case
        // transparentMode is left as it was, so a later call with the same value is not skipped.
        if (transparentMode == transparent) {
            return;
        }
        if (mTabLayout == null || mViewPager == null) {
            return;
        }
        transparentMode = transparent;
        // Re-running the ThemeEvent handler with null data reapplies the bar's visibility against
        // the new mode, using the last itemVisible.
        onSubscribe(new ThemeEvent(VideoItemView.simpleNameHash, null));
        if (transparent) {
            StatusBarHelper.setLightStatusBar(this, true);
            setTransparentTabIcon();
            // Transparent mode uses a light status bar, the transparent icon for tab 0, a
            // translucent black bar, and hides the divider and guide.
            mTabLayout.setBackgroundColor(Color.parseColor("#33000000"));
            mTabLine.setVisibility(View.GONE);
            if (tabGuide != null) {
                tabGuide.setVisible(false);
            }
        } else {
            // Leaving transparent mode restores the status bar for the current theme, posts event
            // 9, and brings back the themed bar background, divider and guide.
            StatusBarHelper.setLightStatusBar(this, storeCheckHide);
            //布局还原
            RecommendTabUtil.post(9);

            if (storeCheckHide) {
                mTabLayout.setBackgroundResource(R.color.color_262b52);
            } else {
                mTabLayout.setBackgroundColor(Color.WHITE);
            }
            mTabLine.setVisibility(View.VISIBLE);
            if (tabGuide != null) {
                tabGuide.setVisible(true);
            }
        }
    }

    public void setHomeSelected(boolean homeSelected) {
        this.homeSelected = homeSelected;
        setTransparentMode(this.homeSelected);
        // Leaving home repaints tab 0 as selected, undoing the white text and transparent icon
        // from setTransparentTabIcon.
        if (!homeSelected && mTabLayout != null) {
            TabLayout.Tab tab = mTabLayout.getTabAt(0);
            updateTabView(tab, true);
        }
    }

    @Override
    public void finish() {

        // Every finish path, including the "exit" extra and the exit dialog's cancel, shows the
        // permission notification when privileges are incomplete and tells the application before
        // finishing.
        if (!PermissionUtil.isAllPrivilegeGranted()) {
            NotifyUtil.showPermissionNotify(this);
        }

        CallShowApplication.getInstance().onMainFinish();
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Listeners run before normal dispatch and cannot stop it. Adding or removing a listener
        // from inside a callback would make the ArrayList iterator throw
        // ConcurrentModificationException.
        Iterator<TouchListener> iterator = touchListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);

    }

    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        // Removes only the first occurrence, so a listener added twice must be removed twice.
        touchListeners.remove(listener);
    }
}
