/*
 * Shows a vertically paged list of call-show themes, plays the video of the first visible item,
 * and lets the user apply that theme to the whole device or to chosen contacts. A shared theme
 * loader fills themeList through onThemeListLoaded. Scroll-idle, refresh completion and the
 * adapter's cover callback all lead to playVideoAt, which moves one reused VideoPlayerView between
 * item views. Tapping the set button may first run an unlock ad; applyCurrentTheme then reports
 * usage, checks permissions through a guide activity whose result comes back in onActivityResult,
 * and opens a bottom-sheet dialog whose confirm calls applyTheme. EventBus events, registered in
 * onCreate and unregistered in onDestroy, deliver setup results, toggle a red-package label and
 * count permission tips.
 */
package com.obraren.callshow.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalBoolean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.activity.PermissionGuideActivity;
import com.test.rommatch.activity.PermissionGuideState;
import com.test.rommatch.dialog.PermissionTipsDialog;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.DarkContactSelectActivity;
import com.obraren.callshow.adapter.DarkThemeDetailsAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.base.view.LoadFailView;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.config.AdConfigManager;
import com.obraren.callshow.guide.ThemeDialogHelper;
import com.obraren.callshow.dialog.SuccessfulSetupDialog;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeDataManager;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.CallShowRefreshHeader;
import com.obraren.callshow.view.DarkVideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.callshow.view.dialog.ShareThemeDialog;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdContainer;
import com.obraren.sceneadsdk.ad.listener.AdListener;
import com.obraren.sceneadsdk.event.ScenePageEvent;
import com.obraren.sceneadsdk.event.ThemeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most "current" lookups read the layout manager's first visible position at call time, so
 * callbacks that run after a delay act on whatever item is on screen then.
 */
public class DarkRecommendShowFragment extends BaseFragment {

    /**
     * Used only as the log tag in the unlock-ad callbacks.
     */
    private final String TAG = getClass().getName();

    @BindView(R.id.activity_video_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.theme_list_smartrefreshlayout)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.loadFailView)
    LoadFailView mLoadFailView;

    @BindView(R.id.view_video_item_redpackage)
    TextView tvRedPackage;

    /**
     * Set by applyCurrentTheme from the first visible item and read later by applyTheme and
     * onSetupSucceeded. This lets the theme picked when setup began be applied after the dialog or
     * the permission guide returns.
     */
    private ThemeData currentTheme;
    private LinearLayoutManager layoutManager;
    /**
     * Passed to the adapter at construction. onThemeListLoaded refills it in place with clear and
     * addAll, then calls notifyDataSetChanged.
     */
    private List<ThemeData> themeList;
    private DarkThemeDetailsAdapter themeAdapter;
    private ThemeDataManager themeDataLoader;
    private View.OnClickListener dialogClickListener;

    /**
     * A single player instance, created once in initView. playVideoAt detaches it from its old
     * parent and attaches it to the item being played.
     */
    private VideoPlayerView videoPlayerView;
    /**
     * Built lazily by showThemeSelectDialog and set back to null whenever a button dismisses it,
     * so the next call builds it fresh. onActivityResult also reads it to reset the contact radio.
     */
    private BottomSheetDialog themeSelectDialog;
    private int currentPosition;
    /**
     * Null or empty means applyTheme takes the whole-device path. It is filled from the contact
     * picker result and cleared when the dialog is confirmed with a non-contact type.
     */
    private ArrayList<ContactInfo> selectedContacts;
    /**
     * Set by both refresh listeners. The delayed task in onThemeListLoaded restarts playback only
     * when it is set, then clears it.
     */
    private boolean isRefreshing;
    private AdWorker feedAd;
    /**
     * At most one unlock ad is held; showUnlockAd destroys the previous one before creating
     * another.
     */
    private AdWorker unlockAd;
    /**
     * The last ringtone choice from the dialog, reused when the permission guide returns and
     * applyTheme runs without the dialog.
     */
    private boolean useRingtoneTheme = true;
    /**
     * Toggled by onPause and onResume, including their manual calls, and used to ignore type-20
     * events while this fragment is not active.
     */
    private boolean isResumed = false;
    /**
     * Adapter positions already marked as unlocked. A tap on a marked position applies directly
     * without an ad. The map is handed to the adapter through setShowStates after each unlock or
     * success.
     */
    private LongSparseArray<Boolean> setShowStateMap = new LongSparseArray<>();

    /**
     * When true, the set button navigates away instead of setting, and playVideoAt relabels that
     * button.
     */
    private boolean isSetupMode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_show;
    }

    @Override
    protected void initView(Bundle args) {
        themeList = new ArrayList<>();
        // The loader is a shared instance keyed by name. The listener is registered under the page
        // tag so onDestroy can remove exactly this registration. refresh starts the first load,
        // whose result arrives in onThemeListLoaded.
        themeDataLoader = ThemeDataManager.getInstance("recommend_show");
        themeDataLoader.addListener(getPageTag(), this::onThemeListLoaded);
        themeDataLoader.refresh();
        currentPosition = 0;
        initRefreshLayout();
        videoPlayerView = new VideoPlayerView(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        themeAdapter = new DarkThemeDetailsAdapter(themeList, getActivity(), currentPosition);
        // The adapter calls back with an item to play. If the fragment is not the visible tab,
        // onPause runs straight after, which clears isResumed.
        themeAdapter.setCoverListener(new DarkThemeDetailsAdapter.CoverListener() {
            @Override
            public void onCover(DarkVideoItemView item, int position) {
                playVideoAt(item, position);
                if (!getUserVisibleHint()) {
                    onPause();
                }
            }
        });
        themeAdapter.setHomeMode(true);
        themeAdapter.setLinearLayoutManager(layoutManager);
        // Snapping makes every scroll settle on one whole item, so the first visible position is
        // the item on screen, which every position lookup here relies on.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // On idle an ad item only resets the player. Any other item starts playing at
                    // the first visible position. The cast yields null when no view is found, and
                    // playVideoAt returns early on null.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isCurrentItemAd()) {
                            videoPlayerView.resetPlayer();
                            return;
                        }

                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        DarkVideoItemView view = (DarkVideoItemView) layoutManager.findViewByPosition(firstVisiblePosition);
                        playVideoAt(view, firstVisiblePosition);
                        StatisticsUtil.trackClick("首页-推荐", "滑动切换", "");
                        break;

                }
            }
        });

        mRecyclerView.scrollToPosition(currentPosition);
        mRecyclerView.setAdapter(themeAdapter);
        themeAdapter.setOnItemChildClickListener(this::onItemChildClick);


        StatisticsUtil.trackPageView("首页-推荐", "");
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int index) {
        switch (view.getId()) {
            // Child views are told apart by id; each branch reads the theme from the first visible
            // item, not from the index argument.
            case R.id.item_advertisement_go_details:
                onAdvertisementClick();
                break;

            case R.id.view_video_item_set_show:

                // In setup mode the tap only navigates and skips every unlock and apply step
                // below.
                if (isSetupMode) {
                    ActivityNavigator.navigate(7, getActivity());
                    return;
                }

                //设置来电秀
                ThemeData theme = getCurrentTheme();
                // Null when nothing is visible or the list is empty. A theme already flagged
                // current is not set again.
                if (theme == null || theme.isCurrentTheme()) {
                    return;
                }

                // Runs for every accepted tap before the ad gate below; its callback
                // onThemeUnlocked ignores the result.
                unlockThemeThenSet(theme);
                // Defaults to true and is written false by onSetupSucceeded or
                // onContactSetupSucceeded after the first success.
                boolean isFirstSetShow = AppPreferences.getBoolean("isFirstSetShow", true);

                //该位置已标记过，直接设置
                if (setShowStateMap.get(index, false)) {
                    // get(index, false) returns false for any position never put in the map, so
                    // only unlocked positions reach here.
                    applyCurrentTheme();

                } else {
                    // Until the first setup succeeds, the ad is shown only when the persisted
                    // count has reached TIPS_THRESHOLD and permissions are missing. After that,
                    // every unmarked index goes through the ad.
                    if (isFirstSetShow) {
                        //次数达到上限且没有权限时，先展示解锁广告
                        if (AppPreferences.getPermissionTipsCount() >= PermissionTipsDialog.TIPS_THRESHOLD
                                && !PermissionUtil.hasAllPermissions()) {
                            // The mark is stored before the ad loads, so every ad callback can
                            // pass it to the adapter. Example: after a first success, a tap on
                            // unmarked index 3 puts 3 to true and shows the ad. When the ad
                            // closes, applyCurrentTheme runs, and a later success puts 3 to true
                            // again.
                            setShowStateMap.put(index, true);
                            showUnlockAd();

                        } else {
                            applyCurrentTheme();
                        }

                    } else {
                        setShowStateMap.put(index, true);
                        showUnlockAd();
                    }
                }

                StatisticsUtil.trackClick("首页-推荐", "设为来电秀", "");
                break;
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        if (mSmartRefreshLayout != null && getUserVisibleHint()) {
            mRecyclerView.scrollToPosition(0);
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void initRefreshLayout() {
        mLoadFailView.setOnRefreshListener(new LoadFailView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Calls the fragment's own onPause to clear isResumed and the player's pause lock.
                // It then resets the loading and fail overlays before setting isRefreshing and
                // reloading.
                onPause();
                hideLoading();
                mLoadFailView.hide();
                isRefreshing = true;
                showLoading("正在重新加载");
                themeDataLoader.refresh();
            }
        });

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Same reload path as the fail-view retry, but without a loading dialog, since the
                // pull header shows progress.
                onPause();
                isRefreshing = true;
                themeDataLoader.refresh();
            }
        });

        mSmartRefreshLayout.setEnableRefresh(true);
        // Only whole-list refresh is supported; load-more is turned off because the loader is only
        // ever refreshed.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setRefreshHeader(new CallShowRefreshHeader(getActivity()));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //fragment不可见时停止视频播放
        if (videoPlayerView != null) {
            if (isVisibleToUser) {
                onResume();

            } else {
                onPause();
            }
        }
    }

    private void onAdvertisementClick() {
        ThemeData theme = getCurrentTheme();
        if (theme == null) {
            return;
        }

        // Yields false when the theme has no advertisement, so those themes take the redirect
        // branch.
        OptionalBoolean ad = Optional.ofNullable(theme.getAdvertisement())
                .mapToBoolean(Advertisement::isSdkAd);

        //原生广告
        if (ad.orElse(false)) {
            // For an SDK ad, the click is forwarded to the ad container in the current item view
            // with performClick, so the ad's own handler processes it.
            View containerView = getCurrentItemView().findViewById(R.id.item_advertisement_container);
            Optional.ofNullable(containerView).ifPresent(View::performClick);

        //站点里的广告
        } else {
            // For a non-SDK ad, a redirect payload is built with redirectType, an optional
            // redirectUrl array when URLs exist, and redirectId. It is then handed to the
            // navigator as a JSON string.
            JSONObject jsonObject = new JSONObject();
            Advertisement advertisement = theme.getAdvertisement();

            try {
                jsonObject.put("redirectType", advertisement.getRedirectType());
                if (advertisement.getRedirectUrls() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : advertisement.getRedirectUrls()) {
                        array.put(url);
                    }

                    jsonObject.put("redirectUrl", array);
                }

                jsonObject.put("redirectId", advertisement.getRedirectId());
                ActivityNavigator.handleRedirect(getActivity(), jsonObject.toString(), null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onThemeListLoaded(Optional<ThemeListData> listData) {
        hideLoading();
        mSmartRefreshLayout.finishRefresh();
        // A failed result or an empty Optional shows the fail view and returns, leaving the
        // current list and adapter untouched.
        if (listData.mapToBoolean(ThemeListData::isFailure).orElse(false) || listData.isEmpty()) {
            mLoadFailView.show();
            return;
        }

        // Themes are read back from the loader rather than from listData. An empty list keeps the
        // previous items on screen.
        List<ThemeData> themeDataList = themeDataLoader.getThemes(false);
        if (!themeDataList.isEmpty()) {
            themeList.clear();
            themeList.addAll(themeDataList);
            themeAdapter.notifyDataSetChanged();
        }

        // The 600 ms delay gives the RecyclerView time to lay out the new items before
        // getCurrentVideoItem looks up the first visible view. Only a refresh started here sets
        // isRefreshing, so the first load in initView does not trigger this.
        mSmartRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing) {
                    playVideoAt(getCurrentVideoItem(), 0);
                    isRefreshing = false;
                    onResume();
                }
            }
        }, 600);
    }

    /**
     * Requests runtime permissions, then re-checks the current theme. It applies when every
     * permission is held and otherwise opens the guide, whose result returns through
     * onActivityResult with REQUEST_CODE_GUIDE. A denial does nothing.
     */
    private void requestPermissionThenSet() {
        PermissionUtil.requestPermissions(getActivity(), new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                ThemeData theme = getCurrentTheme();
                if (theme == null || theme.isCurrentTheme()) {
                    return;
                }

                if (PermissionUtil.hasAllPermissions()) {
                    applyCurrentTheme();
                } else {
                    startActivityForResult(new Intent(getActivity(), PermissionGuideActivity.class), PermissionUtil.REQUEST_CODE_GUIDE);
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void showUnlockAd() {
        if (unlockAd != null) {
            unlockAd.destroy();
            unlockAd = null;
        }

        AdContainer container = new AdContainer();
        // No view container is supplied to the ad; it is loaded with only the activity and the
        // listener.
        container.setContainer(null);
        String adSceneId = AdConfigManager.getInstance().getStatisticsId("7");
        String adId = AdConfigManager.getInstance().getAdId("7");

        //没有广告位时直接设置
        if (TextUtils.isEmpty(adId) || getActivity() == null) {
            themeAdapter.setShowStates(setShowStateMap);
            DarkVideoItemView itemView = getCurrentVideoItem();
            if (itemView != null) {
                itemView.updateSetShowText(true);
                itemView.setUnlocked(true);
            }

            applyCurrentTheme();
            return;
        }

        // Load success calls show. Failure, show failure and close all run the same sequence: push
        // the marks to the adapter, show the item as unlocked and call applyCurrentTheme. The
        // theme is therefore applied whether or not the ad plays, but only after it closes when it
        // does play.
        unlockAd = new AdWorker(getActivity(), adId, container, new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "onAdLoaded");
                unlockAd.show();
            }

            @Override
            public void onAdFailed(String message) {
                Log.e(TAG, "onAdFailed");
                // Ad request outcome is recorded with 0 here and with 1 in onAdShowed.
                StatisticsUtil.trackAdRequest(10, adSceneId, "", adId, 0);
                themeAdapter.setShowStates(setShowStateMap);
                DarkVideoItemView itemView = getCurrentVideoItem();
                if (itemView != null) {
                    itemView.updateSetShowText(true);
                    itemView.setUnlocked(true);
                }

                applyCurrentTheme();
            }

            @Override
            public void onAdClicked() {
                Log.e(TAG, "onAdClicked");
                // The position is read when the click happens, so it reflects the item visible at
                // that moment.
                int position = layoutManager.findFirstVisibleItemPosition();
                StatisticsUtil.trackAdClick(adSceneId, 5, position, adId, 12, "");
            }

            @Override
            public void onAdShowed() {
                Log.e(TAG, "onAdShowed");
                int position = layoutManager.findFirstVisibleItemPosition();
                StatisticsUtil.trackAdShow(adSceneId, 5, position, adId, 12, "");

                StatisticsUtil.trackAdRequest(10, adSceneId, "", adId, 1);
                // A showing ad does not apply anything; applying waits for onAdClosed.
                ToastUtil.showLong("来电秀设置中\n倒计时结束前请勿退出");
            }

            @Override
            public void onAdShowFailed() {
                Log.e(TAG, "onAdShowFailed");

                themeAdapter.setShowStates(setShowStateMap);
                DarkVideoItemView itemView = getCurrentVideoItem();
                if (itemView != null) {
                    itemView.updateSetShowText(true);
                    itemView.setUnlocked(true);
                }

                applyCurrentTheme();
            }

            @Override
            public void onAdClosed() {
                Log.e(TAG, "onAdClosed");
                ToastUtil.show("解锁成功");
                themeAdapter.setShowStates(setShowStateMap);
                DarkVideoItemView itemView = getCurrentVideoItem();
                if (itemView != null) {
                    itemView.updateSetShowText(true);
                    itemView.setUnlocked(true);
                }

                applyCurrentTheme();


            }

        });

        unlockAd.load();
    }

    @Nullable
    private ThemeData getCurrentTheme() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        return getThemeAt(firstVisiblePosition);
    }

    @Nullable
    private DarkVideoItemView getCurrentVideoItem() {
        if (isCurrentItemAd()) {
            return null;
        }

        return (DarkVideoItemView) getCurrentItemView();
    }

    /**
     * May return null when no view exists at the first visible position.
     */
    private View getCurrentItemView() {
        return layoutManager.findViewByPosition(getFirstVisiblePosition());
    }

    private int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Precondition: position must index into themeList, because themeList.get is called without a
     * bounds check. Callers pass a layout-manager position or 0.
     */
    public void playVideoAt(DarkVideoItemView itemView, int position) {
        if (itemView == null) {
            return;
        }

        // Setup mode relabels the set button each time an item starts playing.
        if (isSetupMode) {
            TextView textView = itemView.findViewById(R.id.view_video_item_set_show);
            textView.setText("更改");
        }

        itemView.setPlayerView(videoPlayerView);
        // Tracking and the loader's current position update before the same-theme check, so every
        // call counts a detail view even when playback continues.
        trackDetailView(position);
        themeDataLoader.setCurrentPosition(position);

        ThemeData theme = themeList.get(position);
        // The same theme already playing keeps playing without a reset, for example when idle
        // fires again on the same item.
        if (videoPlayerView.isPlayingTheme(theme)) {
            return;
        }

        // The player is reset and removed from its old parent before being added elsewhere, since
        // a View attached to another parent cannot be added again.
        videoPlayerView.resetPlayer();
        if (videoPlayerView.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) videoPlayerView.getParent();
            viewGroup.removeView(videoPlayerView);
        }

        // Non-video themes leave the player reset and detached, so nothing plays over an image
        // theme.
        if (!theme.isVideo()) {
            return;
        }

        ViewGroup parent = itemView.findViewById(R.id.view_video_item_video_parent);
        parent.addView(videoPlayerView);

        // The loading overlay is hidden once the video finishes loading.
        videoPlayerView.setLoadCompleteListener(this::hideLoading);
        videoPlayerView.bindTheme(theme);
        StatisticsUtil.trackClick("首页-推荐", "播放视频", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The guide result counts only with RESULT_OK and non-null data. Notifications, turned off
        // before the guide opened in applyCurrentTheme, are turned back on. With all permissions
        // the theme is applied directly, without the dialog. Otherwise the tips dialog runs
        // applyThemeWithRingtone from its callback.
        if (resultCode == Activity.RESULT_OK && requestCode == PermissionUtil.REQUEST_CODE_GUIDE) {
            if (data != null) {
                CallShowApplication.getInstance().setNotifyEnabled(true);
                if (PermissionUtil.hasAllPermissions()) {
                    applyTheme(useRingtoneTheme);

                } else {
                    if (getActivity() == null) {
                        return;
                    }

                    PermissionTipsDialog.show(getActivity(), this::applyThemeWithRingtone);
                }
            }
            // Returning here keeps a guide result from falling through into the contact branch.
            return;
        }

        //从联系人返回
        if (requestCode == 64) {
            if (themeSelectDialog == null) {
                return;
            }
            RadioButton defaultRB = themeSelectDialog.findViewById(R.id.radio_type_default);
            if (defaultRB == null) {
                return;
            }

            //选择联系人点击取消或点击返回
            if (resultCode != Activity.RESULT_OK || data == null) {
                defaultRB.setChecked(true);

            } else {
                // Stored for later; nothing is applied until the dialog's confirm button calls
                // applyTheme.
                selectedContacts = data.getParcelableArrayListExtra("contacts");
                if (selectedContacts == null || selectedContacts.isEmpty()) {
                    defaultRB.setChecked(true);
                }
            }
        }
    }

    private void applyCurrentTheme() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // Covers -1 from an empty or unlaid-out list, as well as positions past the end.
        if (firstVisiblePosition < 0 || firstVisiblePosition >= themeList.size()) {
            return;
        }

        ThemeData theme = themeList.get(firstVisiblePosition);
        // Stored before the null check, so a null entry also replaces any earlier currentTheme.
        currentTheme = theme;

        if (theme == null) {
            return;
        }

        // Reports use of the template before any permission check, so the count is sent even if
        // setup never finishes. The response goes to onUseCountReported.
        RequestUtil.request("/callshow-account/api/app/material/addlikeorusecount",
                AddLikeOrUseCountData.class,
                params -> putLikeOrUseParams(theme, params),
                result -> onUseCountReported(result));

        //没有权限时需要先申请再设置
        if (!PermissionUtil.hasAllPermissions()) {
            // Without every permission, the guide opens. Its result continues in onActivityResult,
            // which applies without showing the dialog, using the last useRingtoneTheme and
            // selectedContacts.
            CallShowApplication.getInstance().setNotifyEnabled(false);
            startActivityForResult(new Intent(getActivity(), PermissionGuideActivity.class), PermissionUtil.REQUEST_CODE_GUIDE);

        } else {
            showThemeSelectDialog(theme);
        }
    }

    /**
     * Fills the request body for the usage report: the template id and a fixed actionType of 2.
     */
    private static void putLikeOrUseParams(ThemeData theme, Map params) {
        params.put("templateId", theme.getId());
        params.put("actionType", 2);
    }

    /**
     * A no-argument form, so it can be passed as a method reference to PermissionTipsDialog.
     */
    private void applyThemeWithRingtone() {
        applyTheme(useRingtoneTheme);
    }

    private void applyTheme(boolean withRingtone) {
        // Both branches show the loading overlay. The result handlers hide it, on success and on
        // failure.
        if (selectedContacts == null || selectedContacts.isEmpty()) {
            showLoading("正在设置主题");
            ThemeManager.applyThemeWithRingtone(getActivity(), currentTheme, withRingtone,
                    result -> onThemeSetResult(result));

        } else {
            showLoading("正在设置主题");
            ThemeManager.applyContactTheme(getActivity(), currentTheme, withRingtone, selectedContacts,
                    result -> onContactThemeSetResult(withRingtone, result));
        }
    }

    /**
     * The contact count for analytics is read when the result arrives, from selectedContacts as it
     * is then.
     */
    private void onContactThemeSetResult(boolean withRingtone, boolean result) {
        hideLoading();
        if (result) {
            onContactSetupSucceeded();
            trackContactSetupResult(true, selectedContacts.size(), withRingtone);

        } else {
            ToastUtil.show("主题设置失败，请重试");
            trackContactSetupResult(false, selectedContacts.size(), withRingtone);
        }
    }

    private void onThemeSetResult(boolean success) {
        if (success) {
            onSetupSucceeded();

        } else {
            onSetupFailed();
        }
    }

    /**
     * Hands the theme to ThemeManager.applyVideoTheme; the unlock flag passed back to
     * onThemeUnlocked is not used.
     */
    private void unlockThemeThenSet(ThemeData themeData) {
        ThemeManager.applyVideoTheme(getContext(), themeData, unlocked -> onThemeUnlocked(unlocked));
    }

    private void showThemeSelectDialog(ThemeData theme) {
        StatisticsUtil.trackDialogShow("首页-推荐",13);
        // The dialog is built once and reused until a button dismisses it. Rebuilding resets both
        // radio groups to their layout defaults.
        if (themeSelectDialog == null) {
            themeSelectDialog = new BottomSheetDialog(getActivity());
            // Back and outside taps are disabled, so only the close and confirm buttons end the
            // dialog, and both null the field.
            themeSelectDialog.setCancelable(false);
            themeSelectDialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_dark_set_theme_select, null);
            RadioGroup typeRG = view.findViewById(R.id.radio_group_type);
            RadioGroup ringtoneTypeRG = view.findViewById(R.id.radio_group_ring);
            RadioButton defaultTypeRB = view.findViewById(R.id.radio_type_default);
            ImageView closeIV = view.findViewById(R.id.btn_close);
            TextView btnSure = view.findViewById(R.id.btn_sure);
            View guideView = view.findViewById(R.id.guide_view);

            // The in-dialog guide overlay shows only on the first build ever; its preference is
            // cleared at once.
            if (AppPreferences.isShowSetThemeGuide()) {
                guideView.setVisibility(View.VISIBLE);
                AppPreferences.setShowSetThemeGuide(false);

            } else {
                guideView.setVisibility(View.GONE);
            }

            View btnSureGuide = view.findViewById(R.id.btn_sure_guide);
            TextView guideTips = view.findViewById(R.id.guide_tips);
            guideTips.setText(Html.fromHtml("再点击一下，设置<font color=\"#F7800E\">来电秀</font>"));

            typeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_type_default) {
                        StatisticsUtil.trackDialogClick("首页-推荐",13,"设置默认");

                    } else if (checkedId == R.id.radio_type_contact) {
                        StatisticsUtil.trackDialogClick("首页-推荐",13,"设置联系人");
                        PermissionUtil.requestPermission(Manifest.permission_group.CONTACTS, getActivity(),
                                new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                DarkContactSelectActivity.startForResultFromFragment(DarkRecommendShowFragment.this, true, 64);
                            }

                            @Override
                            public void onDenied() {
                                defaultTypeRB.setChecked(true);
                            }
                        });
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });

            ringtoneTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_ring_default) {
                        StatisticsUtil.trackDialogClick("首页-推荐",13,"设备原声");

                    } else if (checkedId == R.id.radio_ring_theme) {
                        StatisticsUtil.trackDialogClick("首页-推荐",13,"视频原声");
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });

            dialogClickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The close button, the confirm button and its guide twin share this listener;
                    // the switch picks the action by view id.
                    switch (v.getId()) {
                        case R.id.btn_close:
                            StatisticsUtil.trackDialogClick("首页-推荐",13,"关闭");
                            themeSelectDialog.dismiss();
                            themeSelectDialog = null;
                            break;

                        case R.id.btn_sure:
                        case R.id.btn_sure_guide:
                            StatisticsUtil.trackDialogClick("首页-推荐",13,"设置来电秀");
                            // Any type other than contacts drops an earlier contact selection, so
                            // applyTheme takes the whole-device path.
                            if (typeRG.getCheckedRadioButtonId() != R.id.radio_type_contact) {
                                selectedContacts = null;
                            }

                            PermissionUtil.requestPermissions(getActivity(), new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // The ringtone choice is read when permissions are granted and
                                    // saved, so a later return from the guide reuses it.
                                    boolean withRingtone = ringtoneTypeRG.getCheckedRadioButtonId() == R.id.radio_ring_theme;
                                    useRingtoneTheme = withRingtone;
                                    if (PermissionUtil.hasAllPermissions()) {
                                        StatisticsUtil.trackDialogClick("视频详情页",13,"设置来电秀");
                                        applyTheme(withRingtone);

                                    } else {
                                        startActivityForResult(new Intent(getActivity(), PermissionGuideActivity.class), PermissionUtil.REQUEST_CODE_GUIDE);
                                    }
                                }

                                @Override
                                public void onDenied() {

                                }
                            });

                            // The dialog is dismissed right after the permission request starts,
                            // before its callback runs, so the callback reads radio state from the
                            // dismissed view.
                            themeSelectDialog.dismiss();
                            themeSelectDialog = null;
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            closeIV.setOnClickListener(dialogClickListener);
            btnSure.setOnClickListener(dialogClickListener);
            btnSureGuide.setOnClickListener(dialogClickListener);
            // The guide overlay also gets this listener. Its id matches no case, so a tap only
            // records analytics, and being clickable it keeps taps from reaching the views
            // beneath.
            guideView.setOnClickListener(dialogClickListener);
            themeSelectDialog.setContentView(view);

            themeSelectDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The dialog guide shows at most once and only while the set-theme guide flag
                    // is off; its own flag is cleared after showing.
                    if (AppPreferences.isShowSetThemeGuide()) {
                        return;
                    }

                    if (AppPreferences.isShowDialogGuide()) {
                        ThemeDialogHelper.showGuide(getActivity(), view);
                        AppPreferences.setShowDialogGuide(false);
                    }
                }
            });

            // Makes the bottom-sheet container transparent so the inflated layout's own background
            // shows. requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(themeSelectDialog.getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }

        themeSelectDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ScenePageEvent scenePageEvent) {
        // Type 16 carries the setup result as text. Only the exact string "true" counts as
        // success; null or anything else is a failure.
        if (scenePageEvent.getType() == 16) {
            if (TextUtils.equals(scenePageEvent.getData(), "true")) {
                SuccessfulSetupDialog.show(getActivity());
                trackSetupResult(true);

            } else {
                ToastUtil.show("主题设置失败，请重试");
                trackSetupResult(false);
            }

        } else if (scenePageEvent.getType() == 18
                && tvRedPackage.getVisibility() == View.VISIBLE) {
            tvRedPackage.setVisibility(View.INVISIBLE);

        } else if (scenePageEvent.getType() == 19
                && tvRedPackage.getVisibility() == View.INVISIBLE) {
            tvRedPackage.setVisibility(View.VISIBLE);

        } else if (scenePageEvent.getType() == 20) {
            // Ignored while this fragment is paused, so the tips count goes up only when this page
            // is active.
            if (!isResumed) {
                return;
            }

            // The count is persisted and shared with the TIPS_THRESHOLD check in onItemChildClick.
            AppPreferences.setPermissionTipsCount(AppPreferences.getPermissionTipsCount() + 1);
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            //次数达到上限且该位置未标记时，重置当前条目的状态
            if (AppPreferences.getPermissionTipsCount() >= PermissionTipsDialog.TIPS_THRESHOLD
                    && !setShowStateMap.get(firstVisiblePosition, false)) {
                DarkVideoItemView itemView = getCurrentVideoItem();
                if (itemView != null) {
                    itemView.updateSetShowText(true);
                    itemView.setUnlocked(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribe(ThemeEvent themeEvent) {
        // Type 25 with a ThemeData payload opens the share dialog for that payload, which need not
        // be the visible theme. The instanceof test already excludes null.
        if (themeEvent.getType() == 25 && themeEvent.getData() != null && themeEvent.getData() instanceof ThemeData) {
            if (getActivity() == null) {
                return;
            }

            ShareThemeDialog shareDialog = new ShareThemeDialog(getActivity(), (ThemeData) themeEvent.getData(), "首页-推荐");
            shareDialog.showDialog();
            StatisticsUtil.trackDialogShow("首页-推荐",25);
        }
    }

    private void onSetupSucceeded() {
        SuccessfulSetupDialog.show(getActivity());
        hideLoading();
        // The applied theme is flagged current. Every other index except the first visible
        // position is then unflagged, comparing by position.
        currentTheme.setCurrentTheme(true);

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i < themeList.size(); i++) {
            if (i != firstVisiblePosition) {
                themeList.get(i).setCurrentTheme(false);
            }
        }

        DarkVideoItemView itemView = getCurrentVideoItem();
        if (itemView != null) {
            itemView.updateSetShowText(true);
            itemView.setUnlocked(true);
        }

        trackSetupResult(true);

        // Example: on the very first success isFirstSetShow is true, so the position is stored as
        // false and stays unmarked. On any later success it is stored as true, and further taps
        // there skip the ad.
        boolean isFirstSetShow = AppPreferences.getBoolean("isFirstSetShow", true);
        setShowStateMap.put(firstVisiblePosition, !isFirstSetShow);
        themeAdapter.setShowStates(setShowStateMap);
        AppPreferences.putBoolean("isFirstSetShow", false);
    }

    /**
     * Unlike the whole-device path, this does not touch any current-theme flag, since a
     * per-contact theme does not replace the current one.
     */
    private void onContactSetupSucceeded() {
        SuccessfulSetupDialog.show(getActivity());
        hideLoading();


        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        DarkVideoItemView itemView = getCurrentVideoItem();
        if (itemView != null) {
            itemView.updateSetShowText(true);
            itemView.setUnlocked(true);
        }

        // Same marking rule as onSetupSucceeded: the first success leaves the position unmarked
        // and later ones mark it.
        boolean isFirstSetShow = AppPreferences.getBoolean("isFirstSetShow", true);
        setShowStateMap.put(firstVisiblePosition, !isFirstSetShow);
        themeAdapter.setShowStates(setShowStateMap);
        AppPreferences.putBoolean("isFirstSetShow", false);
    }

    /**
     * Success hides loading before onSetupSucceeded, which hides it again; failure delegates
     * entirely to onSetupFailed.
     */
    private void handleSetupResult(boolean success) {
        if (success) {
            hideLoading();
            onSetupSucceeded();

        } else {
            onSetupFailed();
        }
    }

    /**
     * Hides loading, shows a retry toast and records a failed result.
     */
    private void onSetupFailed() {
        hideLoading();
        ToastUtil.show("主题设置失败，请重试");
        trackSetupResult(false);
    }

    private static void putSetupReason(Map params) {
        params.put("app_setup_reason", 3);
    }

    /**
     * A failure reason is recorded even when no theme is visible. The result event itself needs a
     * visible theme and is skipped otherwise.
     */
    private void trackSetupResult(boolean success) {
        if (!success) {
            StatisticsUtil.trackSetupFailReason(params -> putSetupReason(params));
        }

        ThemeData theme = getCurrentTheme();
        if (theme == null) {
            return;
        }

        StatisticsUtil.trackSetupResult(params -> fillSetupResultProps(success, theme, params));
    }

    /**
     * Template type is 1 for video and 2 otherwise. The index is re-read when tracking runs.
     * cs_app_normal_video is true here and false in fillContactSetupProps.
     */
    private void fillSetupResultProps(boolean success, ThemeData theme, Map params) {
        params.put("cs_app_is_make_result", success);
        params.put("cs_app_template_type", (theme.isVideo() ? 1 : 2));
        params.put("cs_app_category_name", theme.getTemplateTypeName());
        params.put("cs_app_template_name", theme.getTitle());
        params.put("cs_app_template_id", theme.getId());
        params.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
        params.put("cs_app_template_source", "推荐");
        params.put("cs_app_normal_video", true);
    }

    /**
     * Puts the same reason value as putSetupReason, for the contact path.
     */
    private static void putSetupReasonOnAbort(Map params) {
        params.put("app_setup_reason", 3);
    }

    private void trackContactSetupResult(boolean success, int contactCount, boolean hasRingtone) {
        if (!success) {
            StatisticsUtil.trackSetupFailReason(params -> putSetupReasonOnAbort(params));
        }

        ThemeData theme = getCurrentTheme();
        if (theme == null) {
            return;
        }

        StatisticsUtil.trackSetupResult(params -> fillContactSetupProps(success, theme, contactCount, hasRingtone, params));
    }

    /**
     * Same properties as fillSetupResultProps, plus the contact count and the ringtone flag, with
     * cs_app_normal_video false.
     */
    private void fillContactSetupProps(boolean success, ThemeData theme,
                                       int contactCount, boolean hasRingtone, Map params) {
        params.put("cs_app_is_make_result", success);
        params.put("cs_app_template_type", (theme.isVideo() ? 1 : 2));
        params.put("cs_app_category_name", theme.getTemplateTypeName());
        params.put("cs_app_template_name", theme.getTitle());
        params.put("cs_app_template_id", theme.getId());
        params.put("cs_app_template_index", layoutManager.findFirstVisibleItemPosition());
        params.put("cs_app_template_source", "推荐");
        params.put("cs_app_normal_video", false);
        params.put("cs_app_contact_amount", contactCount);
        params.put("cs_app_normal_ring", hasRingtone);
    }

    /**
     * The range check repeats getThemeAt's, so an invalid position returns before any tracking.
     */
    private void trackThemeShow(int position) {
        if (position < 0 || position >= themeList.size()) {
            return;
        }

        ThemeData theme = getThemeAt(position);
        if (theme == null) {
            return;
        }

        StatisticsUtil.trackTemplateShow(params -> fillThemeShowProps(theme, position, params));
    }

    /**
     * Theme-show properties without result or contact fields; the index is the argument, not the
     * current position.
     */
    private static void fillThemeShowProps(ThemeData theme, int position, Map params) {
        params.put("cs_app_template_type", (theme.isVideo() ? 1 : 2));
        params.put("cs_app_category_name", theme.getTemplateTypeName());
        params.put("cs_app_template_name", theme.getTitle());
        params.put("cs_app_template_id", theme.getId());
        params.put("cs_app_template_index", position);
        params.put("cs_app_template_source", "推荐");
    }

    /**
     * The index is the adapter position, ad rows included, and is reported as given.
     */
    private void trackDetailView(int adapterIndex) {
        ThemeData theme = getThemeAt(adapterIndex);
        if (theme == null) {
            return;
        }

        StatisticsUtil.trackThemeView(theme, adapterIndex, "详情页");
    }

    /**
     * The one bounds-checked accessor: -1 or any out-of-range position gives null instead of
     * throwing.
     */
    @Nullable
    private ThemeData getThemeAt(int position) {
        if (position < 0 || position >= themeList.size()) {
            return null;
        }

        return themeList.get(position);
    }

    @Override
    public void onPause() {
        // The player's pause lock is cleared before the fragment pauses. Refresh and visibility
        // handlers also call this by hand, so isResumed follows tab visibility as well as the
        // lifecycle.
        videoPlayerView.setPauseLocked(false);
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        // Marks the permission guide state active on every resume. Playback resumes only when the
        // tab is visible, so a hidden tab's resume stays silent.
        PermissionGuideState.setActive(true);
        super.onResume();
        isResumed = true;
        if (getUserVisibleHint()) {
            //页面可见时恢复播放
            videoPlayerView.resume();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroy, so both subscriber methods
        // receive events for the fragment's whole lifetime.
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Releases the player, detaches the shared loader's listener so it no longer calls into
        // this fragment, and destroys both ad workers before the superclass teardown.
        videoPlayerView.release();
        themeDataLoader.removeListener(getPageTag());
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }

        if (unlockAd != null) {
            unlockAd.destroy();
            unlockAd = null;
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private int getVisibleIndex(int adapterIndex) {
        // Counts the non-ad themes up to and including adapterIndex. With [theme, ad, theme],
        // index 2 gives 1 and index 1 gives 0. A leading ad at index 0 would
        // give -1, so the result is clamped to 0; an empty list also gives 0.
        int visibleIndex = -1;
        int i = -1;
        for (ThemeData theme : themeList) {
            if (!theme.isAdvertisement()) {
                ++visibleIndex;
            }

            ++i;
            // The loop stops once adapterIndex is counted. An index past the end counts every
            // non-ad item, so index 5 over three plain themes gives 2.
            if (i == adapterIndex) {
                break;
            }
        }
        return Math.max(0, visibleIndex);
    }

    /**
     * False when nothing is visible, because getThemeAt returns null.
     */
    private boolean isCurrentItemAd() {
        ThemeData theme = getThemeAt(layoutManager.findFirstVisibleItemPosition());
        return theme != null && theme.isAdvertisement();
    }

    /**
     * Empties the ad container of the current item. getCurrentItemView must not be null here.
     */
    private void removeAdFromItem() {
        View containerView = getCurrentItemView().findViewById(R.id.item_advertisement_container);
        Optional.ofNullable(containerView)
                .ifPresent(view -> {
                    clearAdContainer(view);
                });
    }

    /**
     * Precondition: the view must be a ViewGroup, or the cast throws. The click is recorded with
     * the analytics helper after the children are removed.
     */
    @SensorsDataInstrumented
    private static void clearAdContainer(View view) {
        ((ViewGroup) view).removeAllViews();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * True only when a feed ad exists and its position id equals the visible theme's ad
     * redirectId. A missing theme or ad compares as the empty string.
     */
    private boolean isCurrentAdLoaded() {
        if (feedAd == null) {
            return false;
        }

        String actualAdId = Optional.ofNullable(getCurrentTheme())
                .map(ThemeData::getAdvertisement)
                .map(Advertisement::getRedirectId)
                .orElse("");

        return Objects.equals(actualAdId, feedAd.getPositionId());
    }

    /**
     * Receives the usage-report response; nothing is done with it, so its outcome never affects
     * setup.
     */
    private static void onUseCountReported(Optional result) {
    }

    /**
     * Receives the unlock flag from applyVideoTheme; the flag is not acted on.
     */
    private static void onThemeUnlocked(boolean unlocked) {
    }
}
