/*
 * Rebuilds the list page's items from the shared manager's grid form and updates whether load-more
 * is enabled. It then scrolls to the cell of the theme the details page last showed.
 */
package com.obraren.callshow.util;

import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.adapter.DarkThemeListAdapter;
import com.obraren.callshow.base.bean.ThemeData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * 从详情页返回后让列表跟上详情页：详情页可能加载了更多页，并翻到了别的素材
 */
public final class ThemeListSyncUtil {

    private ThemeListSyncUtil() {
    }

    /**
     * @param position 详情页最后停留的素材下标（不算广告和入口格子），-1 表示不滚动
     * @param firstPage 首个分类的列表，第 0 格是“我的来电秀”入口
     */
    public static void syncAfterDetails(SmartRefreshLayout refreshLayout, List<ThemeData> themes, ThemeDataManager loader,
                                        DarkThemeListAdapter adapter, RecyclerView list, int position, boolean firstPage) {
        themes.clear();
        themes.addAll(loader.getThemes(true));
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(loader.hasNext());
        if (position < 0) {
            return;
        }
        int index = firstPage ? 1 : 0;
        // count numbers the non-ad cells from 0: with firstPage and cells [entry, A, ad, B],
        // position 1 scrolls to index 3. A position past the last theme scrolls nowhere.
        for (int count = -1; index < themes.size(); index++) {
            if (!themes.get(index).isAdvertisement() && ++count == position) {
                list.scrollToPosition(index);
                return;
            }
        }
    }
}
