/*
 * Fills one grid cell from a ThemeData. The cover is requested with a placeholder colour picked by
 * adapter position. The cell then shows either the fixed texts of the contact entry, or the
 * theme's title, at most one corner tag, and its like count and icon.
 */
package com.obraren.callshow.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.imageloader.ImageLoader;

/**
 * 主题列表格子：封面、标题、点赞图标和数量、角标（当前主题 / 广告），以及“我的来电秀”入口格子
 */
public final class ThemeItemBinder {

    private ThemeItemBinder() {
    }

    /**
     * @param selectable 为 true 时当前主题显示“当前主题”角标
     */
    public static void bind(BaseViewHolder helper, ThemeData item, boolean selectable, Activity activity) {
        ImageView cover = helper.getView(R.id.theme_list_item_cover);
        TextView tag = helper.getView(R.id.theme_list_item_tag);
        TextView like = helper.getView(R.id.theme_list_item_like);
        // 入口格子没有封面，只显示占位色
        ImageLoader.loadCover(activity, cover, item.isContactEntry() ? null : item.getImageUrl(),
                CoverColorUtil.colorAt(helper.getAdapterPosition()));
        // Returns before the like click is registered; the like view is hidden for this cell.
        if (item.isContactEntry()) {
            helper.setText(R.id.theme_list_item_title, "我的来电秀");
            tag.setText("联系人专属");
            tag.setVisibility(View.VISIBLE);
            like.setVisibility(View.GONE);
            return;
        }
        helper.setText(R.id.theme_list_item_title, item.getTitle());
        // The current-theme tag takes precedence over the ad label; with selectable false, only
        // the ad label can show.
        if (selectable && item.isCurrentTheme()) {
            tag.setText("当前主题");
            tag.setVisibility(View.VISIBLE);
        } else if (item.isAdvertisementFlow() && item.isAdLabel()) {
            tag.setText("广告");
            tag.setVisibility(View.VISIBLE);
        } else {
            tag.setVisibility(View.GONE);
        }
        // Ads hide the like view, but its text and icon are still set.
        like.setVisibility(item.isAdvertisement() ? View.GONE : View.VISIBLE);
        like.setText(item.formatLikeCount());
        like.setCompoundDrawablesRelativeWithIntrinsicBounds(
                item.isLike() ? R.mipmap.ic_video_like_sel : R.mipmap.ic_video_like_nor, 0, 0, 0);
        // Routes taps on the like view to the adapter's item-child click listener.
        helper.addOnClickListener(R.id.theme_list_item_like);
    }
}
