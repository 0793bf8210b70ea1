// Stand-in for SmartRefreshLayout 1.x RefreshLayout (obfuscated name j): the layout handed to its listeners.
package com.scwang.smartrefresh.layout.a;

public interface j {
}
