/*
 * Shows ThemeData entries as audio tiles, each with a cover, a title, and a mask and text color
 * that follow the entry's own select flag. The original-audio entry gets a fixed bundled icon, and
 * every other entry loads its image URL. Tapping a tile toggles that entry, clears the flag on the
 * other entries, redraws the whole list and then reports the new state to the optional listener.
 * Selection lives on the ThemeData objects themselves, so it survives rebinding and scrolling.
 */
package com.obraren.callshow.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.imageloader.ImageLoader;
import com.obraren.callshow.imageloader.ImageOptions;

import java.util.List;
import java.util.Objects;

public class AudioSelectAdapter extends BaseQuickAdapter<ThemeData, BaseViewHolder> {

    /**
     * Optional. While it is null, taps still change selection and redraw the list, but nothing is
     * reported.
     */
    private ItemSelectListener itemSelectListener;

    public AudioSelectAdapter(int layoutResId, @Nullable List<ThemeData> data) {
        super(layoutResId, data);
    }

    public static AudioSelectAdapter create(List<ThemeData> datas) {
        return new AudioSelectAdapter(R.layout.item_audio_select, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeData item) {
        ImageView ivCover = helper.getView(R.id.iv_cover);
        View selectMask = helper.getView(R.id.select_mask);
        TextView tvTitle = helper.getView(R.id.tv_title);

        /*加载图片并显示*/
        if (item.isOriginAudio()) {
            ImageOptions displayOptions = new ImageOptions.Builder()
                    .resource(R.mipmap.img_origin_audio_icon)
                    .build();
            ImageLoader.getInstance().getLoader().load(ivCover, displayOptions, ivCover.getContext());
        } else {
            ImageLoader.getInstance().getLoader().load(ivCover, item.getImageUrl(), ivCover.getContext());
        }

        /*选中标识*/
        selectMask.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
        tvTitle.setText(item.getTitle());
        tvTitle.setTextColor(item.isSelect() ?
                tvTitle.getContext().getResources().getColor(R.color.audio_item_select_textcolor) :
                tvTitle.getContext().getResources().getColor(R.color.audio_item_unselect_textcolor));

        helper.itemView.setOnClickListener(v -> {
            // The toggle comes before the others are cleared. Tapping the already selected tile
            // therefore deselects it and leaves no tile selected.
            item.setSelect(!item.isSelect());

            for (ThemeData data : getData()) {
                // The comparison uses ThemeData.equals, so any entry equal to the tapped one keeps
                // its flag, along with the tapped entry itself.
                if (!Objects.equals(data, item)) {
                    data.setSelect(false);
                }
            }
            // Redrawing every row is what removes the mask from the rows just cleared. The
            // listener runs afterwards, so it sees the final flags.
            notifyDataSetChanged();
            if (itemSelectListener != null) {
                // The value passed is the state after the toggle: false when the tap deselected
                // the tile.
                itemSelectListener.onItemSelect(item, item.isSelect());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public interface ItemSelectListener {

        void onItemSelect(ThemeData data, boolean isSelect);
    }
}
