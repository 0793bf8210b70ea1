// Stand-in for SmartRefreshLayout 1.x OnLoadMoreListener (obfuscated name b).
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface b {
    void onLoadMore(j refreshLayout);
}
