/*
 * Lists ThemeData in the dark theme list. Video, wallpaper and flow-ad items use
 * item_dark_theme_list, while store-hidden-video items use view_theme_item. All four registered
 * types go to ThemeItemBinder, together with the selectable flag and the activity fixed at
 * construction. Any other view type is left unbound, and every bind logs the item's title.
 */
package com.obraren.callshow.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.ThemeItemBinder;

import java.util.List;

/**
 * 主题列表
 */
public class DarkThemeListAdapter extends BaseMultiItemQuickAdapter<ThemeData, BaseViewHolder> {

    private Activity activity;
    /**
     * Given once in the constructor and passed to ThemeItemBinder on every bind.
     */
    private boolean selectable = false;

    public DarkThemeListAdapter(List<ThemeData> data, boolean selectable, Activity activity) {
        super(data);

        addItemType(ThemeData.TYPE_VIDEO, R.layout.item_dark_theme_list);
        addItemType(ThemeData.TYPE_WALLPAPER, R.layout.item_dark_theme_list);
        addItemType(ThemeData.TYPE_STORE_HIDE_VIDEO, R.layout.view_theme_item);
        addItemType(ThemeData.TYPE_ADVERTISEMENT_FLOW, R.layout.item_dark_theme_list);

        this.selectable = selectable;
        this.activity = activity;
    }


    @Override
    protected void convert(BaseViewHolder helper, ThemeData item) {
        // This runs on every bind, including rebinds of recycled rows.
        LogUtil.log("DarkThemeListAdapter", "*** name = " + item.getTitle());
        int type = helper.getItemViewType();
        switch (type) {
            case ThemeData.TYPE_VIDEO:
            case ThemeData.TYPE_WALLPAPER:
            case ThemeData.TYPE_ADVERTISEMENT_FLOW:
            case ThemeData.TYPE_STORE_HIDE_VIDEO:
                ThemeItemBinder.bind(helper, item, selectable, activity);
                break;
            default:
                break;
        }
    }
}
