package com.obraren.callshow.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * 列表适配器的加载更多视图：不画任何东西，加载更多由 SmartRefreshLayout 的 CallShowRefreshFooter 显示
 */
public class CallShowLoadMoreView extends LoadMoreView {
}
