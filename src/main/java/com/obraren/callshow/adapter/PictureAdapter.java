/*
 * Keeps an ordered list of picture Uris in which a null entry stands for the add tile, and binds
 * each entry either as a loaded image or as that tile. addPicture keeps selected pictures ahead of
 * the tile, and getPictures filters the tile out. A tap on the tile goes to the optional add
 * listener.
 */
package com.obraren.callshow.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈页的图片格子：已选的图片，以及排在最后的“添加”格（null 项）
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.Holder> {

    public interface OnAddClickListener {
        void onAddClick();
    }

    private final Context mContext;
    private final List<Uri> mPictures = new ArrayList<>();
    private OnAddClickListener mOnAddClickListener;

    public PictureAdapter(Context context) {
        mContext = context;
    }

    /**
     * null 加入“添加”格；图片插在“添加”格之前
     */
    public void addPicture(Uri uri) {
        // Example: with [a, b, null], adding c finds the tile at 2 and inserts there, giving [a,
        // b, c, null]; when no tile exists yet, or when uri itself is null, the entry goes to the
        // end.
        int addTile = mPictures.indexOf(null);
        int position = uri == null || addTile < 0 ? mPictures.size() : addTile;
        mPictures.add(position, uri);
        notifyItemInserted(position);
    }

    /**
     * 已选的图片（不含“添加”格）
     */
    public List<Uri> getPictures() {
        // Returns a new list, so changing it leaves the adapter's own list as it was.
        List<Uri> pictures = new ArrayList<>();
        for (Uri uri : mPictures) {
            if (uri != null) {
                pictures.add(uri);
            }
        }
        return pictures;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        mOnAddClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_feedback_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Uri uri = mPictures.get(position);
        // Holders are recycled, so every bind sets the tile view, the image and the click listener
        // in both cases; clearing the drawable and the listener stops a previous entry's image or
        // action from carrying over.
        holder.mTvAdd.setVisibility(uri == null ? View.VISIBLE : View.GONE);
        if (uri == null) {
            holder.mIvPicture.setImageDrawable(null);
            holder.itemView.setOnClickListener(v -> {
                if (mOnAddClickListener != null) {
                    mOnAddClickListener.onAddClick();
                }
            });
        } else {
            ImageLoader.getInstance().getLoader().load(holder.mIvPicture, uri.toString(), mContext);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mPictures.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mIvPicture;
        final View mTvAdd;

        Holder(View itemView) {
            super(itemView);
            mIvPicture = itemView.findViewById(R.id.iv_picture);
            mTvAdd = itemView.findViewById(R.id.tv_add);
        }
    }
}
