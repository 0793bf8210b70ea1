package com.obraren.callshow.adapter;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.view.DarkVideoItemView;

import java.util.List;

/**
 * Theme detail pager of ThemeDetailsActivity: the dark pager whose like, sound, hang-up and answer
 * buttons go to the activity's child-click listener instead of the page's own handling.
 */
public class ThemeDetailsAdapter extends DarkThemeDetailsAdapter {

    public ThemeDetailsAdapter(@Nullable List<ThemeData> data, Activity activity, int coverPosition) {
        super(data, activity, coverPosition);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeData item) {
        super.convert(helper, item);
        if (helper.itemView instanceof DarkVideoItemView) {
            helper.addOnClickListener(R.id.view_video_item_like)
                    .addOnClickListener(R.id.view_video_item_voice_switch)
                    .addOnClickListener(R.id.view_video_item_hangup)
                    .addOnClickListener(R.id.view_video_item_answer);
        }
    }
}
