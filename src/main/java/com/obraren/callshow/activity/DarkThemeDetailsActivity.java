/*
 * Shows a vertically paged, snap-to-item list of call-show themes that may include advertisement
 * items, plays the visible item's video, and lets the user apply a theme as the default or for
 * selected contacts. Launchers put the theme source and a start index in the Intent; parseIntent
 * builds themeList either from ThemeDataManager or from a single template fetched from the server.
 * Applying a theme runs setThemeAt, then optionally an unlock ad, then applyCurrentTheme, then the
 * permission checks, then the bottom-sheet dialog, then applyTheme, and the result comes back
 * through onSetupFinished or onThemeSetResult. EventBus events and lifecycle flags such as
 * isResumed, isPendingSetup and pendingResult decide when to show setup results, lock states or
 * the app-widget request. Leaving the page may first show a randomly loaded exit ad, and the page
 * always returns the visible index with advertisement items skipped.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.activity.PermissionGuideState;
import com.test.rommatch.dialog.PermissionTipsDialog;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.DarkThemeDetailsAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.RandomUtil;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.ThemeDetailData;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.config.AdConfigManager;
import com.obraren.callshow.dialog.SuccessfulSetupDialog;
import com.obraren.callshow.guide.GuideDialog;
import com.obraren.callshow.guide.GuideOverlay;
import com.obraren.callshow.media.MediaDownloader;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.AppWidgetUtil;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeDataManager;
import com.obraren.callshow.util.ThemeLoader;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.DarkVideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.callshow.view.dialog.ShareThemeDialog;
import com.obraren.sceneadsdk.ad.listener.AdListener;
import com.obraren.sceneadsdk.core.AdContainer;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.event.ScenePageEvent;
import com.obraren.sceneadsdk.event.ThemeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarkThemeDetailsActivity extends BaseActivity {

    /**
     * Request code that every launcher passes to startActivityForResult, so callers can tell this
     * page's result apart from others in onActivityResult.
     */
    public static final int REQUEST_CODE   = 100;
    /**
     * Bundle key under which onSaveInstanceState stores lastVisiblePosition.
     */
    private static final String SAVE_INSTANCE_STATE_KEY = "SaveInstanceState";

    @BindView(R.id.activity_video_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_video_item_redpackage)
    TextView tvRedPackage;
    /**
     * Log tag built from the runtime class name, used by the ad listeners and the template request
     * logging.
     */
    private final String logTag = getClass().getName();
    private ThemeDataManager themeDataManager;
    private VideoPlayerView playerView;
    private List<ThemeData> themeList;
    private VideoActivityData videoData;
    //初始位置
    private int initialPosition;
    private LinearLayoutManager layoutManager;
    private DarkThemeDetailsAdapter adapter;
    private AdWorker detailAd;   //内容详情页广告
    private AdWorker bottomAd;  //返回时展示的广告
    private AdWorker unlockAd; //解锁广告

    /**
     * First visible adapter index, recorded only when the permission guide returns without all
     * permissions; stays -1 otherwise and is the value saved into the instance state.
     */
    private int lastVisiblePosition = -1;
    /**
     * Set only by the exit ad's own listener; onBackPressed shows the exit ad only while this is
     * true and the first-back flag is false.
     */
    private boolean adLoaded = false;
    //是否是第一次返回当前页
    private boolean isFirstBackTip = false;
    //是否已经是Vip了
    private boolean isVip = false;
    //已解锁视频的集合(key = currentPosition, value = isUnLocked)
    private LongSparseArray<Boolean> unlockedMap = new LongSparseArray<>();

    /**
     * True when the page was opened with type "mine_CurrentSettingTheme"; in that mode the set
     * button is relabelled and tapping it navigates away instead of applying the theme.
     */
    private boolean isCurrentSettingTheme;

    /**
     * Opens the page from a fragment, so the result is delivered to that fragment's
     * onActivityResult. Does nothing when the fragment or data is null. "data2" counts only
     * non-advertisement themes; parseIntent maps it to an adapter index.
     */
    public static void startFromFragment(Fragment fragment, VideoActivityData data, int position) {
        if (fragment == null || data == null) {
            return;
        }

        Context context = fragment.getContext();
        Intent intent = new Intent(context, DarkThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 带联系人信息启动 Activity
     */
    public static void startFromFragmentWithContact(Fragment fragment, VideoActivityData data, int position, ContactInfo contactInfo) {
        // A null fragment or data makes this a no-op; the contact extra may be null and
        // parseIntent only reads it when the extra key is present.
        if (fragment == null || data == null) {
            return;
        }

        Context context = fragment.getContext();
        Intent intent = new Intent(context, DarkThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        intent.putExtra("contact", contactInfo);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Activity counterpart of startFromFragment with the same extras and the same null guard on
     * the activity and data.
     */
    public static void startFromActivity(Activity activity, VideoActivityData data, int position) {
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, DarkThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 带联系人信息启动 Activity
     */
    public static void startFromActivityWithContact(Activity activity, VideoActivityData data, int position, ContactInfo contactInfo) {
        // Same extras as startFromActivity plus "contact"; the launch is skipped when the activity
        // or data is null.
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, DarkThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        intent.putExtra("contact", contactInfo);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 带模板id启动 Activity，主题数据从接口获取
     */
    public static void startFromActivityWithTemplate(Activity activity, VideoActivityData data, String templateId) {
        // No "data2" is put here, so parseIntent falls back to 0 and the single fetched theme
        // opens at index 0. The server fetch only happens when the data's type is "push_click".
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, DarkThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data3", templateId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Builds the list, player and scroll handling. parseIntent must run before the adapter is
     * built, because it fills themeList and initialPosition, which the adapter constructor reads.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //是否是第一次从详情页返回
        isFirstBackTip = AppPreferences.getBoolean("isFirstBackThemeDetail",true);
        StatusBarHelper.setLightStatusBar(this, true);
        // isVip starts from the guide's auto-setup decision and also seeds isPendingSetup, which
        // later gates the app-widget request on type 29 events.
        isVip = GuideDialog.shouldAutoSetup();
        isPendingSetup = isVip;
        parseIntent();

        // A single player view is shared by all items; playVideoAt moves it from the old item's
        // container into the new one.
        playerView = new VideoPlayerView(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new DarkThemeDetailsAdapter(themeList, this, initialPosition);
        adapter.setCoverListener(this::playVideoAt);
        adapter.setLinearLayoutManager(layoutManager);
        // PagerSnapHelper makes each fling settle on exactly one full-height item, so the first
        // visible position is the item the user is looking at.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Playback switches only once scrolling has stopped, so a fling across several
                    // items does not start and stop each video in turn.
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // Advertisement items hold no video, so the shared player is reset and
                        // nothing is played while one is on screen.
                        if (isCurrentItemAd()) {
                            playerView.resetPlayer();
                            return;
                        }
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        // findViewByPosition can return null before layout or when the position is
                        // -1; playVideoAt returns early on a null view.
                        DarkVideoItemView view = (DarkVideoItemView) layoutManager.findViewByPosition(firstVisiblePosition);
                        playVideoAt(view, firstVisiblePosition);
                        StatisticsUtil.trackClick("视频详情页", "滑动切换","");
                        break;
                    }
                }
            }
        });

        // The scroll is requested before the adapter is set; LinearLayoutManager keeps it as a
        // pending position and applies it on the first layout.
        mRecyclerView.scrollToPosition(initialPosition);
        mRecyclerView.setAdapter(adapter);

        // When the guide chose auto setup, the main page is flagged to request adding the app
        // widget.
        if (isPendingSetup) {
            AppPreferences.putBoolean("isMainRequestAddAppWidget", true);
        }

        adapter.setOnItemChildClickListener(this::onItemChildClick);

        StatisticsUtil.trackPageView("视频详情页", "");
        //加载退出页面时展示的广告
        loadBannerAd();
    }

    /**
     * Routes child clicks of both video and advertisement items; position is the adapter index of
     * the clicked item.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.view_video_item_back:
            case R.id.item_advertisement_back:
                onBackPressed();
                break;
            case R.id.view_video_item_set_show: {
                // In current-setting mode the set button reads "更改" (see playVideoAt) and opens
                // another page instead of applying a theme.
                if (isCurrentSettingTheme) {
                    ActivityNavigator.navigate(7, getActivity());
                } else {
                    setThemeAt(position);
                }
                break;
            }
            case R.id.item_advertisement_go_details:
                openAdDetails();
                break;
            default:
                break;
        }
    }

    /**
     * Consulted by setThemeAt together with the "isFirstSetShow" preference to decide whether the
     * unlock ad is skipped.
     */
    private boolean isVipUser() {
        return CallShowApplication.getInstance().isSceneShown();
    }

    /**
     * Fills videoType, themeDataManager, themeList and initialPosition from the Intent. With no
     * "data1" it returns at once and leaves all of them unset.
     */
    private void parseIntent() {
        Intent intent = getIntent();

        videoData = intent.getParcelableExtra("data1");
        if (videoData == null) {
            return;
        }
        videoType = videoData.getType();

        isCurrentSettingTheme = "mine_CurrentSettingTheme".equals(videoType);

        themeDataManager = ThemeDataManager.getInstance(videoType);
        //添加监听
        themeDataManager.addListener(getPageTag(), this::onThemeListLoaded);

        // 非推送点击进入时使用本地列表数据
        if (TextUtils.isEmpty(videoType) || !videoType.equals("push_click")) {
            themeList = themeDataManager.getThemes(false);
            // Selection flags are cleared on every cached theme before markCurrentTheme flags the
            // applied one.
            for (ThemeData theme : themeList) theme.setSelect(false);
            markCurrentTheme();
            initialPosition = intent.getIntExtra("data2", 0);
            // Converts the caller's index, which counts only non-advertisement items, into an
            // adapter index. For example with [theme, ad, theme, theme] and data2 = 2, the non-ad
            // counter reaches 2 at adapter index 3, so initialPosition becomes 3. If data2 exceeds
            // the number of themes, the raw value is kept.
            int cnt = -1;
            int n = -1;
            for (ThemeData theme : themeList) {
                ++cnt;
                if (theme.isAdvertisement()) {
                    continue;
                }
                ++n;
                if (n == initialPosition) {
                    initialPosition = cnt;
                    break;
                }
            }
            // Both report calls range-check the position, so an out-of-range initialPosition sends
            // no events.
            reportItemShow(initialPosition);
            reportItemClick(initialPosition);
            if (intent.hasExtra("contact")) {
                selectedContact = intent.getParcelableExtra("contact");
            }

        } else {
            // 推送点击进入，直接从接口获取数据展示
            String templateId = intent.getStringExtra("data3");
            // An empty or missing template id sends no request, and themeList then stays unset.
            if (!TextUtils.isEmpty(templateId)) {
                LogUtil.log(logTag, "*** templateId = " + templateId);
                RequestUtil.request("/callshow-account/api/app/material/detail",
                        ThemeDetailData.class,
                        m -> m.put("id", templateId),
                        response -> onTemplateLoaded(intent, response)
                );
            }
        }
    }

    /**
     * Callback of the template request. It wraps the returned theme in a one-element list and
     * repeats the same index mapping as parseIntent. adapter.setData runs whether or not the
     * response carried data.
     */
    private void onTemplateLoaded(Intent intent, Optional<ThemeDetailData> response) {
        if (response.orElse(null) != null && response.orElse(null).getData() != null) {
            themeList = Collections.singletonList(response.orElse(null).getData());
            for (ThemeData theme : themeList) theme.setSelect(false);
            markCurrentTheme();
            initialPosition = intent.getIntExtra("data2", 0);
            int cnt = -1;
            int n = -1;
            for (ThemeData theme : themeList) {
                ++cnt;
                if (theme.isAdvertisement()) {
                    continue;
                }
                ++n;
                if (n == initialPosition) {
                    initialPosition = cnt;
                    break;
                }
            }
            reportItemShow(initialPosition);
            reportItemClick(initialPosition);
            if (intent.hasExtra("contact")) {
                selectedContact = intent.getParcelableExtra("contact");
            }
        }
        adapter.setData(themeList);
    }

    /**
     * Handles the "go to details" button of an advertisement item; does nothing when no item is
     * visible.
     */
    private void openAdDetails() {
        ThemeData theme = getCurrentTheme();
        if (theme == null) {
            return;
        }
        // SDK ads handle their own clicks, so the tap is forwarded by performing a click on the ad
        // container of the visible item.
        boolean hasLink = Optional.ofNullable(theme.getAdvertisement())
                .mapToBoolean(Advertisement::isSdkAd)
                .orElse(false);
        if (hasLink) {
            Optional.<View>ofNullable(getCurrentItemView().findViewById(R.id.item_advertisement_container))
                    .ifPresent(View::performClick);
            return;
        }
        // Other ads are described as JSON with redirectType, an optional redirectUrl array (left
        // out when there are no URLs) and redirectId, and that JSON is handed to the navigator.
        JSONObject json = new JSONObject();
        Advertisement adv = theme.getAdvertisement();
        try {
            json.put("redirectType", adv.getRedirectType());

            if (adv.getRedirectUrls() != null) {
                JSONArray linkArray = new JSONArray();
                for (String link : adv.getRedirectUrls()) {
                    linkArray.put(link);
                }
                json.put("redirectUrl", linkArray);
            }

            json.put("redirectId", adv.getRedirectId());
            ActivityNavigator.handleRedirect(this, json.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Listener for ThemeDataManager loads. Failed or empty responses are ignored, and an empty
     * cached list leaves the current contents untouched.
     */
    private void onThemeListLoaded(Optional<ThemeListData> data) {
        if (data.mapToBoolean(BaseModel::isFailure).orElse(false)) {
            return;
        }
        if (data.isEmpty()) {
            return;
        }
        List<ThemeData> list = themeDataManager.getThemes(false);
        if (!list.isEmpty()) {
            // The contents are replaced in place and the whole adapter is refreshed.
            themeList.clear();
            themeList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flags each item by equality with ThemeManager's current theme; when there is no current
     * theme the existing flags stay as they are.
     */
    private void markCurrentTheme() {
        ThemeData currentTheme = ThemeManager.getCurrentTheme();
        if (currentTheme == null) return;
        for (int i = 0; i < themeList.size(); ++i) {
            ThemeData theme = themeList.get(i);
            theme.setCurrentTheme(currentTheme.equals(theme));
        }
    }

    /**
     * Returns null for advertisement items, so callers can update lock and set-button state only
     * on video items.
     */
    @Nullable
    private DarkVideoItemView getCurrentVideoItem() {
        if (isCurrentItemAd()) {
            return null;
        }
        return (DarkVideoItemView) getCurrentItemView();
    }

    /**
     * The view at the first visible position; with the snap helper this is the item on screen, and
     * it can be null before layout.
     */
    private View getCurrentItemView() {
        return layoutManager.findViewByPosition(getFirstVisiblePosition());
    }

    private int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    private String videoType;
    //当前选中的主题
    private ThemeData currentTheme;
    private ContactInfo selectedContact;
    /**
     * Contacts chosen in the contact picker; applyTheme takes the contact path only when this list
     * is non-empty.
     */
    private ArrayList<ContactInfo> selectedContacts;

    /**
     * Also used as the adapter's cover listener. It reports the view, stores the position in
     * ThemeDataManager, and moves the shared player into the item when the theme is a video.
     */
    public void playVideoAt(DarkVideoItemView view, int position) {
        if(view == null) {
            return;
        }
        if (isCurrentSettingTheme) {
            TextView setButton = view.findViewById(R.id.view_video_item_set_show);
            setButton.setText("更改");
        }
        view.setPlayerView(playerView);
        reportItemClick(position);
        themeDataManager.setCurrentPosition(position);
        
        if (view == null) return;
        
        ThemeData theme = themeList.get(position);
        // Returns early when the player already shows this theme, so re-settling on the same item
        // keeps the video running instead of restarting it.
        if (playerView.isPlayingTheme(theme)) return;
        playerView.resetPlayer();
        // A View can have only one parent, so the player is detached from the previous item before
        // it is added to this one.
        ViewParent parent = playerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(playerView);
        }
        // Non-video themes leave the player detached and reset.
        if (!theme.isVideo()) return;

        ViewGroup playerContainer = view.findViewById(R.id.view_video_item_video_parent);
        playerContainer.addView(playerView);
        // The loading indicator is hidden once the player reports that loading has finished.
        playerView.setLoadCompleteListener(this::hideLoading);
        playerView.bindTheme(theme);
        StatisticsUtil.trackClick("视频详情页","播放视频","");
    }

    /**
     * Handles two results: the permission guide and the contact picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionGuideState.setActive(true);
        // From the guide: with all permissions granted, the theme is applied at once with the last
        // ringtone choice; otherwise the tips dialog is shown and applies the theme through
        // onPermissionGranted.
        if (resultCode == Activity.RESULT_OK && requestCode == PermissionUtil.REQUEST_CODE_GUIDE && data != null) {
            if (PermissionUtil.hasAllPermissions()) {
                applyTheme(useRingtone);
            } else {
                lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                PermissionTipsDialog.show(this, this::onPermissionGranted);
            }
        } else if (requestCode == DarkContactSelectActivity.REQUEST_CONTACTS && themeSheetDialog != null) {
            RadioButton typeDefaultRadio = themeSheetDialog.findViewById(R.id.radio_type_default);
            if (typeDefaultRadio == null) return;
            if (resultCode == RESULT_OK && data != null) {
                // 处理选中的联系人数据
                selectedContacts = data.getParcelableArrayListExtra("contacts");

                // An empty selection or a cancel switches back to the default radio, which also
                // fires the group's listener and its tracking again.
                if (selectedContacts == null || selectedContacts.isEmpty()) {
                    // 没有选择联系人，回到"设为默认"状态
                    typeDefaultRadio.setChecked(true);
                }
            } else {
                // 取消选择联系人，回到"设为默认"状态
                typeDefaultRadio.setChecked(true);
            }
        }
    }

    /**
     * Bounds-checked lookup of the first visible item; returns null when the list is empty,
     * because findFirstVisibleItemPosition then gives -1.
     */
    @Nullable
    private ThemeData getCurrentTheme() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition >= 0 && firstVisiblePosition < themeList.size()) {
            return themeList.get(firstVisiblePosition);
        }
        return null;
    }

    /**
     * Starts applying the visible theme. isVip is cleared here, so after the first attempt
     * setThemeAt always takes the permission-count check. The use-count request is sent before any
     * permission check, and its response is ignored.
     */
    private void applyCurrentTheme() {
        isVip = false;
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition < 0 || firstVisiblePosition >= themeList.size()) {
            return;
        }
        currentTheme = themeList.get(firstVisiblePosition);
        if (currentTheme == null) return;
        final ThemeData theme = currentTheme;
        //设置主题时调用点赞/使用次数接口
        RequestUtil.request("/callshow-account/api/app/material/addlikeorusecount",
                AddLikeOrUseCountData.class,
                map -> {
                    map.put("templateId", theme.getId());
                    // actionType 2 is sent with the template id on every apply attempt.
                    map.put("actionType", 2);
                },
                DarkThemeDetailsActivity::handleEmptyResult);
        // Before Android M, runtime permissions do not exist, so storage is treated as granted.
        // Both callbacks and any exception still lead to checkPermissionAndSet, so the flow goes
        // on either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PermissionUtil.requestPermissions(DarkThemeDetailsActivity.this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        hasStoragePermission = true;
                        checkPermissionAndSet(theme);
                    }

                    @Override
                    public void onDenied() {
                        hasStoragePermission = false;
                        checkPermissionAndSet(theme);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                hasStoragePermission = false;
                checkPermissionAndSet(theme);
            }
        } else {
            hasStoragePermission = true;
            checkPermissionAndSet(theme);
        }
    }

    /**
     * Without all permissions, notifications are disabled and the guide is opened; only with all
     * permissions does the selection sheet appear.
     */
    private void checkPermissionAndSet(ThemeData theme) {
        if (!PermissionUtil.hasAllPermissions()) {
            CallShowApplication.getInstance().setNotifyEnabled(false);
            PermissionUtil.requestPermissions(this);
        } else {
            showSetThemeDialog(theme);
        }
    }

    private void onPermissionGranted() {
        applyTheme(useRingtone);
    }

    /**
     * Uses currentTheme, which applyCurrentTheme stored. An empty contact list applies the theme
     * as the default, and a non-empty list applies it to those contacts; each path reports to its
     * own result handler.
     */
    private void applyTheme(boolean useRingtone) {
        if (selectedContacts == null || selectedContacts.isEmpty()) {
            // 设为默认
            showLoading("正在设置主题");
            ThemeManager.applyThemeWithRingtone(this, currentTheme, useRingtone, success -> onSetupFinished(success));
        } else {
            // 设为联系人
            showLoading("正在设置主题");
            ThemeManager.applyContactTheme(this, currentTheme, useRingtone, selectedContacts, success -> onThemeSetResult(useRingtone, success));
        }
    }

    /**
     * Contact-path result; both outcomes hide the loading indicator and report the number of
     * contacts.
     */
    private void onThemeSetResult(boolean useRingtone, boolean success) {
        hideLoading();
        if (success) {
            // 弹窗
            onSetupSuccessNoAd();
            // 埋点
            reportContactSetResult(true, selectedContacts.size(), useRingtone);
        } else {
            // 提示
            ToastUtil.show("主题设置失败，请重试");
            reportContactSetResult(false, selectedContacts.size(), useRingtone);
        }
    }

    /**
     * Result of the default-path apply.
     */
    private void onSetupFinished(boolean success) {
        if (success) {
            onSetupSuccess();
        } else {
            onSetupFailed();
        }
    }

    /**
     * 设置主题
     *
     * @param position
     */
    private void setThemeAt(int position) {
        ThemeData theme = getCurrentTheme();
        if ((theme != null) && !theme.isCurrentTheme()) {
            // prepareSetTheme runs before the unlock decision and ignores its callback result.
            prepareSetTheme(theme);
            //是第一次设置视频来电秀,则走流程判断,否则先加载解锁广告
            if (AppPreferences.getBoolean("isFirstSetShow", true) && !isVipUser()) {
                // An example of the first-time path: if the tips count has reached the threshold
                // and permissions are missing, the position is marked unlocked and the unlock ad
                // plays; otherwise the theme applies directly. After a success "isFirstSetShow"
                // becomes false, so later taps always go through the unlock ad.
                if (unlockedMap.get(position, false)) {
                    //已解锁广告,允许继续设置
                    applyCurrentTheme();
                } else {
                    //判断是否是vip会员
                    if (!isVip) {
                        //判断是否已经授权
                        if (AppPreferences.getPermissionTipsCount() >= PermissionTipsDialog.TIPS_THRESHOLD && !PermissionUtil.hasAllPermissions()) {
                            // Marked before the ad loads, so the ad callbacks publish this map to
                            // the adapter and a second tap on the same position skips the ad.
                            unlockedMap.put(position, true);
                            //加载解锁广告
                            loadUnlockAd();
                        } else {
                            //允许继续设置
                            applyCurrentTheme();
                        }
                    } else {
                        //允许继续设置
                        applyCurrentTheme();
                    }
                }
            } else {
                // Later attempts, or users for whom isVipUser returns true, always go through the
                // unlock ad.
                unlockedMap.put(position, true);
                loadUnlockAd();
            }

            StatisticsUtil.trackClick("视频详情页", "设为来电秀", "");
        }
    }

    /**
     * 设置主题，采用视频作为来电秀
     *
     * @param theme
     */
    private void prepareSetTheme(ThemeData theme) {
        //设置主题
        ThemeManager.applyVideoTheme(this, theme, ignored -> {
        });
    }

    //设置主题弹窗
    private BottomSheetDialog themeSheetDialog;

    private ThemeLoader resourceLoader;

    //弹出设置主题Dialog
    private void showSetThemeDialog(ThemeData theme) {
        StatisticsUtil.trackDialogShow("视频详情页", 13);

        AppPreferences.isShowSetThemeGuide();

        if (themeSheetDialog == null) {
            themeSheetDialog = new BottomSheetDialog(this);
            themeSheetDialog.setCancelable(false);
            themeSheetDialog.setCanceledOnTouchOutside(true);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_dark_set_theme_select, null);
            RadioGroup typeGroup = dialogView.findViewById(R.id.radio_group_type);
            RadioGroup ringGroup = dialogView.findViewById(R.id.radio_group_ring);
            RadioButton typeDefaultRadio = dialogView.findViewById(R.id.radio_type_default);
            ImageView close = dialogView.findViewById(R.id.btn_close);
            TextView sure = dialogView.findViewById(R.id.btn_sure);
            View guideView = dialogView.findViewById(R.id.guide_view);
            // The guide overlay shows on the first build only, because the preference is switched
            // off right away.
            if (AppPreferences.isShowSetThemeGuide()) {
                guideView.setVisibility(View.VISIBLE);
                AppPreferences.setShowSetThemeGuide(false);
            } else {
                guideView.setVisibility(View.GONE);
            }
            View sureGuide = dialogView.findViewById(R.id.btn_sure_guide);

            TextView guideTips = dialogView.findViewById(R.id.guide_tips);
            guideTips.setText(Html.fromHtml("再点击一下，设置<font color=\"#F7800E\">来电秀</font>"));

            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SensorsDataInstrumented
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Picking contacts first asks for the contacts permission group; when it is
                    // granted the picker opens and its result is handled in onActivityResult, and
                    // when it is denied the radio goes back to default.
                    if (checkedId == R.id.radio_type_default) {
                        // 设为默认
                        StatisticsUtil.trackDialogClick("视频详情页", 13, "设置默认");
                    } else if (checkedId == R.id.radio_type_contact) {
                        // 设为联系人：跳转到联系人选择界面
                        StatisticsUtil.trackDialogClick("视频详情页", 13, "设置联系人");
                        // 请求通讯录权限
                        PermissionUtil.requestPermission("android.permission-group.CONTACTS", DarkThemeDetailsActivity.this, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // 权限已同意，跳转到联系人选择界面
                                DarkContactSelectActivity.startForResult(DarkThemeDetailsActivity.this, true, DarkContactSelectActivity.REQUEST_CONTACTS);
                            }

                            @Override
                            public void onDenied() {
                                // 权限被拒绝，恢复到"设为默认"状态
                                typeDefaultRadio.setChecked(true);
                            }
                        });
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });

            ringGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SensorsDataInstrumented
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_ring_default) {
                        //设备原声
                        StatisticsUtil.trackDialogClick("视频详情页", 13, "设备原声");
                    } else if (checkedId == R.id.radio_ring_theme) {
                        //视频原声
                        StatisticsUtil.trackDialogClick("视频详情页", 13, "视频原声");

                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });

            // One listener serves close, confirm, the guide's confirm button and the guide view;
            // taps on the guide view itself do nothing.
            sheetClickListener = (view) -> {
                //处理各种点击事件
                switch (view.getId()) {
                    case R.id.btn_close:
                        StatisticsUtil.trackDialogClick("视频详情页", 13, "关闭");
                        if (themeSheetDialog != null && !isFinishing() && !isDestroyed()) {
                            themeSheetDialog.dismiss();
                        }
                        themeSheetDialog = null;
                        break;
                    case R.id.btn_sure_guide:
                    case R.id.btn_sure:
                        // Clearing the contacts when the contact radio is not checked makes
                        // applyTheme take the default path, even if contacts were picked earlier.
                        if (typeGroup.getCheckedRadioButtonId() != R.id.radio_type_contact) selectedContacts = null;
                        // The sheet is dismissed and nulled right after the request is made,
                        // before the callback runs, so the callback reads the radio groups
                        // captured when the sheet was built.
                        PermissionUtil.requestPermissions(DarkThemeDetailsActivity.this, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // True only when the video-sound radio is checked; the value is
                                // kept in useRingtone, so the guide result path in
                                // onActivityResult reuses it.
                                boolean ringtone = (ringGroup.getCheckedRadioButtonId() == R.id.radio_ring_theme);
                                useRingtone = ringtone;
                                if (PermissionUtil.hasAllPermissions()) {
                                    // 设置来电秀
                                    StatisticsUtil.trackDialogClick("视频详情页", 13, "设置来电秀");
                                    applyTheme(ringtone);
                                } else {
                                    PermissionUtil.requestPermissions(DarkThemeDetailsActivity.this);
                                }
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
                        if (themeSheetDialog != null && !isFinishing() && !isDestroyed()) {
                            themeSheetDialog.dismiss();
                        }
                        themeSheetDialog = null;
                        break;
                    case R.id.guide_view:
                        break;
                }
            };
            close.setOnClickListener(sheetClickListener);
            sure.setOnClickListener(sheetClickListener);
            sureGuide.setOnClickListener(sheetClickListener);
            guideView.setOnClickListener(sheetClickListener);

            themeSheetDialog.setContentView(dialogView);
            // Makes the bottom-sheet frame transparent so that only the inflated layout's own
            // background shows.
            Objects.requireNonNull(themeSheetDialog.getWindow()).findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);
        }

        if (themeSheetDialog != null && !isFinishing() && !isDestroyed()) {
            themeSheetDialog.show();
        }
    }

    //dialog是否采用视频原声，true为视频原声
    private boolean useRingtone = true;
    private View.OnClickListener sheetClickListener;

    /**
     * Handles page events by numeric type. 16 shows or reports a setup result, 18 and 19 hide and
     * show the red-package entry, 20 counts permission tips, and 29 requests the app widget.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ScenePageEvent event) {
        if (event.getType() == 16) {
            // The payload is a string and only "true" counts as success.
            if (TextUtils.equals(event.getData(),"true")) {
                SuccessfulSetupDialog.show(this);
                //埋点
                reportSetResult(true);
            } else {
                ToastUtil.show("主题设置失败，请重试");
                //埋点
                reportSetResult(false);
            }
        } else if (event.getType() == 18) {
            if (tvRedPackage.getVisibility() == View.VISIBLE) {
                tvRedPackage.setVisibility(View.INVISIBLE);
            }
        } else if (event.getType() == 19) {
            if (tvRedPackage.getVisibility() == View.INVISIBLE) {
                tvRedPackage.setVisibility(View.VISIBLE);
            }
        } else if (event.getType() == 20) {
            //仅在页面可见时计数
            if (!isResumed) {
                return;
            }
            AppPreferences.setPermissionTipsCount(AppPreferences.getPermissionTipsCount() + 1);
            int position = layoutManager.findFirstVisibleItemPosition();
            LogUtil.log(logTag, "count = " + AppPreferences.getPermissionTipsCount() + ", " + PermissionTipsDialog.TIPS_THRESHOLD + ", " + unlockedMap.get(position, false));
            // For example, with the threshold reached and no entry for the visible position in
            // unlockedMap, the visible video item is switched to its locked state.
            if ((AppPreferences.getPermissionTipsCount() >= PermissionTipsDialog.TIPS_THRESHOLD)
                    //是否已经解锁
                    && !unlockedMap.get(position, false)) {
                DarkVideoItemView view = getCurrentVideoItem();
                if (view != null) {
                    view.updateSetShowText(true);
                    view.setUnlocked(false);
                }
            }
        } else if (event.getType() == 29) {
            // Only while auto setup is still pending; if the page is paused, pendingResult defers
            // the request to onResume, so it runs once the page is visible.
            if (isPendingSetup) {
                if (isResumed) {
                    CallShowApplication.getInstance().setNotifyEnabled(false);
                    AppWidgetUtil.requestAddAppWidget(this, "视频详情页");
                    isPendingSetup = false;
                    StatisticsUtil.trackAddAppWidget(event.getData(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
                } else {
                    // 页面不可见时延迟到 onResume 处理
                    pendingResult = true;
                }
            }
        }

    }

    /**
     * Type 24 opens the share dialog for a ThemeData payload, and type 10 with a Boolean true
     * shows a short "添加成功" toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribe(ThemeEvent event) {
        if (event.getType() == 24) {
            if (event.getData() == null) {
                return;
            }
            if (event.getData() instanceof ThemeData) {
                ThemeData themeData = (ThemeData) event.getData();
                ShareThemeDialog dialog = new ShareThemeDialog(this, themeData, "详情页");
                dialog.showDialog();
                StatisticsUtil.trackDialogShow("详情页", 25);

            }
        } else if (event.getType() == 10 && event.getData() instanceof Boolean) {
            if ((Boolean) event.getData()) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
            }

        }
    }

    //设置成功
    private void onSetupSuccess() {
        AppPreferences.remove("isFirstSetShow");
        SuccessfulSetupDialog.show(this);
        hideLoading();
        currentTheme.setCurrentTheme(true);
        // The index skipped in the loop is the visible item, which holds currentTheme when the
        // list has not scrolled since applyCurrentTheme.
        int position = layoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i < themeList.size(); i++) {
            if (i == position) {
                continue;
            }
            themeList.get(i).setCurrentTheme(false);
        }
        DarkVideoItemView view = getCurrentVideoItem();
        if (view != null) {
            view.updateSetShowText(true);
            view.setUnlocked(true);
        }
        //埋点
        reportSetResult(true);
        AppPreferences.putBoolean("isFirstSetShow", false);
    }

    //设为联系人成功
    private void onSetupSuccessNoAd() {
        AppPreferences.remove("isFirstSetShow");
        SuccessfulSetupDialog.show(this);
        hideLoading();

        layoutManager.findFirstVisibleItemPosition();
        DarkVideoItemView view = getCurrentVideoItem();
        if (view != null) {
            view.updateSetShowText(true);
            view.setUnlocked(true);
        }
        AppPreferences.putBoolean("isFirstSetShow", false);
    }


    /**
     * A null target fails at once; otherwise the download and setup run on the AsyncTask thread
     * pool and report through handleSetupResult.
     */
    private void applyInBackground(File target, boolean useRingtone) {
        if (target == null) {
            onSetupFailed();
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> applyThemeSetup(useRingtone));
    }

    private void applyThemeSetup(boolean useRingtone) {
        MediaDownloader.download(this::handleSetupResult, useRingtone);
    }

    private void handleSetupResult(boolean result) {
        if (result) {
            hideLoading();
            onSetupSuccess();
        } else {
            onSetupFailed();
        }
    }

    /**
     * Hides loading, shows a toast and reports the failure.
     */
    private void onSetupFailed() {
        hideLoading();
        ToastUtil.show("主题设置失败，请重试");
        reportSetResult(false);
    }

    //上报设置结果
    private void reportSetResult(boolean success) {
        if (!success) {
            // 不成功上报原因
            StatisticsUtil.trackSetupFailReason(params -> params.put("app_setup_reason", 3));
        }
        ThemeData theme = getCurrentTheme();
        if (theme == null) return;
        StatisticsUtil.trackSetupResult(params -> {
            params.put("cs_app_is_make_result", success);
            params.put("cs_app_template_type", theme.isVideo() ? 1 : 2);//1 是视频主题 2 是动态主题
            params.put("cs_app_category_name", theme.getTemplateTypeName());
            params.put("cs_app_template_name", theme.getTitle());
            params.put("cs_app_template_id", theme.getId());
            params.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
            // Reads videoData, so it relies on parseIntent having found "data1".
            params.put("cs_app_template_source", videoData.getPageName());//主题来源
            params.put("cs_app_normal_video", true);
        });
    }

    /**
     * 设为联系人事件上报
     */
    private void reportContactSetResult(boolean success, int contactCount, boolean isVideoRingtone) {
        if (!success) {
            // 不成功上报原因
            StatisticsUtil.trackSetupFailReason(params -> params.put("app_setup_reason", 3));
        }
        ThemeData theme = getCurrentTheme();
        if (theme == null) return;
        StatisticsUtil.trackSetupResult(params -> {
            params.put("cs_app_is_make_result", success);
            params.put("cs_app_template_type", theme.isVideo() ? 1 : 2);//1 是视频主题 2 是动态主题
            params.put("cs_app_category_name", theme.getTemplateTypeName());
            params.put("cs_app_template_name", theme.getTitle());
            params.put("cs_app_template_id", theme.getId());
            params.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
            params.put("cs_app_template_source", videoData.getPageName());//主题来源
            params.put("cs_app_normal_video", false);
            params.put("cs_app_contact_amount", contactCount);
            params.put("cs_app_normal_ring", isVideoRingtone);
        });
    }

    /**
     * Sends an impression for an in-range adapter index; out-of-range positions send nothing.
     */
    private void reportItemShow(int position) {
        if (position >= 0 && position < themeList.size()) {
            ThemeData theme = getThemeAt(position);
            if (theme == null) return;
            StatisticsUtil.trackTemplateShow(params -> {
                params.put("cs_app_template_type", theme.isVideo() ? 1 : 2);//1 是视频主题 2 是动态主题
                params.put("cs_app_category_name", theme.getTemplateTypeName());
                params.put("cs_app_template_name", theme.getTitle());
                params.put("cs_app_template_id", theme.getId());
                params.put("cs_app_template_index", position);
                params.put("cs_app_template_source", videoData.getPageName());//主题来源
            });
        }
    }

    /**
     * getThemeAt does the bounds check, so invalid positions are ignored.
     */
    private void reportItemClick(int position) {
        ThemeData theme = getThemeAt(position);
        if (theme == null) return;
        StatisticsUtil.trackThemeView(theme, position, "详情页");
    }

    //获取position所在adapter的索引数据
    @Nullable
    private ThemeData getThemeAt(int position) {
        if (position >= 0 && position < themeList.size()) {
            return themeList.get(position);
        }
        return null;
    }

    /**
     * Pauses the shared player and marks the page as not resumed; type 20 and 29 events check that
     * flag.
     */
    @Override
    protected void onPause() {
        playerView.pause();
        super.onPause();
        isResumed = false;
    }

    private boolean isResumed = false;

    /**
     * Pending-setup flags: isPendingSetup starts from the guide's decision, and pendingResult is
     * set when a type 29 event arrives while the page is paused.
     */
    private boolean isPendingSetup = false;
    private boolean pendingResult = false;

    @Override
    protected void onResume() {
        // The guide state is reactivated before super.onResume runs.
        PermissionGuideState.setActive(true);
        super.onResume();
        isResumed = true;

        playerView.resume();
        // The guide overlay appears one second after resume, only once, and only when isVip is
        // false; the runnable switches the preference off.
        if (!isVip && AppPreferences.isShowGuideMask() && !isFinishing() && !isDestroyed()) {
            HandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideOverlay.show(DarkThemeDetailsActivity.this, findViewById(R.id.layout_root));
                    //将是否显示蒙版设置false
                    AppPreferences.setShowGuideMask(false);
                }
            }, 1000L);
        }
        // A deferred widget request runs here; otherwise notifications are enabled again, having
        // been disabled while permission flows were open.
        if (pendingResult) {
            pendingResult = false;
            CallShowApplication.getInstance().setNotifyEnabled(false);
            AppWidgetUtil.requestAddAppWidget(this, "视频详情页");
            isPendingSetup = false;
            StatisticsUtil.trackAddAppWidget("视频详情页", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        } else {
            CallShowApplication.getInstance().setNotifyEnabled(true);
        }
    }

    /**
     * Written by the storage permission callbacks in applyCurrentTheme and
     * requestStoragePermission.
     */
    private boolean hasStoragePermission = false;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getInt(SAVE_INSTANCE_STATE_KEY, -1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_INSTANCE_STATE_KEY, lastVisiblePosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册eventbus
        EventBus.getDefault().register(this);
    }

    /**
     * Releases the player, the manager listener, the loader and all three ad workers before
     * super.onDestroy, then unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        AppPreferences.setInThemeDetail(false);
        playerView.release();
        if (themeDataManager != null) {
            //移除监听
            themeDataManager.removeListener(getPageTag());
        }
        if (resourceLoader != null) {
            resourceLoader.cancel();
        }

        //销毁解锁广告
        if (unlockAd != null) {
            unlockAd.destroy();
            unlockAd = null;
        }

        //销毁详情广告
        if (detailAd != null) {
            detailAd.destroy();
            detailAd = null;
        }
        //销毁返回广告
        if (bottomAd != null) {
            bottomAd.destroy();
            bottomAd = null;
        }
        super.onDestroy();
        //注销eventbus
        EventBus.getDefault().unregister(this);
    }

    /**
     * adLoaded is only set true by bottomAd's own listener, so bottomAd exists on the show branch.
     * Closing that ad, or failing to show it, calls exitPage, so the page still finishes afterwards.
     */
    @Override
    public void onBackPressed() {
        //非第一次返回且广告已加载时展示广告，否则直接退出
        if (isFirstBackTip || !adLoaded) {
            exitPage();
        } else {
            // The first back press always exits directly, and exitPage then clears the first-back
            // preference, so on later visits the ad can show when it has loaded.
            bottomAd.show();
        }

    }

    private boolean isResumedFromLock = false;

    /* --------------------------------------广告板块-------------------------------------------- */
    @OnClick(R.id.view_video_item_redpackage)
    public void onRedPackageClick(View view) {
        ActivityNavigator.startActivity(this, new Intent(this, FuLiActivity.class));
        //埋点
        StatisticsUtil.trackClick("视频详情页", "拆红包", "");
    }

    /**
     * 加载退出页面时展示的广告
     */

    private void loadBannerAd() {
        if (bottomAd != null) {
            bottomAd.destroy();
            bottomAd = null;
        }

        int result = RandomUtil.nextInt(0, 10);
        boolean adShow = result <= 3;
        String posId = AdConfigManager.getInstance().getAdId("8");
        String posTag = AdConfigManager.getInstance().getStatisticsId("8");//本地设置一个tag
        if (!adShow || TextUtils.isEmpty(posId)) {
            return;
        }

        final AdContainer container = new AdContainer();
        // The container has no view, so the SDK shows the ad on its own.
        container.setContainer(null);
        bottomAd = new AdWorker(this, posId, container, new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                Log.e(logTag, "onAdLoaded");
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(logTag, "onAdFailed");
                adLoaded = false;
                StatisticsUtil.trackAdRequest(11, posTag, "", posId, 0);
            }

            @Override
            public void onAdClicked() {
                Log.e(logTag, "onAdClicked");
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                StatisticsUtil.trackAdClick(posTag, 5, firstVisiblePosition, posId, 11, "");
            }

            @Override
            public void onAdShowed() {
                Log.e(logTag, "onAdShowed");
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                StatisticsUtil.trackAdShow(posTag, 5, firstVisiblePosition, posId, 11, "");
                StatisticsUtil.trackAdRequest(11, posTag, "", posId, 1);

            }

            @Override
            public void onAdShowFailed() {
                Log.e(logTag, "onAdShowFailed");
                // A show failure or a close both finish the page, so back always leads to an exit.
                exitPage();
            }

            @Override
            public void onAdClosed() {
                Log.e(logTag, "onAdClosed");
                exitPage();
            }
        });
        bottomAd.load();

    }

    /**
     * 解锁广告
     */
    private void loadUnlockAd() {
        //不能使用已销毁的广告
        if (unlockAd != null) {
            unlockAd.destroy();
            unlockAd = null;
        }
        final AdContainer container = new AdContainer();
        container.setContainer(null);
        String posId = AdConfigManager.getInstance().getAdId("7");
        String posTag = AdConfigManager.getInstance().getStatisticsId("7");//本地设置一个tag
        if (!TextUtils.isEmpty(posId)) {
            unlockAd = new AdWorker(this, posId, container, new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(logTag, "onAdLoaded");
                    unlockAd.show();
                }

                @Override
                public void onAdFailed(String msg) {
                    Log.e(logTag, "onAdFailed");
                    //标记为已解锁
                    adapter.setShowStates(unlockedMap);
                    DarkVideoItemView view = getCurrentVideoItem();
                    if (view != null) {
                        view.updateSetShowText(true);
                        view.setUnlocked(true);
                    }
                    // A failed ad still lets the theme be applied, so an ad error never blocks
                    // setup.
                    applyCurrentTheme();
                    StatisticsUtil.trackAdRequest(10, posTag, "", posId, 0);
                }

                @Override
                public void onAdClicked() {
                    Log.e(logTag, "onAdClicked");
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    StatisticsUtil.trackAdClick(posTag, 5, firstVisiblePosition, posId, 12, "");
                }

                @Override
                public void onAdShowed() {
                    Log.e(logTag, "onAdShowed");
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    StatisticsUtil.trackAdShow(posTag, 5, firstVisiblePosition, posId, 12, "");
                    StatisticsUtil.trackAdRequest(10, posTag, "", posId, 1);
                    ToastUtil.showLong("来电秀设置中\n倒计时结束前请勿退出");
                }

                @Override
                public void onAdShowFailed() {
                    Log.e(logTag, "onAdShowFailed");
                    //标记为已解锁
                    adapter.setShowStates(unlockedMap);
                    DarkVideoItemView view = getCurrentVideoItem();
                    if (view != null) {
                        view.updateSetShowText(true);
                        view.setUnlocked(true);
                    }
                    applyCurrentTheme();
                }

                @Override
                public void onAdClosed() {
                    Log.e(logTag, "onAdClosed");
                    ToastUtil.show("解锁成功");

                    //标记为已解锁
                    adapter.setShowStates(unlockedMap);
                    DarkVideoItemView view = getCurrentVideoItem();
                    if (view != null) {
                        view.updateSetShowText(true);
                        view.setUnlocked(true);
                    }
                    applyCurrentTheme();
                }
            });
            unlockAd.load();
        } else {
            //标记为已解锁
            adapter.setShowStates(unlockedMap);
            DarkVideoItemView view = getCurrentVideoItem();
            if (view != null) {
                view.updateSetShowText(true);
                view.setUnlocked(true);
            }
            applyCurrentTheme();
        }

    }

    /**退出制定页面*/
    private void exitPage() {
        //第一次处理
        if (isFirstBackTip) {
            AppPreferences.putBoolean("isFirstBackThemeDetail", false);
        }
        Intent intent = new Intent();
        int position = layoutManager.findFirstVisibleItemPosition();
        if (!isCurrentItemAd() && themeList != null) {
            intent.putExtra("data1", getRealPosition(position));
        }
        setResult(Activity.RESULT_OK, intent);

        StatisticsUtil.trackClick("视频详情页", "返回", "");
        finish();
    }


    //计算跳过广告项之后的位置
    private int getRealPosition(int position) {
        int realPosition = -1;
        int count = -1;
        for (ThemeData theme : themeList) {
            if (!theme.isAdvertisement()) {
                ++realPosition;
            }
            ++count;
            if (count == position) {
                break;
            }
        }
        return Math.max(0, realPosition);
    }

    //当前项是否是广告显示
    private boolean isCurrentItemAd() {
        ThemeData currentTheme = getThemeAt(layoutManager.findFirstVisibleItemPosition());
        return currentTheme != null && currentTheme.isAdvertisement();
    }

    //广告标题渲染
    private void showAdTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Optional.ofNullable((TextView) getCurrentItemView().findViewById(R.id.item_advertisement_title))
                .ifPresent(view -> setAdTitleText(title, view));
    }

    private static void setAdTitleText(String title, TextView view) {
        view.setText(title);
    }

    /**
     * Keeps detailAd while it matches the visible theme's advertisement; otherwise destroys it and
     * empties the visible ad container.
     */
    private void releaseStaleAd() {
        if (detailAd == null) {
            return;
        }
        if (isAdForCurrentTheme()) {
            return;
        }
        detailAd.destroy();
        clearAdContainer();
        detailAd = null;
    }

    private void clearAdContainer() {
        Optional.<View>ofNullable(getCurrentItemView().findViewById(R.id.item_advertisement_container))
                .ifPresent(view -> clearContainer(view));
    }

    /**
     * Removes every child of the container and records a view click with the analytics helper.
     */
    @SensorsDataInstrumented
    private static void clearContainer(View view) {
        ((ViewGroup) view).removeAllViews();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Compares the visible theme's advertisement redirect id with the ad worker's position id. A
     * missing theme or advertisement compares "" instead.
     */
    private boolean isAdForCurrentTheme() {
        if (detailAd == null) {
            return false;
        }
        String adId = Optional.ofNullable(getCurrentTheme())
                .map(ThemeData::getAdvertisement)
                .map(Advertisement::getRedirectId)
                .orElse("");
        return Objects.equals(adId, detailAd.getPositionId());
    }

    /**
     * The same storage permission handling as in applyCurrentTheme, but it only records the
     * outcome and goes no further.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PermissionUtil.requestPermissions(DarkThemeDetailsActivity.this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        hasStoragePermission = true;
                    }

                    @Override
                    public void onDenied() {
                        hasStoragePermission = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                hasStoragePermission = false;
            }
        } else {
            hasStoragePermission = true;
        }
    }

    /**
     * Empty callback for the use-count request in applyCurrentTheme; the response is ignored.
     */
    private static void handleEmptyResult(Optional result) {
    }
}
