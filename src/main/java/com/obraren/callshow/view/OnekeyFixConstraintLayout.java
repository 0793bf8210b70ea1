/*
 * Reports visibility to the listener through setVisibility, passing true only for VISIBLE, so
 * INVISIBLE and GONE both report false.
 */
package com.obraren.callshow.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 修复工具的一键修复面板：显示状态变化时回调 OnDisplayListener，flingUp 上滑收起
 */
public class OnekeyFixConstraintLayout extends ConstraintLayout {

    public interface OnDisplayListener {
        void onDisplay(boolean isShow);
    }

    private OnDisplayListener mListener;

    public OnekeyFixConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDisplayListener(OnDisplayListener listener) {
        mListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared before the super call, so repeating the current value fires nothing, while
        // switching between INVISIBLE and GONE still fires onDisplay(false).
        boolean changed = getVisibility() != visibility;
        super.setVisibility(visibility);
        if (changed && mListener != null) {
            mListener.onDisplay(visibility == VISIBLE);
        }
    }

    /**
     * 向上滑出后隐藏
     */
    public void flingUp() {
        // Slides up by the panel's own height over 300 ms. At the end the listener is cleared from
        // the shared ViewPropertyAnimator so later animate() calls don't rerun it, then the panel
        // is hidden, firing onDisplay(false), and translation is reset so a later show starts in
        // place.
        animate().translationY(-getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                setVisibility(GONE);
                setTranslationY(0);
            }
        });
    }
}
