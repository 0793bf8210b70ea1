/*
 * Shows call-show themes as a full-screen vertical pager and lets the user apply the theme on
 * screen as their incoming-call display. readIntentData fills themeList, either from the
 * ThemeDataManager chosen by the entry type or from a single template fetched by id. The
 * RecyclerView snaps one item per page, and one shared VideoPlayerView is moved into whichever
 * item settles. Tapping set-show runs prepareTheme, may load an ad via loadSetShowAd, and then
 * calls setThemeAsRingtone, the permission checks, the bottom-sheet options dialog, applyTheme and
 * the result handlers, which record statistics. The first visible adapter position is treated as
 * the current item throughout, and it indexes themeList directly, ad entries included. EventBus is
 * registered in onCreate and unregistered in onDestroy; its events update the redPackage label,
 * the permission-tip count and the widget prompt.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.test.rommatch.activity.PermissionGuideState;
import com.test.rommatch.dialog.PermissionTipsDialog;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.ThemeDetailsAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.RandomUtil;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.SignInRespone;
import com.obraren.callshow.bean.ThemeDetailData;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.config.AdConfigManager;
import com.obraren.callshow.guide.GuideDialog;
import com.obraren.callshow.guide.GuideOverlay;
import com.obraren.callshow.guide.ThemeDialogHelper;
import com.obraren.callshow.dialog.IsSetThemeDialog;
import com.obraren.callshow.dialog.SuccessfulSetupDialog;
import com.obraren.callshow.media.MediaDownloader;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.AppWidgetUtil;
import com.obraren.callshow.util.ThemeDataManager;
import com.obraren.callshow.util.ThemeLoader;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.callshow.view.dialog.ShareThemeDialog;
import com.obraren.sceneadsdk.ad.listener.AdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdContainer;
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

public class ThemeDetailsActivity extends BaseActivity {

    /**
     * Request code passed by every static start method to startActivityForResult; on return,
     * finishWithResult puts the item's index among non-ad entries under "data1".
     */
    public static final int REQUEST_CODE_THEME = 100;
    /**
     * Bundle key under which onSaveInstanceState stores savedPosition.
     */
    private static final String SAVE_INSTANCE_STATE_KEY = "SaveInstanceState";

    @BindView(R.id.activity_video_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_video_item_redpackage)
    TextView tvRedPackage;

    /**
     * Runtime class name, used as the tag for LogUtil and Log.e calls.
     */
    private final String logTag = getClass().getName();
    /**
     * Parcelable read from the "data1" extra; its type selects the ThemeDataManager and the mode,
     * and its page name is sent with every statistics event. readIntentData stops early when it is
     * absent.
     */
    private VideoActivityData activityData;
    /**
     * Holds the caller's index counted without ad entries (from "data2") until readIntentData
     * converts it into a raw adapter index that includes ads.
     */
    private int startPosition;
    private ThemeDetailsAdapter adapter;
    private VideoPlayerView playerView;
    private LinearLayoutManager layoutManager;
    /**
     * Raw adapter list with ad entries mixed in, indexed directly by layout positions. In list
     * mode it is the manager's list, refilled in place by onThemeListLoaded; in template mode it
     * is a one-element list.
     */
    private List<ThemeData> themeList;
    private BottomSheetDialog bottomSheetDialog;
    private View.OnClickListener dialogClickListener;


    /**
     * Stays -1 until a permission guide returns without all permissions; it is then set to the
     * visible position and written out by onSaveInstanceState.
     */
    private int savedPosition = -1;

    /**
     * Contacts returned by the contact picker; when null or empty, applyTheme applies the theme
     * without a contact list. The sure button clears it unless the contact option is checked.
     */
    private ArrayList<ContactInfo> contactList;

    /**
     * Both flags start from GuideDialog.shouldAutoSetup. isAutoSetup is cleared by the first
     * setThemeAsRingtone; while it is true, the first set-show skips the ad and onResume skips the
     * guide mask. showGuideOnResume is a one-shot trigger for the guide dialog.
     */
    private boolean isAutoSetup = false;
    private boolean showGuideOnResume = false;

    private ContactInfo selectedContact;

    private String entryType;

    /**
     * Theme captured by setThemeAsRingtone; applyTheme sends it to ThemeManager, and
     * onSetThemeSucceeded marks it as current.
     */
    private ThemeData selectedTheme;

    /**
     * Set only by the redPackage ad listener; onBackPressed shows that ad only while this is true.
     */
    private boolean redPackageAdLoaded = false;

    /**
     * Countdown for the redPackage label. The single instance is reused, and it is cancelled
     * before a restart and in onDestroy.
     */
    private ThemeLoader countDownTimer;

    private AdWorker redPackageAd;
    private AdWorker setShowAd;
    private AdWorker advertisementAd;
    /**
     * Set once the first sign-in response has been handled, whatever it contained; onResume
     * refreshes the redPackage info only after that.
     */
    private boolean coinInfoLoaded = false;
    /**
     * Keyed by adapter position. The value becomes true once a set-show ad has been requested for
     * that position, so a later first-time tap there skips the ad. It is handed to the adapter
     * through setShowStates.
     */
    private LongSparseArray<Boolean> setShowFlags = new LongSparseArray<>();

    private boolean isMineTheme;
    private ThemeDataManager themeDataManager;

    /**
     * Last ringtone choice from the options dialog (true when the theme's own sound is chosen),
     * defaulting to true; retrySetTheme and the permission-guide result reuse it.
     */
    private boolean useRingTheme = true;
    /**
     * Read from the "isFirstBackThemeDetail" preference, default true. While it is true, back
     * never shows the redPackage ad; finishWithResult writes false to the preference.
     */
    private boolean isFirstBackPress = false;

    /**
     * True between onResume and onPause; event types 20 and 29 act only when it is set.
     */
    private boolean isResumed = false;
    /**
     * Copy of the initial auto-setup state that gates the widget prompt on event 29, and is
     * cleared once that prompt is requested. pendingSetup records an event 29 that arrived while
     * paused, so that onResume performs it.
     */
    private boolean isInitialSetShow = false;
    private boolean pendingSetup = false;

    private boolean isPermissionGranted = false;

    /**
     * Opens the pager from a fragment. "data2" is an index counted without ads; nothing happens
     * when the fragment or data is null, and the result returns to the fragment.
     */
    public static void start(Fragment fragment, VideoActivityData data, int position) {
        if (fragment == null || data == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), ThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        fragment.startActivityForResult(intent, REQUEST_CODE_THEME);
    }

    /**
     * Same as start, plus a "contact" extra that readIntentData stores in selectedContact (list
     * mode only).
     */
    public static void startWithContact(Fragment fragment, VideoActivityData data, int position, ContactInfo contact) {
        if (fragment == null || data == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), ThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        intent.putExtra("contact", contact);
        fragment.startActivityForResult(intent, REQUEST_CODE_THEME);
    }

    public static void start(Activity activity, VideoActivityData data, int position) {
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, ThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        activity.startActivityForResult(intent, REQUEST_CODE_THEME);
    }

    public static void startWithContact(Activity activity, VideoActivityData data, int position, ContactInfo contact) {
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, ThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data2", position);
        intent.putExtra("contact", contact);
        activity.startActivityForResult(intent, REQUEST_CODE_THEME);
    }

    /**
     * Sends a template id as "data3" and no "data2". readIntentData uses the id only when the data
     * type is "push_click"; any other type falls into list mode with index 0.
     */
    public static void startWithTemplate(Activity activity, VideoActivityData data, String templateId) {
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, ThemeDetailsActivity.class);
        intent.putExtra("data1", data);
        intent.putExtra("data3", templateId);
        activity.startActivityForResult(intent, REQUEST_CODE_THEME);
    }

    /**
     * readIntentData must run before the adapter is built, because the adapter takes themeList and
     * startPosition. In template mode themeList may still be null here; onTemplateDetailLoaded
     * fills it later through adapter.setData.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        isFirstBackPress = AppPreferences.getBoolean("isFirstBackThemeDetail", true);
        VideoItemView.setIsMute(false);
        StatusBarHelper.setLightStatusBar(this, true);

        // Chained assignment: both flags get the same value, and isInitialSetShow copies it on the
        // next line.
        isAutoSetup = showGuideOnResume = GuideDialog.shouldAutoSetup();
        isInitialSetShow = isAutoSetup;

        readIntentData();

        // Only one player exists; playItemVideo detaches it from the previous item and adds it to
        // the new one.
        playerView = new VideoPlayerView(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeDetailsAdapter(themeList, this, startPosition);
        adapter.setOnAdTitleListener(this::showAdTitle);
        adapter.setLinearLayoutManager(layoutManager);
        adapter.setCoverListener(this::playItemVideo);
        // The snap helper brings each item to rest full-screen, so once scrolling is idle
        // findFirstVisibleItemPosition is the item on screen; every "current item" lookup in this
        // class relies on that.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // When scrolling settles, an ad item only resets the player. Any other item is
                    // cast to VideoItemView and played; playItemVideo returns early if the view is
                    // null.
                    case RecyclerView.SCROLL_STATE_IDLE: //当前状态为停止滑动
                        if (isCurrentItemAdvertisement()) {
                            playerView.resetPlayer();
                            return;
                        }
                        int index = layoutManager.findFirstVisibleItemPosition();
                        VideoItemView currentVideoView = (VideoItemView) layoutManager.findViewByPosition(index);
                        playItemVideo(currentVideoView, index);
                        StatisticsUtil.trackClick("视频详情页", "滑动切换", "");
                        break;
                    default:
                        break;
                }
            }
        });

        // Scrolling before the adapter is attached stores a pending position, which the layout
        // manager applies at the first layout, so the screen opens at the raw startPosition.
        mRecyclerView.scrollToPosition(startPosition);
        mRecyclerView.setAdapter(adapter);
        requestRedPackageInfo();

        // An auto-setup entry also sets the "isMainRequestAddAppWidget" preference to true.
        if (isInitialSetShow) {
            AppPreferences.putBoolean("isMainRequestAddAppWidget", true);
        }

        // position is the adapter position of the item whose child view was clicked.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            switch (id) {
                case R.id.view_video_item_back:
                case R.id.item_advertisement_back:
                    onBackPressed();
                    break;
                // The like refresh goes to the item on screen, while the statistics use the
                // clicked position.
                case R.id.view_video_item_like:
                    VideoItemView currentVideoView = getCurrentVideoItem();
                    if (currentVideoView == null) {
                        return;
                    }
                    currentVideoView.refreshLike();
                    StatisticsUtil.trackLike(themeList.get(position), position, "详情页");
                    break;
                // Mute is a static VideoItemView flag; the shared player is given the same value
                // so the sound matches the icon.
                case R.id.view_video_item_voice_switch:
                    currentVideoView = (VideoItemView) layoutManager.findViewByPosition(position);
                    if (currentVideoView == null) {
                        return;
                    }
                    currentVideoView.toggleMute();
                    currentVideoView.updateVoiceIcon();
                    playerView.setIsMute(VideoItemView.isMute());
                    currentVideoView.refreshItems();
                    if (VideoItemView.isMute()) {
                        StatisticsUtil.trackClick("视频详情页", "关闭声音", "");
                    }
                    break;
                // On the "mine_CurrentSettingTheme" page the button navigates (code 7) instead of
                // applying a theme. A theme that is already current is ignored. prepareTheme runs
                // before any ad or permission step.
                case R.id.view_video_item_set_show:
                    if (isMineTheme) {
                        ActivityNavigator.navigate(7, getActivity());
                        return;
                    } else {
                        ThemeData currentTheme = getCurrentTheme();
                        if (currentTheme == null || currentTheme.isCurrentTheme()) {
                            return;
                        }
                        prepareTheme(currentTheme);
                        // The first set-show (preference "isFirstSetShow" still true and the scene
                        // not yet shown) avoids the ad when the position is already flagged or
                        // when auto-setup is on. Otherwise it loads the ad only if the tip count
                        // has reached the threshold and permissions are missing. Once
                        // isFirstSetShow is false, every tap flags the position and loads the ad,
                        // including a position that was already flagged.
                        if (AppPreferences.getBoolean("isFirstSetShow", true) && !isSetShowPrompted()) {
                            if (setShowFlags.get(position, false)) {
                                //该位置已经弹过广告了，不需要再弹广告
                                setThemeAsRingtone();
                            } else if (!isAutoSetup) {
                                //首次进入设置铃声，是否需要弹广告
                                if (AppPreferences.getPermissionTipsCount() >= PermissionTipsDialog.TIPS_THRESHOLD && !PermissionUtil.hasAllPermissions()) {
                                    setShowFlags.put(position, true);
                                    loadSetShowAd();
                                } else {
                                    setThemeAsRingtone();
                                }
                            } else {
                                //自动设置时不需要弹广告
                                setThemeAsRingtone();
                            }
                        } else {
                            setShowFlags.put(position, true);
                            loadSetShowAd();
                        }
                    }
                    StatisticsUtil.trackClick("视频详情页", "设为来电秀", "");
                    break;
                case R.id.item_advertisement_go_details:
                    goAdvertisementDetails();
                    break;
                // Hang-up and answer buttons first ask for confirmation. onConfirm repeats the
                // set-show decision but skips prepareTheme, and records the click statistic only
                // on confirm.
                case R.id.view_video_item_hangup:
                case R.id.view_video_item_answer:
                    IsSetThemeDialog.newInstance(ThemeDetailsActivity.this, new IsSetThemeDialog.Callback() {

                        @Override
                        public void onConfirm() {
                            if (isMineTheme) {
                                ActivityNavigator.navigate(7, getActivity());
                                return;
                            }
                            ThemeData currentTheme = getCurrentTheme();
                            if (currentTheme == null || currentTheme.isCurrentTheme()) {
                                return;
                            }
                            if (AppPreferences.getBoolean("isFirstSetShow", true) && !isSetShowPrompted()) {
                                if (setShowFlags.get(position, false)) {
                                    //该位置已经弹过广告了，不需要再弹广告
                                    setThemeAsRingtone();
                                } else if (!isAutoSetup) {
                                    //首次进入设置铃声，是否需要弹广告
                                    if (AppPreferences.getPermissionTipsCount() >= PermissionTipsDialog.TIPS_THRESHOLD && !PermissionUtil.hasAllPermissions()) {
                                        setShowFlags.put(position, true);
                                        loadSetShowAd();
                                    } else {
                                        setThemeAsRingtone();
                                    }
                                } else {
                                    //自动设置时不需要弹广告
                                    setThemeAsRingtone();
                                }
                            } else {
                                setShowFlags.put(position, true);
                                loadSetShowAd();
                            }
                            StatisticsUtil.trackClick("视频详情页", "设为来电秀", "");
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show(getSupportFragmentManager(), "isSet");
                    break;
                default:
                    break;
            }
        });
        // Records the page view, then preloads the back-press redPackage ad.
        StatisticsUtil.trackPageView("视频详情页", "");
        loadRedPackageAd();
    }

    /**
     * Application-wide flag; once it is true, every set-show tap goes through loadSetShowAd.
     */
    private boolean isSetShowPrompted() {
        return CallShowApplication.getInstance().isSceneShown();
    }

    private void requestRedPackageInfo() {
        RequestUtil.requestSignInInfo(response -> onRedPackageInfo(response));
    }

    /**
     * A null response or missing data leaves the label unchanged. coinState 0 starts a countdown
     * from getReceiveCoinTimeMillis, and a value of 0 or less hides the label. Any other state
     * shows the label with the fixed claim text. coinInfoLoaded is set in every case.
     */
    private void onRedPackageInfo(Optional response) {
        if (response != null && response.orElse(null) != null && ((SignInRespone) response.orElse(null)).getData() != null) {
            SignInRespone.DataBean data = ((SignInRespone) response.orElse(null)).getData();
            if (data.getCoinState() == 0) {
                long millis = data.getReceiveCoinTimeMillis();
                startRedPackageCountdown(millis);
            } else {
                tvRedPackage.setVisibility(View.VISIBLE);
                tvRedPackage.setText("领红包");
            }
        }
        coinInfoLoaded = true;
    }

    private void readIntentData() {
        Intent intent = getIntent();
        activityData = intent.getParcelableExtra("data1");
        if (activityData == null) {
            return;
        }

        entryType = activityData.getType();

        // Marks the page that shows the user's current setting; set-show there navigates away
        // instead of applying a theme.
        isMineTheme = ("mine_CurrentSettingTheme".equals(entryType));
        themeDataManager = ThemeDataManager.getInstance(entryType);

        // Registered under the page tag so that onDestroy can remove it; later list updates arrive
        // in onThemeListLoaded.
        themeDataManager.addListener(getPageTag(), response -> onThemeListLoaded(response));

        // List mode applies to every type except "push_click", including an empty type.
        if (TextUtils.isEmpty(entryType) || !entryType.equals("push_click")) {
            // Clears selection flags on every item, then recomputes the current-theme flags.
            themeList = themeDataManager.getThemes(false);
            for (ThemeData theme : themeList) {
                theme.setSelect(false);
            }
            markCurrentTheme();
            // Converts the caller's ad-free index into a raw index. For the list [A, ad, B, C]
            // with "data2" = 2, the visible indexes are A=0, B=1 and C=2, so startPosition becomes
            // raw 3. When no item matches, startPosition keeps the caller's value.
            startPosition = intent.getIntExtra("data2", 0);
            int visibleIndex = -1;
            int position = -1;
            for (ThemeData theme : themeList) {
                position++;
                if (theme.isAdvertisement()) {
                    continue;
                }
                visibleIndex++;
                if (visibleIndex == startPosition) {
                    startPosition = position;
                    break;
                }
            }

            // Both reports bounds-check the position, so an out-of-range start is simply not
            // reported.
            reportItemExposure(startPosition);
            reportItemClick(startPosition);
            if (intent.hasExtra("contact")) {
                selectedContact = intent.getParcelableExtra("contact");
            }
        } else {
            // "push_click" mode loads one template by id. With an empty id no request is made and
            // themeList stays as it was.
            String templateId = intent.getStringExtra("data3");

            if (!TextUtils.isEmpty(templateId)) {
                LogUtil.log(logTag, "*** templateId = " + templateId);
                RequestUtil.request("/callshow-account/api/app/material/detail", ThemeDetailData.class,
                        params -> params.put("id", templateId),
                        response -> onTemplateDetailLoaded(intent, response));
            }
        }
    }

    /**
     * Builds a one-item list and runs the same index conversion as list mode, so only "data2" = 0
     * (the default) matches item 0. adapter.setData runs even when the response carries no data.
     */
    private void onTemplateDetailLoaded(Intent intent, Optional response) {
        if (response.orElse(null)  != null
                && ((ThemeDetailData) response.orElse(null)).getData() != null) {
            themeList = Collections.singletonList(((ThemeDetailData) response.orElse(null)).getData());
            for (ThemeData theme : themeList) {
                theme.setSelect(false);
            }
            markCurrentTheme();
            startPosition = intent.getIntExtra("data2", 0);
            int visibleIndex = -1;
            int position = -1;
            for (ThemeData theme : themeList) {
                position++;
                if (theme.isAdvertisement()) {
                    continue;
                }
                visibleIndex++;
                if (visibleIndex == startPosition) {
                    startPosition = position;
                    break;
                }
            }

            reportItemExposure(startPosition);
            reportItemClick(startPosition);
            if (intent.hasExtra("contact")) {
                selectedContact = intent.getParcelableExtra("contact");
            }
        }

        adapter.setData(themeList);
    }

    /**
     * SDK ads are opened by clicking their own container view. Other ads build JSON with
     * redirectType, redirectUrl (an array, added only when URLs exist) and redirectId for
     * ActivityNavigator.handleRedirect; a JSONException is only printed.
     */
    private void goAdvertisementDetails() {
        ThemeData currentTheme = getCurrentTheme();
        if (currentTheme == null) {
            return;
        }
        if (Optional.ofNullable(currentTheme.getAdvertisement()).mapToBoolean(Advertisement::isSdkAd).orElse(false)) {
            View itemView = getCurrentItemView();
            Optional
                    .<View>ofNullable(itemView.findViewById(R.id.item_advertisement_container))
                    .ifPresent(View::performClick);
            return;
        }

        //通过跳转url进入
        JSONObject extraData = new JSONObject();
        Advertisement advertisement = currentTheme.getAdvertisement();
        try {
            extraData.put("redirectType", advertisement.getRedirectType());
            if (advertisement.getRedirectUrls() != null) {
                JSONArray jsonArray = new JSONArray();
                for (String url : advertisement.getRedirectUrls()) {
                    jsonArray.put(url);
                }
                extraData.put("redirectUrl", jsonArray);
            }
            extraData.put("redirectId", advertisement.getRedirectId());
            ActivityNavigator.handleRedirect(this, extraData.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores failed or empty responses, then rereads the manager's list. themeList is refilled in
     * place only when that list is non-empty, so an empty reload keeps the items already shown.
     */
    private void onThemeListLoaded(Optional<ThemeListData> response) {
        if (response.mapToBoolean(BaseModel::isFailure).orElse(false) || response.isEmpty()) {
            return;
        }
        List<ThemeData> allThemes = themeDataManager.getThemes(false);
        if (!allThemes.isEmpty()) {
            themeList.clear();
            themeList.addAll(allThemes);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts down only when millis > 0. The previous countdown is cancelled before the same
     * ThemeLoader restarts, and millis of 0 or less hides the label.
     */
    public void startRedPackageCountdown(long millis) {
        if (millis > 0) {
            tvRedPackage.setVisibility(View.VISIBLE);
            if (countDownTimer == null) {
                countDownTimer = new ThemeLoader();
            } else {
                countDownTimer.cancel();
            }
            countDownTimer.start(millis, new ThemeLoader.CountdownListener() {
                @Override
                public void onTick(int day, int hour, int minutes, int seconds) {
                    // Days and hours are dropped; minutes and seconds are zero-padded, so 5 min 7
                    // s shows "05:07".
                    StringBuilder remainingTime = new StringBuilder();
                    if (minutes < 10) {
                        remainingTime.append(0);
                    }
                    remainingTime.append(minutes).append(":");
                    if (seconds < 10) {
                        remainingTime.append("0");
                    }
                    remainingTime.append(seconds);
                    tvRedPackage.setText(remainingTime.toString());
                }

                @Override
                public void onFinish() {
                    tvRedPackage.setText("领红包");
                }
            });
        } else {
            tvRedPackage.setVisibility(View.GONE);
        }
    }

    /**
     * Flags each item whose equals matches ThemeManager's current theme; when there is no current
     * theme, the existing flags are left as they are.
     */
    private void markCurrentTheme() {
        ThemeData currentTheme = ThemeManager.getCurrentTheme();
        if (currentTheme == null) {
            return;
        }
        for (int i = 0; i < themeList.size(); i++) {
            ThemeData theme = themeList.get(i);
            theme.setCurrentTheme(currentTheme.equals(theme));
        }
    }

    /**
     * Returns null for an ad item or when no view is laid out at the current position.
     */
    @Nullable
    private VideoItemView getCurrentVideoItem() {
        if (isCurrentItemAdvertisement()) {
            return null;
        }
        View itemView = getCurrentItemView();
        return (VideoItemView) itemView;
    }

    private View getCurrentItemView() {
        return layoutManager.findViewByPosition(getFirstVisiblePosition());
    }

    private int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }


    /**
     * Called on scroll idle and through the adapter's cover listener. Before the early return for
     * a theme that is already playing, it counts a view, stores the manager's current position and
     * sets preview state, so a re-settle on the same item repeats those steps without restarting
     * playback.
     */
    public void playItemVideo(VideoItemView videoView, int position) {
        if (videoView == null) {
            return;
        }
        if (isMineTheme) {
            ((TextView) videoView.findViewById(R.id.view_video_item_set_show)).setText("更改");
        }
        videoView.setPlayerView(playerView);
        reportItemClick(position);
        themeDataManager.setCurrentPosition(position);
        if (videoView == null) {
            return;
        }

        videoView.setPreviewState(true);

        ThemeData theme = themeList.get(position);

        // Avoids restarting playback when the item on screen is already bound to the player.
        if (playerView.isPlayingTheme(theme)) {
            return;
        }

        playerView.resetPlayer();

        // A View can have only one parent, so the player must leave its old item before addView or
        // the framework throws IllegalStateException.
        ViewParent parent = playerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(playerView);
        }
        videoView.updateVoiceIcon();
        // Non-video themes leave the player detached, so nothing plays over a static theme.
        if (!theme.isVideo()) {
            return;
        }

        ViewGroup container = videoView.findViewById(R.id.view_video_item_video_parent);
        container.addView(playerView);

        // Loading is hidden once the player reports the media has loaded.
        playerView.setLoadCompleteListener(this::hideLoading);
        playerView.bindTheme(theme);
        StatisticsUtil.trackClick("视频详情页", "播放视频", "");
    }

    /**
     * A permission guide result applies the theme when notifications are on. Otherwise it keeps
     * the visible position and retries from the tips dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionGuideState.setActive(true);
        if (resultCode == Activity.RESULT_OK && requestCode == PermissionUtil.REQUEST_CODE_GUIDE && data != null) {
            //检查是否开启通知栏权限
            if (PermissionUtil.hasAllPermissions()) {
                applyTheme(useRingTheme);
            } else {
                savedPosition = layoutManager.findFirstVisibleItemPosition();
                PermissionTipsDialog.show(this, () -> retrySetTheme());
            }
        } else if (requestCode == DarkContactSelectActivity.REQUEST_CONTACTS && bottomSheetDialog != null) {
            RadioButton radioTypeDefault = bottomSheetDialog.findViewById(R.id.radio_type_default);
            if (radioTypeDefault == null) {
                return;
            }
            if (resultCode == RESULT_OK && data != null) {
                this.contactList = data.getParcelableArrayListExtra("contacts");
                if (contactList == null || contactList.isEmpty()) {
                    radioTypeDefault.setChecked(true);
                }
            } else {
                radioTypeDefault.setChecked(true);
            }
        }
    }

    /**
     * Uses the snapped position; returns null when nothing is visible (-1) or the index is past
     * the list.
     */
    @Nullable
    private ThemeData getCurrentTheme() {
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position < 0 || position >= themeList.size()) {
            return null;
        }
        return themeList.get(position);
    }

    /**
     * Clears isAutoSetup so that later taps follow the normal ad rules. It records a use count
     * (actionType 2, response ignored), then requests permissions on M and later. Granted, denied
     * and an exception all lead to setThemeAfterPermission, which checks permissions again itself.
     */
    private void setThemeAsRingtone() {
        isAutoSetup = false;
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position < 0 || position >= themeList.size()) {
            return;
        }

        final ThemeData theme = themeList.get(position);
        this.selectedTheme = theme;
        if (theme == null) {
            return;
        }
        RequestUtil.request("/callshow-account/api/app/material/addlikeorusecount", AddLikeOrUseCountData.class,
                params -> {
                    params.put("templateId", theme.getId());
                    params.put("actionType", 2);
                }, response -> {
                });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        isPermissionGranted = true;
                        setThemeAfterPermission(theme);
                    }

                    @Override
                    public void onDenied() {
                        isPermissionGranted = false;
                        setThemeAfterPermission(theme);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                isPermissionGranted = false;
                setThemeAfterPermission(theme);
            }
        } else {
            isPermissionGranted = true;
            setThemeAfterPermission(theme);
        }

    }

    /**
     * With permissions missing it disables notify and starts PermissionUtil's request flow;
     * onActivityResult applies the theme when a PermissionUtil.REQUEST_CODE_GUIDE result arrives
     * with all permissions granted. Otherwise it opens the options dialog.
     */
    private void setThemeAfterPermission(ThemeData theme) {
        //检查是否开启通知栏权限
        if (!PermissionUtil.hasAllPermissions()) {
            CallShowApplication.getInstance().setNotifyEnabled(false);
            PermissionUtil.requestPermissions(this);
        } else {
            showSetThemeDialog(theme);
        }
    }

    /**
     * Retries with the stored selectedTheme and the last ringtone choice.
     */
    private void retrySetTheme() {
        applyTheme(useRingTheme);
    }

    /**
     * Without contacts, the result goes to onThemeSetResult. With contacts, success uses the
     * silent handler (current-theme flags unchanged) and both outcomes report the contact count
     * and ringtone choice.
     */
    private void applyTheme(boolean useRingTheme) {
        if (contactList == null || contactList.isEmpty()) {
            showLoading("正在设置主题");
            ThemeManager.applyThemeWithRingtone(this, selectedTheme, useRingTheme,
                    success -> onThemeSetResult(success));
        } else {
            showLoading("正在设置主题");
            ThemeManager.applyContactTheme(this, selectedTheme, useRingTheme,
                    contactList,
                    success -> {
                        hideLoading();
                        if (success) {
                            onSetSucceededSilently();
                            reportRingSetResult(true, contactList.size(), useRingTheme);
                        } else {
                            ToastUtil.show("主题设置失败，请重试");
                            reportRingSetResult(false, contactList.size(), useRingTheme);
                        }
                    });
        }
    }

    private void onThemeSetResult(boolean success) {
        if (success) {
            onSetThemeSucceeded();
        } else {
            onSetThemeFailed();
        }
    }

    /**
     * Starts applying the video theme as soon as set-show is tapped; its result is ignored, and
     * the user-facing result comes from applyTheme.
     */
    private void prepareTheme(ThemeData theme) {
        ThemeManager.applyVideoTheme(this, theme, success -> {
        });
    }

    /**
     * The sheet is built on first use and kept in the field; both buttons set the field to null,
     * so the next call rebuilds it with new views. needGuide is read before building because
     * building clears that preference.
     */
    private void showSetThemeDialog(ThemeData selectedTheme) {
        StatisticsUtil.trackDialogShow("视频详情页", 13);
        boolean needGuide = AppPreferences.isShowSetThemeGuide();
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(ThemeDetailsActivity.this);
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            final View view = LayoutInflater.from(ThemeDetailsActivity.this).inflate(R.layout.dialog_set_theme_select, null);
            RadioGroup radioGroupType = view.findViewById(R.id.radio_group_type);
            RadioGroup radioGroupRing = view.findViewById(R.id.radio_group_ring);
            RadioButton radioTypeDefault = view.findViewById(R.id.radio_type_default);
            ImageView btnClose = view.findViewById(R.id.btn_close);
            TextView btnSure = view.findViewById(R.id.btn_sure);
            View guideView = view.findViewById(R.id.guide_view);
            // The inline guide appears only once. On the next build needGuide is false, so the
            // show listener runs ThemeDialogHelper's guide instead, also only once.
            if (AppPreferences.isShowSetThemeGuide()) {
                guideView.setVisibility(View.VISIBLE);
                //启动过弹框后。不需要在弹出引导了
                AppPreferences.setShowSetThemeGuide(false);
            } else {
                guideView.setVisibility(View.GONE);
            }
            View btnSureGuide = view.findViewById(R.id.btn_sure_guide);
            TextView guideTips = view.findViewById(R.id.guide_tips);
            // Html.fromHtml renders the font tag so that part of the tip is drawn in its own
            // colour.
            guideTips.setText(Html.fromHtml("再点击一下，设置<font color=\"#F7800E\">来电秀</font>"));
            // Choosing contacts asks for the contacts permission group and, when granted, opens
            // the picker for REQUEST_CONTACTS. A denial re-checks default, which calls this
            // listener again and records the default choice.
            radioGroupType.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.radio_type_default) {
                    //默认联系人
                    StatisticsUtil.trackDialogClick("视频详情页", 13, "设置默认");
                } else if (checkedId == R.id.radio_type_contact) {
                    StatisticsUtil.trackDialogClick("视频详情页", 13, "设置联系人");
                    //手机联系人
                    PermissionUtil.requestPermission("android.permission-group.CONTACTS", ThemeDetailsActivity.this, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            DarkContactSelectActivity.startForResult(ThemeDetailsActivity.this, true, DarkContactSelectActivity.REQUEST_CONTACTS);
                        }

                        @Override
                        public void onDenied() {
                            radioTypeDefault.setChecked(true);
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            });
            // Ringtone radios only record statistics; the choice is read when the sure button is
            // pressed.
            radioGroupRing.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.radio_ring_default) {
                    //设置默认铃声
                    StatisticsUtil.trackDialogClick("视频详情页", 13, "设备原声");
                } else if (checkedId == R.id.radio_ring_theme) {
                    //设置视频铃声
                    StatisticsUtil.trackDialogClick("视频详情页", 13, "视频原声");
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            });
            // Sure and guide-sure clear contactList unless contacts is checked, then dismiss at
            // once. The permission callback runs later and reads the ringtone radio from the
            // dismissed view through the captured references. A denial does nothing.
            dialogClickListener = v -> {
                switch (v.getId()) {
                    case R.id.btn_close:
                        StatisticsUtil.trackDialogClick("视频详情页", 13, "关闭");
                        if (bottomSheetDialog != null && !isFinishing() && !isDestroyed()) {
                            bottomSheetDialog.dismiss();
                        }
                        bottomSheetDialog = null;
                        break;
                    case R.id.btn_sure:
                    case R.id.btn_sure_guide:
                        if (radioGroupType.getCheckedRadioButtonId() != R.id.radio_type_contact) contactList = null;
                        PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                int checkedRadioButtonId = radioGroupRing.getCheckedRadioButtonId();
                                boolean useRingTheme = false;
                                if (checkedRadioButtonId == R.id.radio_ring_theme) {
                                    useRingTheme = true;
                                }
                                ThemeDetailsActivity.this.useRingTheme = useRingTheme;
                                if (PermissionUtil.hasAllPermissions()) {
                                    StatisticsUtil.trackDialogClick("视频详情页", 13, "设置来电秀");
                                    applyTheme(useRingTheme);
                                } else {
                                    PermissionUtil.requestPermissions(ThemeDetailsActivity.this);
                                }
                            }

                            @Override
                            public void onDenied() {

                            }
                        });

                        if (bottomSheetDialog != null && !isFinishing() && !isDestroyed()) {
                            bottomSheetDialog.dismiss();
                        }
                        bottomSheetDialog = null;
                        break;
                    default:
                        break;
                }
            };
            btnClose.setOnClickListener(dialogClickListener);
            btnSure.setOnClickListener(dialogClickListener);
            btnSureGuide.setOnClickListener(dialogClickListener);
            // guide_view has no case of its own, so its clicks reach the default branch; the
            // listener only makes it consume touches.
            guideView.setOnClickListener(dialogClickListener);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setOnShowListener(dialog -> {
                if (AppPreferences.isShowDialogGuide()) {
                    if (!needGuide) {
                        ThemeDialogHelper.showGuide(ThemeDetailsActivity.this, view);
                        AppPreferences.setShowDialogGuide(false);
                    }
                }
            });
            // Makes Material's bottom-sheet container transparent so the inflated layout's own
            // background is what shows.
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
        if (bottomSheetDialog != null && !isFinishing() && !isDestroyed()) {
            bottomSheetDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ScenePageEvent event) {
        // Event 16 carries the result as the string "true" or anything else; it shows the success
        // dialog or the failure toast and records the result.
        if (event.getType() == 16) {
            if (TextUtils.equals(event.getData(), "true")) {
                SuccessfulSetupDialog.show(ThemeDetailsActivity.this);
                reportSetResult(true);
            } else {
                ToastUtil.show("主题设置失败，请重试");
                reportSetResult(false);
            }
        } else if (event.getType() == 18) {
            // Types 18 and 19 toggle only between VISIBLE and INVISIBLE, so a label hidden with
            // GONE by the countdown stays hidden.
            if (tvRedPackage.getVisibility() == View.VISIBLE) {
                tvRedPackage.setVisibility(View.INVISIBLE);
            }
        } else if (event.getType() == 19) {
            if (tvRedPackage.getVisibility() == View.INVISIBLE) {
                tvRedPackage.setVisibility(View.VISIBLE);
            }
        } else if (event.getType() == 20) {
            // Counts a permission tip only while this screen is resumed. Once the count reaches
            // the threshold and the current position has no set-show flag, the item's set-show
            // text is refreshed with false.
            if (!isResumed) {
                return;
            }
            AppPreferences.setPermissionTipsCount(AppPreferences.getPermissionTipsCount() + 1);
            int position = layoutManager.findFirstVisibleItemPosition();

            LogUtil.log(logTag, "count = " + AppPreferences.getPermissionTipsCount() + ", " + PermissionTipsDialog.TIPS_THRESHOLD + ", " + setShowFlags.get(position, false));
            if (AppPreferences.getPermissionTipsCount() >= PermissionTipsDialog.TIPS_THRESHOLD && !setShowFlags.get(position, false)) {
                VideoItemView itemView = getCurrentVideoItem();
                if (itemView != null) {
                    itemView.refreshItems();
                    itemView.updateSetShowText(false);
                }
            }
        } else if (event.getType() == 29 && isInitialSetShow) {
            if (isResumed) {
                CallShowApplication.getInstance().setNotifyEnabled(false);
                AppWidgetUtil.requestAddAppWidget(ThemeDetailsActivity.this, "视频详情页");
                isInitialSetShow = false;
                StatisticsUtil.trackAddAppWidget(event.getData(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
            } else {
                pendingSetup = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribe(ThemeEvent event) {
        // Type 24 with a ThemeData payload opens the share dialog; type 10 shows a toast only for
        // a Boolean true.
        if (event.getType() == 24 && event.getData() != null && event.getData() instanceof ThemeData) {
            new ShareThemeDialog(this, (ThemeData) event.getData(), "详情页").showDialog();
            StatisticsUtil.trackDialogShow("详情页", 25);
        } else if (event.getType() == 10 && event.getData() instanceof Boolean) {
            if ((Boolean) event.getData()) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the first-set flag (removed, then written false), shows the dialog, and flags
     * selectedTheme as current while clearing the flag on every other index except the one on
     * screen.
     */
    private void onSetThemeSucceeded() {
        AppPreferences.remove("isFirstSetShow");
        SuccessfulSetupDialog.show(ThemeDetailsActivity.this);
        hideLoading();
        selectedTheme.setCurrentTheme(true);
        int currentPosition = layoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i < themeList.size(); i++) {
            if (i != currentPosition) {
                ThemeData theme = themeList.get(i);
                theme.setCurrentTheme(false);
            }
        }
        VideoItemView itemView = getCurrentVideoItem();
        if (itemView != null) {
            itemView.refreshItems();
            itemView.updateSetShowText(true);
        }
        reportSetResult(true);
        AppPreferences.putBoolean("isFirstSetShow", false);
    }

    /**
     * Contact-path success: the same dialog and preference update, but the current-theme flags are
     * untouched and no statistics are recorded here, because the caller records them.
     */
    private void onSetSucceededSilently() {
        AppPreferences.remove("isFirstSetShow");
        SuccessfulSetupDialog.show(ThemeDetailsActivity.this);
        hideLoading();
        VideoItemView itemView = getCurrentVideoItem();
        if (itemView != null) {
            itemView.refreshItems();
            itemView.updateSetShowText(true);
        }
        AppPreferences.putBoolean("isFirstSetShow", false);
    }

    private void processVideoFile(File file, boolean useRingTheme) {
        if (file == null) {
            onSetThemeFailed();
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> onFileProcessed(useRingTheme));
    }

    private void onFileProcessed(boolean useRingTheme) {

        MediaDownloader.download(
                success -> onRingResult(success),
                useRingTheme);
    }

    private void onRingResult(boolean success) {
        if (success) {
            hideLoading();
            onSetThemeSucceeded();
        } else {
            onSetThemeFailed();
        }
    }

    private void onSetThemeFailed() {
        hideLoading();
        ToastUtil.show("主题设置失败，请重试");
        reportSetResult(false);
    }

    /**
     * 统计设置结果
     *
     * @param isSuccess 是否成功
     */
    private void reportSetResult(boolean isSuccess) {
        // The failure reason (code 3) is recorded before the current-theme check, so it is logged
        // even when no item is visible.
        if (!isSuccess) {
            StatisticsUtil.trackSetupFailReason(map -> map.put("app_setup_reason", 3));
        }
        ThemeData currentTheme = getCurrentTheme();
        if (currentTheme == null) {
            return;
        }
        StatisticsUtil.trackSetupResult(map -> {
            map.put("cs_app_is_make_result", isSuccess);
            // Template type is 1 for video themes and 2 otherwise; the index is the raw position,
            // ads included.
            map.put("cs_app_template_type", currentTheme.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", currentTheme.getTemplateTypeName());
            map.put("cs_app_template_name", currentTheme.getTitle());
            map.put("cs_app_template_id", currentTheme.getId());
            map.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
            map.put("cs_app_template_source", activityData.getPageName());
            map.put("cs_app_normal_video", true);
        });
    }

    /**
     * Same event as reportSetResult but marked as non-normal video, with the contact count and
     * ringtone choice added.
     */
    private void reportRingSetResult(boolean isSuccess, int contactSize, boolean useRingTheme) {
        if (!isSuccess) {
            StatisticsUtil.trackSetupFailReason(map -> map.put("app_setup_reason", 3));
        }
        ThemeData currentTheme = getCurrentTheme();
        if (currentTheme == null) {
            return;
        }
        StatisticsUtil.trackSetupResult(map -> {
            map.put("cs_app_is_make_result", isSuccess);
            map.put("cs_app_template_type", currentTheme.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", currentTheme.getTemplateTypeName());
            map.put("cs_app_template_name", currentTheme.getTitle());
            map.put("cs_app_template_id", currentTheme.getId());
            map.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
            map.put("cs_app_template_source", activityData.getPageName());
            map.put("cs_app_normal_video", false);
            map.put("cs_app_contact_amount", contactSize);
            map.put("cs_app_normal_ring", useRingTheme);
        });
    }

    /**
     * Exposure for one raw position; the bounds check and the getThemeAt null check both skip
     * invalid positions.
     */
    private void reportItemExposure(int position) {
        if (position < 0 || position >= themeList.size()) {
            return;
        }
        ThemeData currentTheme = getThemeAt(position);
        if (currentTheme == null) {
            return;
        }
        StatisticsUtil.trackTemplateShow(map -> {
            map.put("cs_app_template_type", currentTheme.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", currentTheme.getTemplateTypeName());
            map.put("cs_app_template_name", currentTheme.getTitle());
            map.put("cs_app_template_id", currentTheme.getId());
            map.put("cs_app_template_index", position);
            map.put("cs_app_template_source", activityData.getPageName());
        });
    }

    /**
     * Runs on every playItemVideo, so settling again on the same item counts another view.
     */
    private void reportItemClick(int position) {
        ThemeData currentTheme = getThemeAt(position);
        if (currentTheme == null) {
            return;
        }
        StatisticsUtil.trackThemeView(currentTheme, position, "详情页");
    }

    @Nullable
    private ThemeData getThemeAt(int position) {
        if (position < 0 || position >= themeList.size()) {
            return null;
        }
        return themeList.get(position);
    }

    /**
     * The player is paused before super.onPause; isResumed is cleared afterwards.
     */
    @Override
    protected void onPause() {
        playerView.pause();
        super.onPause();
        isResumed = false;
    }

    /**
     * The guide dialog is posted 200 ms later, once. Sign-in info is refreshed only after the
     * first load and while the current item hasn't watched its ad. The guide mask shows once after
     * 1 s when not auto-setup. Unless a widget prompt is pending, notify is enabled again on every
     * resume.
     */
    @Override
    protected void onResume() {
        PermissionGuideState.setActive(true);
        super.onResume();
        isResumed = true;
        playerView.resume();
        //回到详情页，判断引导
        if (showGuideOnResume && !isFinishing() && !isDestroyed()) {
            HandlerUtil.postDelayed(() -> showGuideDialog(), 200L);
            showGuideOnResume = false;
        }

        if (coinInfoLoaded && getCurrentVideoItem() != null && !getCurrentVideoItem().hasWatchedAd()) {
            requestRedPackageInfo();
        }
        if (!isAutoSetup) {
            if (AppPreferences.isShowGuideMask() && !isFinishing() && !isDestroyed()) {
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuideOverlay.show(ThemeDetailsActivity.this, findViewById(R.id.layout_root));
                        AppPreferences.setShowGuideMask(false);
                    }
                }, 1000L);

            }
        }
        if (pendingSetup) {
            pendingSetup = false;
            CallShowApplication.getInstance().setNotifyEnabled(false);
            AppWidgetUtil.requestAddAppWidget(ThemeDetailsActivity.this, "视频详情页");
            isInitialSetShow = false;
            StatisticsUtil.trackAddAppWidget("视频详情页", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        } else {
            CallShowApplication.getInstance().setNotifyEnabled(true);
        }
    }

    /**
     * Anchors the guide to the guide-line tag view; dismissing it clicks set-show, which then runs
     * with isAutoSetup still true and so skips the ad. Exceptions while showing are printed.
     */
    private void showGuideDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        View targetView = findViewById(R.id.activity_video_guiline_tag);
        try {
            GuideDialog guideDialog = GuideDialog.show(this, targetView);
            if (guideDialog != null) {
                guideDialog.setOnDismissListener(() -> clickSetShowButton());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * performClick runs whatever listener the current item has on its set-show button; ad items
     * without that view are skipped.
     */
    private void clickSetShowButton() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        View currentView = getCurrentItemView();
        if (currentView != null && currentView.findViewById(R.id.view_video_item_set_show) != null) {
            Optional.<View>ofNullable(currentView.findViewById(R.id.view_video_item_set_show)).ifPresent(View::performClick);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ///读出位置
        int lastItemIndex = savedInstanceState.getInt(SAVE_INSTANCE_STATE_KEY, -1);
    }

    /**
     * Stores savedPosition, which is -1 unless a permission guide returned without all
     * permissions.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存位置
        outState.putInt(SAVE_INSTANCE_STATE_KEY, savedPosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    /**
     * EventBus is registered here and unregistered in onDestroy after super, so the subscriber
     * methods work for the whole life of the activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the in-detail preference, releases the player, removes the list listener, cancels the
     * countdown, and destroys each ad that was created.
     */
    @Override
    public void onDestroy() {
        AppPreferences.setInThemeDetail(false);
        playerView.release();
        if (themeDataManager != null) {
            themeDataManager.removeListener(getPageTag());
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (setShowAd != null) {
            setShowAd.destroy();
            setShowAd = null;
        }
        if (advertisementAd != null) {
            advertisementAd.destroy();
            advertisementAd = null;
        }
        if (redPackageAd != null) {
            redPackageAd.destroy();
            redPackageAd = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The first back ever finishes directly, and finishWithResult records it. On later visits
        // a loaded redPackage ad is shown first, and its close or show failure finishes the
        // activity.
        if (!isFirstBackPress && redPackageAdLoaded) {
            redPackageAd.show();
        } else {
            finishWithResult();
        }
    }

    @OnClick({R.id.view_video_item_redpackage})
    public void onRedPackageClick(View view) {
        // Opens FuLiActivity through ActivityNavigator and records the click.
        Intent intent = new Intent(this, FuLiActivity.class);
        ActivityNavigator.startActivity(this, intent);
        StatisticsUtil.trackClick("视频详情页", "拆红包", "");
    }

    /**
     * Any previous worker is destroyed first. The ad is requested only when RandomUtil.nextInt(0,
     * 10) returns 3 or less and slot "8" has a configured id. Load failure clears the ready flag
     * and records request result 0; show records result 1.
     */
    private void loadRedPackageAd() {
        if (redPackageAd != null) {
            redPackageAd.destroy();
            redPackageAd = null;
        }

        boolean isShowAd = RandomUtil.nextInt(0, 10) <= 3;
        String adId = AdConfigManager.getInstance().getAdId("8");
        String statisticsAdId = AdConfigManager.getInstance().getStatisticsId("8");
        if (isShowAd && !TextUtils.isEmpty(adId)) {
            AdContainer adContainer = new AdContainer();
            adContainer.setContainer(null);
            redPackageAd = new AdWorker(this, adId, adContainer, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // 广告加载成功时调用
                    redPackageAdLoaded = true;
                    Log.e(logTag, "onAdLoaded");
                }

                @Override
                public void onAdFailed(String msg) {
                    // 广告请求失败时调用
                    Log.e(logTag, "onAdFailed");
                    redPackageAdLoaded = false;
                    StatisticsUtil.trackAdRequest(11, statisticsAdId, "", adId, 0);
                }

                @Override
                public void onAdClicked() {
                    // 广告被点击时触发
                    Log.e(logTag, "onAdClicked");
                    int position = layoutManager.findFirstVisibleItemPosition();
                    StatisticsUtil.trackAdClick(statisticsAdId, 5, position, adId, 11, "");
                }

                @Override
                public void onAdShowed() {
                    Log.e(logTag, "onAdShowed");
                    int position = layoutManager.findFirstVisibleItemPosition();
                    StatisticsUtil.trackAdShow(statisticsAdId, 5, position, adId, 11, "");
                    StatisticsUtil.trackAdRequest(11, statisticsAdId, "", adId, 1);
                }

                @Override
                public void onAdShowFailed() {
                    Log.e(logTag, "onAdShowFailed");
                    finishWithResult();
                }

                @Override
                public void onAdClosed() {
                    // 广告关闭时调用
                    Log.e(logTag, "onAdClosed");
                    finishWithResult();
                }
            });

            redPackageAd.load();
        }
    }

    /**
     * Slot "7" ad, shown as soon as it loads. A load failure, a show failure, a close or a missing
     * slot id each push the flags to the adapter, refresh the current item's set-show text with
     * true, and continue with setThemeAsRingtone.
     */
    private void loadSetShowAd() {
        if (setShowAd != null) {
            setShowAd.destroy();
            setShowAd = null;
        }
        AdContainer adContainer = new AdContainer();
        adContainer.setContainer(null);
        String adId = AdConfigManager.getInstance().getAdId("7");
        String statisticsAdId = AdConfigManager.getInstance().getStatisticsId("7");
        if (!TextUtils.isEmpty(adId)) {
            setShowAd = new AdWorker(this, adId, adContainer, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // 广告加载成功时调用
                    Log.e(logTag, "onAdLoaded");
                    setShowAd.show();
                }

                @Override
                public void onAdFailed(String msg) {
                    // 广告请求失败时调用
                    Log.e(logTag, "onAdFailed");
                    adapter.setShowStates(setShowFlags);
                    VideoItemView itemView = getCurrentVideoItem();
                    if (itemView != null) {
                        itemView.refreshItems();
                        itemView.updateSetShowText(true);
                    }
                    setThemeAsRingtone();
                    StatisticsUtil.trackAdRequest(10, statisticsAdId, "", adId, 0);
                }

                @Override
                public void onAdClicked() {
                    // 广告被点击时触发
                    Log.e(logTag, "onAdClicked");
                    int position = layoutManager.findFirstVisibleItemPosition();
                    StatisticsUtil.trackAdClick(statisticsAdId, 5, position, adId, 12, "");
                }

                @Override
                public void onAdShowed() {
                    Log.e(logTag, "onAdShowed");
                    int position = layoutManager.findFirstVisibleItemPosition();
                    StatisticsUtil.trackAdShow(statisticsAdId, 5, position, adId, 12, "");
                    StatisticsUtil.trackAdRequest(10, statisticsAdId, "", adId, 1);
                    // Shown while the ad plays; setting continues only after the ad closes.
                    ToastUtil.showLong("来电秀设置中\n倒计时结束前请勿退出");
                }

                @Override
                public void onAdShowFailed() {
                    Log.e(logTag, "onAdShowFailed");
                    adapter.setShowStates(setShowFlags);
                    VideoItemView itemView = getCurrentVideoItem();
                    if (itemView != null) {
                        itemView.refreshItems();
                        itemView.updateSetShowText(true);
                    }
                    setThemeAsRingtone();
                }

                @Override
                public void onAdClosed() {
                    // 广告关闭时调用
                    Log.e(logTag, "onAdClosed");
                    ToastUtil.show("解锁成功");
                    adapter.setShowStates(setShowFlags);
                    VideoItemView itemView = getCurrentVideoItem();
                    if (itemView != null) {
                        itemView.refreshItems();
                        itemView.updateSetShowText(true);
                    }
                    setThemeAsRingtone();
                }
            });
            setShowAd.load();
        } else {
            //没有广告位配置，直接设置
            adapter.setShowStates(setShowFlags);
            VideoItemView itemView = getCurrentVideoItem();
            if (itemView != null) {
                itemView.refreshItems();
                itemView.updateSetShowText(true);
            }
            setThemeAsRingtone();
        }
    }

    /**
     * Always returns RESULT_OK. "data1" is the index among non-ad items and is left out when the
     * current item is an ad or the list is null.
     */
    private void finishWithResult() {
        if (isFirstBackPress) {
            AppPreferences.putBoolean("isFirstBackThemeDetail", false);
        }
        Intent intent = new Intent();
        int index = layoutManager.findFirstVisibleItemPosition();
        //过滤掉广告的位置
        if (!isCurrentItemAdvertisement() && themeList != null) {
            intent.putExtra("data1", countVisibleBefore(index));
        }
        setResult(RESULT_OK, intent);
        StatisticsUtil.trackClick("视频详情页", "返回", "");
        finish();
    }

    /**
     * Inverse of readIntentData's conversion: for [A, ad, B, C], position 2 (B) yields 1 and
     * position 1 (the ad) yields 0. Math.max keeps the result at 0 or more when the list is empty
     * or starts with ads.
     */
    private int countVisibleBefore(int position) {
        int visibleIndex = -1;
        int index = -1;
        for (ThemeData theme : themeList) {
            if (!theme.isAdvertisement()) {
                visibleIndex++;
            }
            index++;
            if (index == position) {
                break;
            }
        }

        return Math.max(0, visibleIndex);
    }

    /**
     * False when nothing is visible or the position is out of range.
     */
    private boolean isCurrentItemAdvertisement() {
        ThemeData currentTheme = getThemeAt(layoutManager.findFirstVisibleItemPosition());
        return currentTheme != null && currentTheme.isAdvertisement();
    }

    /**
     * Adapter callback that writes an ad's title into the current item's title view; empty titles
     * are ignored.
     */
    private void showAdTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Optional.ofNullable(getCurrentItemView().findViewById(R.id.item_advertisement_title)).ifPresent(titleView -> {
            ((TextView) titleView).setText(title);
        });
    }

    private void destroyStaleAdvertisement() {
        if (advertisementAd == null) {
            return;
        }
        if (isAdvertisementCurrent()) {
            //还是同一个广告，继续复用
            return;
        }
        advertisementAd.destroy();
        clearAdContainer();
        advertisementAd = null;
    }

    private void clearAdContainer() {
        Optional.<View>ofNullable(getCurrentItemView().findViewById(R.id.item_advertisement_container))
                .ifPresent(ThemeDetailsActivity::clearChildViews);
    }

    private static void clearChildViews(View view) {
        ((ViewGroup) view).removeAllViews();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private boolean isAdvertisementCurrent() {
        if (advertisementAd == null) {
            return false;
        }
        return Objects.equals(Optional
                        .ofNullable(getCurrentTheme())
                        .map(ThemeData::getAdvertisement)
                        .map(Advertisement::getRedirectId)
                        .orElse(""),
                advertisementAd.getPositionId());
    }

    private void updatePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        isPermissionGranted = true;
                    }

                    @Override
                    public void onDenied() {
                        isPermissionGranted = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                isPermissionGranted = false;
            }
        } else {
            isPermissionGranted = true;
        }
    }
}
