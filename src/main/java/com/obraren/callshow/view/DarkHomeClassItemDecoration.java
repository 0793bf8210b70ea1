/*
 * Reuses ThemeListItemDecoration with 5 dp on every side instead of 3.
 */
package com.obraren.callshow.view;

/**
 * 首页分类面板（四列网格）的格子间距
 */
public class DarkHomeClassItemDecoration extends ThemeListItemDecoration {

    public DarkHomeClassItemDecoration() {
        super(5);
    }
}
