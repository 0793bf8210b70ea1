/*
 * Binds home-page category tabs. Each tab gets one of four backgrounds chosen by its position, a
 * remote icon picked by the tab's select flag, and its name. A selected tab is drawn at half
 * opacity.
 */
package com.obraren.callshow.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.callshow.R;
import com.obraren.callshow.bean.MainTab;
import com.obraren.outsidesdk.utils.GlideUtils;

import java.util.List;

/**
 * DarkHomeTab样式 用于首页分类
 */
public class DarkHomeClassAdapter extends BaseQuickAdapter<MainTab, BaseViewHolder> {

    public DarkHomeClassAdapter(@Nullable List<MainTab> data) {
        super(R.layout.item_dark_home_class, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MainTab item) {
        Context context = helper.itemView.getContext();
        int position = helper.getAdapterPosition();
        boolean isSelect = item.isSelect();
        int foreGroundResId;
        // The backgrounds cycle every four positions. For example, position 5 gives 5 % 4 = 1, so
        // bg_home_class_2. A NO_POSITION of -1 gives -1 and falls to the default, bg_home_class_1.
        switch (position % 4) {
            case 1:
                foreGroundResId = R.drawable.bg_home_class_2;
                break;
            case 2:
                foreGroundResId = R.drawable.bg_home_class_3;
                break;
            case 3:
                foreGroundResId = R.drawable.bg_home_class_4;
                break;
            default:
                foreGroundResId = R.drawable.bg_home_class_1;
        }
        helper.setBackgroundRes(R.id.cl_home_class, foreGroundResId);
        ImageView ivIcon = helper.getView(R.id.iv_home_class_icon);
        // Selected tabs load the selected icon URL and the rest load the unselected one. Glide
        // loads the image into the view.
        GlideUtils.INSTANCE.loadImage(context, isSelect ? item.getSelecteIcon(): item.getUnselecteIcon(), ivIcon);
        // The half alpha marks the selected tab, while unselected tabs stay fully opaque.
        helper.setText(R.id.tv_home_class_name, item.getTabName())
                .setAlpha(R.id.cl_home_class, isSelect ? 0.5f : 1f);

    }

}
