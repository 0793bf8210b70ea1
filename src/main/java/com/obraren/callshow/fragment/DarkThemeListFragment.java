/*
 * Shows one tab's themes in a two-column staggered grid, with the data held by a ThemeDataManager
 * shared per tab id. initView registers on the EventBus, reads the tab from the "data1" argument,
 * builds the list and calls reloadData. reloadData subscribes handleListResult on the loader under
 * this page's tag and starts a load; pull-to-refresh, load-more and refreshToTop also go through
 * that loader. Each result replaces the shared themes list with the loader's full list and saves a
 * ShowItem snapshot. Clicks turn list positions into material positions that skip ads and a
 * leading contact entry before opening details. onDestroy detaches the listener, releases the
 * loader for the tab id and unregisters from the EventBus.
 */
package com.obraren.callshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.ContactModifyActivity;
import com.obraren.callshow.activity.DarkThemeDetailsActivity;
import com.obraren.callshow.adapter.DarkThemeListAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ShowItem;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.bean.MainTab;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.settings.DeviceSettings;
import com.obraren.callshow.dialog.SetDefaultDialerDialog;
import com.obraren.callshow.util.ThemeListSyncUtil;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeDataManager;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.CallShowRefreshFooter;
import com.obraren.callshow.view.CallShowRefreshHeader;
import com.obraren.callshow.view.ThemeListItemDecoration;
import com.obraren.callshow.view.CallShowLoadMoreView;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class DarkThemeListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.theme_list_smartrefreshlayout)
    SmartRefreshLayout mSmartRefreshLayout;

    @BindView(R.id.theme_list)
    RecyclerView mList;

    @BindView(R.id.theme_list_scroll_top)
    ImageView mScrollTopIcon;

    /**
     * 数据
     */
    private List<ThemeData> themes = new LinkedList<>();

    /**
     * 适配器
     */
    private DarkThemeListAdapter adapter;

    /**
     * 数据加载器
     */
    private ThemeDataManager dataLoader;

    /**
     * tab数据
     */
    private MainTab tab;

    /**
     * 重试按钮
     */
    private View.OnClickListener retryListener;

    /**
     * Refilled on each idle scroll with the first and last completely visible positions of both
     * spans; reportVisibleItems reads only its minimum and maximum.
     */
    private Set<Integer> visiblePositions = new HashSet<>();
    /**
     * Null until initList runs with a non-null tab; the scroll listener and scrollToTop both use
     * it.
     */
    private StaggeredGridLayoutManager layoutManager;
    /**
     * 是否未展示过新手引导
     */
    private boolean guidePending = DeviceSettings.needsGuide();

    /**
     * Only takes effect once views are bound (mList non-null); before that the tab is dropped, not
     * stored, and initView reads the tab from the arguments instead.
     */
    public void setTab(MainTab tab) {
        if (mList != null) {
            this.tab = tab;
            reloadData();
        }
    }

    /**
     * No-op without a tab. Leaves the previous tab's loader, binds to the shared loader for this
     * tab id, registers handleListResult under this page's key and forces a load. tab.getRedirectDto() must not be null.
     */
    private void reloadData() {
        if (tab == null) return;
        // Detaches from the previous tab's loader first, so it no longer calls handleListResult
        // after a tab switch.
        if (dataLoader != null) dataLoader.removeListener(getPageTag());
        dataLoader = ThemeDataManager.getInstance(tab.getId());
        dataLoader.setFirstPage(tab.isFirstPage());
        dataLoader.setClassifyId(tab.getRedirectDto().getRefClassifyid());
        dataLoader.addListener(getPageTag(), this::handleListResult);
        dataLoader.load(true);
        // The list content is being replaced, so the grid goes back to the first item.
        mList.smoothScrollToPosition(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dark_theme_list;
    }

    @Override
    protected void initView(Bundle data) {
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // May be null; initList and reloadData then return at once, leaving adapter and dataLoader
        // null while the refresh layout listeners are still installed.
        tab = data.getParcelable("data1");
        initList();
        mSmartRefreshLayout.setOnLoadMoreListener(this::onLoadMore);
        mSmartRefreshLayout.setOnRefreshListener(this::refresh);
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setRefreshHeader(new CallShowRefreshHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new CallShowRefreshFooter(getActivity()));
        reloadData();
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * 显示刷新
     */
    @Override
    public void scrollToTopAndRefresh() {
        // Does nothing until the view is bound and the page is visible; the refresh starts 300 ms
        // after the scroll begins.
        if (mSmartRefreshLayout != null && getUserVisibleHint()) {
            mList.smoothScrollToPosition(0);
            HandlerUtil.postDelayed(this::stopRefreshing, 300L);
        }
    }

    private void stopRefreshing() {
        // autoRefresh shows the header and fires the refresh listener set in initView, which leads
        // to dataLoader.refresh().
        mSmartRefreshLayout.autoRefresh();
    }


    private void initList() {
        if (tab == null) return;
        // Two vertical spans; GAP_HANDLING_NONE stops the manager from moving items between spans
        // on its own, and removing the item animator avoids change animations when
        // notifyDataSetChanged replaces everything.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mList.setItemAnimator(null);
        mList.setLayoutManager(layoutManager);
        mList.addItemDecoration(new ThemeListItemDecoration());
        adapter = new DarkThemeListAdapter(themes, tab.isFirstPage(), getActivity());
        adapter.setLoadMoreView(new CallShowLoadMoreView());
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(() -> {

        }, mList);
        // If the first completely visible item in span 0 is one of the top four, span assignments
        // are rebuilt so the top of the grid lays out again.
        Set<Integer> positions = new HashSet<>(Arrays.asList(0, 1, 2, 3));
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Runs once per finished scroll, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && dataLoader != null) {
                    // One slot per span (two here); each slot receives that span's position, or
                    // NO_POSITION (-1) when the span has no completely visible item.
                    int[] firstPositions = new int[layoutManager.getSpanCount()];
                    layoutManager.findFirstCompletelyVisibleItemPositions(firstPositions);

                    if (positions.contains(firstPositions[0])) {
                        layoutManager.invalidateSpanAssignments();
                    }

                    // The loader remembers the first visible position of span 0.
                    dataLoader.setScrollPosition(firstPositions[0]);

                    visiblePositions.clear();
                    visiblePositions.add(firstPositions[0]);
                    visiblePositions.add(firstPositions[1]);
                    // The same array is reused for the last completely visible positions, so the
                    // set ends up with up to four entries.
                    layoutManager.findLastCompletelyVisibleItemPositions(firstPositions);
                    visiblePositions.add(firstPositions[0]);
                    visiblePositions.add(firstPositions[1]);
                    reportVisibleItems();
                }
            }
        });
        mList.setAdapter(adapter);
    }

    /**
     * 打开详情页
     */
    private void openDetails(int internalPosition) {
        if (tab == null) return;
        StatisticsUtil.trackClick(getStatsPrefix(),"视频素材","");
        DarkThemeDetailsActivity.startFromFragment(this,new VideoActivityData(tab.getId(),"顶栏分类-"+tab.getTabName()),internalPosition);
    }

    /**
     * 列表位置去掉广告项后的素材位置
     */
    private int getRealPosition(int position) {
        int index = -1, adCount = 0;
        for (ThemeData next : themes) {
            if (next.isAdvertisement()) adCount++;
            if (++index == position) break;
        }
        if (themes != null && !themes.isEmpty() && themes.get(0).isContactEntry()) {
            return Math.max(0, position - adCount) - 1;
        }
        return Math.max(0, position - adCount);
    }

    private String getStatsPrefix() {
        return "首页-分类-"+tab.getTabName();
    }

    /**
     * Called by the SmartRefreshLayout footer; the next page arrives later through
     * handleListResult.
     */
    public void onLoadMore(RefreshLayout refreshLayout) {
        Log.i("DarkThemeListFragment", "onLoadMore");
        if (dataLoader != null) {
            dataLoader.loadMore();
        }
    }

    public void refresh(RefreshLayout refreshLayout) {
        if (dataLoader != null) {
            dataLoader.refresh();
        }
    }

    private void handleListResult(Optional<ThemeListData> result) {
        hideLoading();
        // A current page equal to the start page means the result answers a first-page load or
        // refresh, so the header is closed; otherwise the footer is closed.
        if (dataLoader.getCurrentPage() == dataLoader.getStartPage()) {
            mSmartRefreshLayout.finishRefresh();
        } else {
            mSmartRefreshLayout.finishLoadMore();
        }
        // A failed or absent result leaves the list untouched, calls the retry listener with a
        // null view and returns before load-more is re-enabled.
        if (result.mapToBoolean(BaseModel::isFailure).orElse(false) || result.isEmpty()) {
            if (retryListener != null) {
                retryListener.onClick(null);
            }
            return;
        }
        // hasNext is false when the result carries no data section.
        boolean hasNext = result.map(ThemeListData::getData)
                .mapToBoolean(ThemeListData.Data::isHasNext).orElse(false);
        mSmartRefreshLayout.setEnableLoadMore(hasNext);
        // The list is rebuilt from the loader's full list rather than appended to, so the adapter
        // always mirrors the loader.
        themes.clear();
        themes.addAll(dataLoader.getThemes(true));
        adapter.notifyDataSetChanged();

        // Snapshot of all loaded data, the page reached, hasNext and the save time, handed to
        // ThemeManager.
        ShowItem item = new ShowItem();
        item.setData(dataLoader.getAllData());
        item.setPage(dataLoader.getCurrentPage());
        item.setHasNext(hasNext);
        item.setTime(System.currentTimeMillis());
        ThemeManager.saveShowItem(item);

        if (CallShowApplication.getInstance().isInitDone() && AppPreferences.isGuideAllowed()) {
            // The hash code of this key is the event type that handleSubscribe tests for its
            // first-item branch.
            RecommendTabUtil.post("key_TopicListGuidelines".hashCode());
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showDialerPromptIfNeeded();
        }
    }

    /**
     * 显示拨号盘提示
     */
    private void showDialerPromptIfNeeded() {
        if (!getUserVisibleHint() || tab == null) return;
        boolean initDone = CallShowApplication.getInstance().isInitDone();
        //是否显示新手引导
        boolean guideNeed = !initDone && tab.isFirstPage() && guidePending && !themes.isEmpty();
        if (guideNeed) {
            //仅显示一次
            mList.post(this::showGuide);
            guidePending = false;
        } else if (!initDone && CallShowApplication.getInstance().isAdEnabled() && ThemeManager.canShowDialerDialog()) {
            //显示设置默认拨号盘弹窗
            SetDefaultDialerDialog.show(getActivity());
            CallShowApplication.getInstance().setAdEnabled(false);
        }
    }

    /**
     * 显示新手引导
     */
    private void showGuide() {
        // Uses the first list entry as the guide target; its callback opens the first material's
        // details.
        DeviceSettings.showGuide(getActivity(), mList, themes.get(0), this::openFirstItem);
    }

    /**
     * Three event types: the guidelines key hash, 9 and 14.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSubscribe(ScenePageEvent event) {
        // The first-item branch runs only while the "key_TopicListGuidelines" preference is false
        // and sets it afterwards, so it acts once across launches.
        if (event.getType() == "key_TopicListGuidelines".hashCode() && themes != null && themes.size() > 0 && themes.get(0) != null
                && !AppPreferences.getBoolean("key_TopicListGuidelines",false)) {
            ThemeData data = themes.get(0);
            // The first theme, also when the contact entry leads the list (its real position is -1).
            if (!data.isAdvertisement()) {
                openFirstItem();
            } else if (data.getAdvertisement() != null) {
                // The ad is serialized to JSON with Gson for the redirect helper.
                ActivityNavigator.handleRedirect(getActivity(), new Gson().toJson(data.getAdvertisement(), Advertisement.class), null);
            }
            AppPreferences.putBoolean("key_TopicListGuidelines", true);
        } else if (event.getType() == 9 && tab != null && tab.isFirstPage()
                && dataLoader.needsRebuild()) {
            themes.clear();
            dataLoader.rebuild();
            themes.addAll(dataLoader.getThemes(true));
            adapter.notifyDataSetChanged();
        } else if (event.getType() == 14) {
            showDialerPromptIfNeeded();
        }
    }

    /**
     * 打开第一项素材
     */
    private void openFirstItem() {
        openDetails(0);
    }

    /**
     * 上报显示数据
     */
    private void reportVisibleItems() {
        // Every index between the smallest and largest visible position is reported, clamped to
        // the list. Example: visible {3, 4, 7, 8} with six themes reports indices 3, 4 and 5; a -1
        // entry clamps to 0.
        if (themes.isEmpty() || tab == null) return;
        int min = Math.max(Collections.min(visiblePositions), 0);
        int max = Math.min(Collections.max(visiblePositions), themes.size() - 1);
        while (min <= max) {
            StatisticsUtil.trackItemShow(themes.get(min), min, "顶栏分类-"+tab.getTabName());
            min++;
        }
    }

    @Override
    public void onDestroy() {
        if (dataLoader != null) {
            dataLoader.removeListener(getPageTag());
        }
        if (tab != null) {
            ThemeDataManager.release(tab.getId());
        }
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results sync the list; the "data1" extra carries the position, -1 when
        // there is no intent or no extra.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == DarkThemeDetailsActivity.REQUEST_CODE) {
            int position = data != null ? data.getIntExtra("data1", -1) : -1;
            ThemeListSyncUtil.syncAfterDetails(mSmartRefreshLayout, themes, dataLoader, adapter, mList, position, tab.isFirstPage());
        } else if (requestCode == 1) {
            int position = data != null ? data.getIntExtra("data1", -1) : -1;
            ThemeListSyncUtil.syncAfterDetails(mSmartRefreshLayout, themes, dataLoader, adapter, mList, position, tab.isFirstPage());
        }
    }

    @OnClick(R.id.theme_list_scroll_top)
    public void scrollToTop() {
        // Stopping an ongoing fling first keeps it from carrying on after the jump;
        // scrollToPosition jumps without animation, unlike refreshToTop.
        mList.stopScroll();
        mScrollTopIcon.setVisibility(View.GONE);
        layoutManager.scrollToPosition(0);
        StatisticsUtil.trackClick("首页", "置顶按钮", "");
    }

    /**
     * 置顶刷新
     */
    public void refreshToTop() {
        // Forces a reload of the current tab's loader; does nothing before reloadData has bound
        // one.
        if (dataLoader != null) {
            dataLoader.load(true);
            if (mList != null) {
                mList.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions outside themes are ignored.
        if (position < 0 || position >= themes.size()) return;
        ThemeData data = themes.get(position);
        if (data == null) return;
        // The contact entry is tested before isAdvertisement, so it never opens details or an ad.
        if (data.isContactEntry()) {
            ContactModifyActivity.start(getActivity());
        } else if (!data.isAdvertisement()) {
            // Themes open details at their material index, so ads and the contact entry are not
            // counted.
            openDetails(getRealPosition(position));
        } else if (data.getAdvertisement() != null) {
            ActivityNavigator.handleRedirect(getActivity(), new Gson().toJson(data.getAdvertisement(), Advertisement.class), null);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (position < 0 || position >= themes.size()) return;
        ThemeData data = themes.get(position);
        // Only the like view on a non-ad item is handled; other child views and ads do nothing.
        if (data == null || data.isAdvertisement()) return;
        if (view.getId() == R.id.theme_list_item_like) {
            // The like count changes on the item, so only that row is redrawn.
            ThemeManager.countLikeOrUse(data);
            adapter.notifyItemChanged(position);
            StatisticsUtil.trackClick(getStatsPrefix(),"收藏","");
            StatisticsUtil.trackLike(data, position, "首页");
        }
    }
}
