/*
 * Gives every item the same inset, spaceDp in pixels, on all four sides; subclasses pick the value
 * through the protected constructor, and the public one uses 3.
 */
package com.obraren.callshow.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.base.util.DensityUtil;

/**
 * 主题列表（两列瀑布流）的格子间距
 */
public class ThemeListItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 每个格子四周各留的间距（dp）
     */
    private final float spaceDp;

    public ThemeListItemDecoration() {
        this(3);
    }

    protected ThemeListItemDecoration(float spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Converted on every call from the parent's context; neighbouring items end up separated
        // by twice this pixel value, while items at the list's edge get it only once.
        int space = DensityUtil.dp2px(parent.getContext(), spaceDp);
        outRect.set(space, space, space, space);
    }
}
