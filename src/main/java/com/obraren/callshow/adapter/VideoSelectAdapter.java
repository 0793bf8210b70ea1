/*
 * Shows a grid of local videos, each with a cover loaded from its file path and its length as
 * minutes and seconds, and tells one listener which video was tapped. newInstance builds the
 * adapter and fills it through setData. setData copies the given entries into the adapter's own
 * list, so later changes to the caller's list do not show, and then redraws everything.
 */
package com.obraren.callshow.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.bean.VideoInfo;
import com.obraren.callshow.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地视频宫格：视频首帧 + 时长，点击即选中
 */
public class VideoSelectAdapter extends RecyclerView.Adapter<VideoSelectAdapter.ViewHolder> {

    private final List<VideoInfo> mVideos = new ArrayList<>();
    private OnVideoSelectListener mListener;

    public static VideoSelectAdapter newInstance(List<VideoInfo> videos) {
        VideoSelectAdapter adapter = new VideoSelectAdapter();
        adapter.setData(videos);
        return adapter;
    }

    public void setData(List<VideoInfo> videos) {
        mVideos.clear();
        // A null list just leaves the grid empty.
        if (videos != null) {
            mVideos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    public void setOnVideoSelectListener(OnVideoSelectListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoInfo video = mVideos.get(position);
        ImageLoader.loadCover(holder.itemView.getContext(), holder.ivThumb, video.getPath(), Color.DKGRAY);
        // Duration is taken in milliseconds and cut to whole seconds: 125400 becomes 125 and is
        // shown as 02:05. Minutes are not wrapped into hours, so 3725 seconds reads 62:05.
        long seconds = video.getDuration() / 1000;
        holder.tvDuration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // The listener is looked up at tap time, so one set after binding still receives the tap;
        // selected is always passed as true.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onVideoSelect(video, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public interface OnVideoSelectListener {
        void onVideoSelect(VideoInfo video, boolean selected);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvDuration;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_video_thumb);
            tvDuration = itemView.findViewById(R.id.tv_video_duration);
        }
    }
}
