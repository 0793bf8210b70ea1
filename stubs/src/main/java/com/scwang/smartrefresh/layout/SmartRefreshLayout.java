// Stand-in for SmartRefreshLayout 1.x: pull down to refresh, reach the end to load more, around one content view.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The content is the one child given in the layout; the header view goes above it and the footer
 * view below it, both hidden until they are needed.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final int touchSlop;
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // Child 0 is taken as the content whatever it is, where SmartRefreshLayout picks header
        // and footer children out of the layout by their type.
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> loadMoreAtEnd());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Off until asked for. */
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = refreshHeader;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.getView().setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setRefreshFooter(RefreshFooter refreshFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = refreshFooter;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.getView().setVisibility(loadingMore ? VISIBLE : GONE);
    }

    public void finishRefresh() {
        refreshing = false;
        if (header != null) {
            header.setRefreshing(false);
            // Hidden at once, with none of the closing animation that SmartRefreshLayout plays.
            header.getView().setVisibility(GONE);
        }
    }

    /** The end of the content may ask for more again. */
    public void finishLoadMore() {
        loadingMore = false;
        if (footer != null) {
            footer.getView().setVisibility(GONE);
        }
    }

    /** Shows the header and refreshes as if pulled. */
    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            header.setRefreshing(true);
        }
        if (refreshListener != null) {
            // Called straight from this call, with none of the delay or header animation of
            // SmartRefreshLayout.
            refreshListener.onRefresh(this);
        }
    }

    private void loadMoreAtEnd() {
        if (!loadMoreEnabled || loadingMore || refreshing || loadMoreListener == null
                || content.canScrollVertically(1)) {
            return;
        }
        loadingMore = true;
        if (footer != null) {
            footer.getView().setVisibility(VISIBLE);
        }
        loadMoreListener.onLoadMore(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * A pull down while the content is at its top shows the header; letting go after pulling
     * the header's full height refreshes. A push up at the content's end loads more.
     */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && dy > touchSlop && refreshEnabled && !refreshing && header != null
                        && !content.canScrollVertically(-1)) {
                    pulling = true;
                    // The header only turns visible; it does not move with the finger as
                    // SmartRefreshLayout's header does.
                    header.getView().setVisibility(VISIBLE);
                } else if (dy < -touchSlop) {
                    loadMoreAtEnd();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    boolean pulledFully = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && dy >= header.getView().getHeight();
                    header.getView().setVisibility(GONE);
                    if (pulledFully) {
                        autoRefresh();
                    }
                }
                break;
            default:
                break;
        }
        return pulling;
    }
}
