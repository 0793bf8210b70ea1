// Stand-in for SmartRefreshLayout 1.x OnRefreshListener (obfuscated name d).
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void onRefresh(j refreshLayout);
}
