// Stand-in for SmartRefreshLayout 1.x RefreshHeader: the view shown above the content while pulling or refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** True when a refresh starts, false when the pull is let go or the refresh ends. */
    void setRefreshing(boolean refreshing);
}
