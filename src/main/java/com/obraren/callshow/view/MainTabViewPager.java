/*
 * Calls setSwipeable(false) right after construction in both the code and the XML constructor, so
 * every instance starts with swiping turned off.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obraren.callshow.base.view.NonSwipeableViewPager;

/**
 * 首页底部 Tab 的内容页，只能点 Tab 切换，不能左右滑动
 */
public class MainTabViewPager extends NonSwipeableViewPager {

    public MainTabViewPager(Context context) {
        super(context);
        setSwipeable(false);
    }

    public MainTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSwipeable(false);
    }
}
