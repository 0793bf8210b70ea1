/*
 * Holds one paged theme list per key in a static map, and every caller that passes that key gets
 * the same manager. request sends page, pageSize and, when set, classifyId through RequestUtil.
 * onLoaded stores the raw result, replaces allData for page 1 or appends later pages, records
 * loadedPage and hasNext, and passes the result to each listener. getThemes builds the grid or
 * pager form from allData on every call. classifyId is read when a request is built and firstPage
 * when the grid is taken, so set both before load.
 */
package com.obraren.callshow.util;

import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.config.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题列表数据：按 key 共享一份分页数据（首页推荐、各分类 tab），列表页和详情页都读它，
 * 每次加载完成后在主线程通知所有监听者
 */
public class ThemeDataManager {
    private static final int START_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * 距列表末尾不足该条数时预加载下一页
     */
    private static final int PRELOAD_DISTANCE = 3;

    /**
     * Entries live until release(key), so a manager's data outlives the screen that first asked
     * for it.
     */
    private static final Map<String, ThemeDataManager> sInstances = new HashMap<>();

    /**
     * Keyed by tag in registration order; adding a tag that is already present replaces its
     * callback, so a screen that registers again under one tag is still notified once.
     */
    private final Map<String, Consumer<Optional<ThemeListData>>> listeners = new LinkedHashMap<>();
    private final List<ThemeData> allData = new ArrayList<>();
    /**
     * Null until the first response arrives; after that it is the latest response, failed or not,
     * which load(false) replays.
     */
    private Optional<ThemeListData> lastResult;
    private boolean firstPage;
    private String classifyId;
    /**
     * 最近一次请求的页码
     */
    private int currentPage;
    /**
     * 已成功加载到的页码
     */
    private int loadedPage;
    /**
     * False until a page loads successfully, so loadMore does nothing before the first successful
     * page.
     */
    private boolean hasNext;
    private boolean loading;
    /**
     * 追加了新一页数据、列表页还没重新取过网格数据
     */
    private boolean gridStale;
    private int scrollPosition;

    public static ThemeDataManager getInstance(String key) {
        ThemeDataManager manager = sInstances.get(key);
        if (manager == null) {
            manager = new ThemeDataManager();
            sInstances.put(key, manager);
        }
        return manager;
    }

    /**
     * 丢弃该 key 的数据和监听者
     */
    public static void release(String key) {
        // The removed manager's listeners are cleared, so a response still in flight for it
        // notifies nobody; the next getInstance(key) starts empty.
        ThemeDataManager manager = sInstances.remove(key);
        if (manager != null) {
            manager.listeners.clear();
        }
    }

    public void addListener(String tag, Consumer<Optional<ThemeListData>> listener) {
        listeners.put(tag, listener);
    }

    public void removeListener(String tag) {
        listeners.remove(tag);
    }

    /**
     * 加载第一页；已加载过且不强制时只把上次的结果再通知一遍
     */
    public void load(boolean force) {
        // A replay leaves allData, currentPage and loadedPage untouched.
        if (lastResult != null && !force) {
            notifyListeners(lastResult);
            return;
        }
        request(START_PAGE);
    }

    public void refresh() {
        load(true);
    }

    /**
     * 有下一页且当前没有请求在进行时加载下一页
     */
    public void loadMore() {
        if (hasNext && !loading) {
            // Built on loadedPage, not currentPage: after pages 1 and 2 load and page 3 fails,
            // loadedPage is still 2, so the next call asks for page 3 again.
            request(loadedPage + 1);
        }
    }

    /**
     * 详情页翻到的位置（翻页形式的下标），接近末尾时加载下一页
     */
    public void setCurrentPosition(int position) {
        // Measured against the pager form, not allData: with 10 pager items, positions 7 to 9 call
        // loadMore. With no items the bound is -3, so every position calls it, but hasNext is
        // still false then.
        if (position >= getThemes(false).size() - PRELOAD_DISTANCE) {
            loadMore();
        }
    }

    private void request(int page) {
        loading = true;
        // Set when the request is sent, so a listener can call getCurrentPage during notification
        // to tell page 1 from a later page.
        currentPage = page;
        RequestUtil.request(ApiUrls.MATERIAL_CLASSIFY_LIST_PATH, ThemeListData.class, params -> {
            if (!TextUtils.isEmpty(classifyId)) {
                params.put("classifyId", classifyId);
            }
            params.put("page", page);
            params.put("pageSize", PAGE_SIZE);
        }, result -> onLoaded(page, result));
    }

    private void onLoaded(int page, Optional<ThemeListData> result) {
        loading = false;
        lastResult = result;
        // A failed response or one without data gives null here: allData, loadedPage and hasNext
        // stay as they were, but lastResult still changes and listeners are still told.
        ThemeListData.Data data = result.filter(r -> !r.isFailure()).map(ThemeListData::getData).orElse(null);
        if (data != null) {
            // A page 1 response replaces the list, as on refresh; a later page appends and marks
            // the grid stale until the list page calls getThemes(true).
            if (page == START_PAGE) {
                allData.clear();
            } else {
                gridStale = true;
            }
            // A null list counts as an empty page, but it still advances loadedPage and takes the
            // server's hasNext.
            if (data.getList() != null) {
                allData.addAll(data.getList());
            }
            loadedPage = page;
            hasNext = data.isHasNext();
        }
        notifyListeners(result);
    }

    private void notifyListeners(Optional<ThemeListData> result) {
        // Iterates over a copy, so a listener can add or remove listeners while being notified
        // without a ConcurrentModificationException.
        for (Consumer<Optional<ThemeListData>> listener : new ArrayList<>(listeners.values())) {
            listener.accept(result);
        }
    }

    /**
     * 返回新的列表。listPage 为 true 时是列表页的网格形式（类型 1、2、6、8，首页 tab 前面加一个
     * 联系人入口），否则是详情页的翻页形式（类型 1、2、3、8）
     */
    public List<ThemeData> getThemes(boolean listPage) {
        List<ThemeData> themes = new ArrayList<>();
        if (listPage) {
            // Taking the grid form counts as rebuilding it, so needsRebuild turns false.
            gridStale = false;
            if (firstPage) {
                // A made-up first cell with no server data, marked by setContactEntry; it is added
                // only in the grid form.
                ThemeData contactEntry = new ThemeData();
                contactEntry.setType(ThemeData.TYPE_VIDEO);
                contactEntry.setContactEntry(true);
                themes.add(contactEntry);
            }
        }
        // The two forms share the three plain theme types and differ only in which ad type they
        // keep; entries of any other type are left out of both.
        int adType = listPage ? ThemeData.TYPE_ADVERTISEMENT_FLOW : ThemeData.TYPE_ADVERTISEMENT_DETAILS;
        for (ThemeData theme : allData) {
            int type = theme.getType();
            if (type == ThemeData.TYPE_VIDEO || type == ThemeData.TYPE_WALLPAPER
                    || type == ThemeData.TYPE_STORE_HIDE_VIDEO || type == adType) {
                themes.add(theme);
            }
        }
        return themes;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * 最近一次请求的页码（监听者据此区分刷新和加载更多）
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getStartPage() {
        return START_PAGE;
    }

    public List<ThemeData> getAllData() {
        return new ArrayList<>(allData);
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * 列表页上次取网格数据后又追加过新一页
     */
    public boolean needsRebuild() {
        return gridStale;
    }

    /**
     * 网格形式每次都由全部数据重新生成，重建只需清掉标记
     */
    public void rebuild() {
        gridStale = false;
    }
}
