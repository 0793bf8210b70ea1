/*
 * Keeps its own copy of the theme list, filled by setData, and binds each row's cover and title.
 * Each cover is loaded with a color that CoverColorUtil picks by row position, and a tap opens
 * DarkThemeDetailsActivity for that row's theme id. The constructor's Context must be an Activity,
 * because the click handler casts it to one.
 */
package com.obraren.callshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.activity.DarkThemeDetailsActivity;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.imageloader.ImageLoader;
import com.obraren.callshow.util.CoverColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我喜欢的来电秀：封面 + 标题，点击按模板 id 打开详情
 */
public class MineLikeAdapter extends RecyclerView.Adapter<MineLikeAdapter.Holder> {

    private final Context mContext;
    /**
     * A final list that setData clears and refills, so the caller's elements are copied in and
     * later changes to the caller's list do not reach the adapter.
     */
    private final List<ThemeData> mThemes = new ArrayList<>();

    public MineLikeAdapter(Context context) {
        mContext = context;
    }

    /**
     * null 视为空列表
     */
    public void setData(List<ThemeData> themes) {
        mThemes.clear();
        if (themes != null) {
            mThemes.addAll(themes);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_like, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ThemeData theme = mThemes.get(position);
        // The color depends only on row position, so a theme that moves to another row gets a
        // different color.
        ImageLoader.loadCover(mContext, holder.mIvCover, theme.getImageUrl(), CoverColorUtil.colorAt(position));
        holder.mTvTitle.setText(theme.getTitle());
        // 详情页只有 "push_click" 类型会按模板 id 向服务端取主题
        holder.itemView.setOnClickListener(v -> DarkThemeDetailsActivity.startFromActivityWithTemplate(
                (Activity) mContext, new VideoActivityData("push_click", "我喜欢的"), theme.getId()));
    }

    @Override
    public int getItemCount() {
        return mThemes.size();
    }

    /**
     * Looks up the cover and title views once per inflated row, so binding does not search the row
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mIvCover;
        final TextView mTvTitle;

        Holder(View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.iv_like_cover);
            mTvTitle = itemView.findViewById(R.id.tv_like_title);
        }
    }
}
