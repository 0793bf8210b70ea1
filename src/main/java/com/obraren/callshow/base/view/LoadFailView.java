/*
 * A failure placeholder that inflates its layout into itself and passes retry clicks to one
 * replaceable RefreshListener. show and hide only toggle visibility, and hide uses GONE so the
 * view takes no layout space.
 */
package com.obraren.callshow.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obraren.callshow.R;

/**
 * 加载失败页，点击“重试”回调 RefreshListener
 */
public class LoadFailView extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener mListener;

    public LoadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_load_fail, this, true);
        findViewById(R.id.btn_load_fail_retry).setOnClickListener(v -> {
            // Clicks that come before a listener is set, or after it is set to null, are ignored.
            if (mListener != null) {
                mListener.onRefresh();
            }
        });
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
