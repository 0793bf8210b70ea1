/*
 * Butterknife binder for DarkThemeListFragment that writes its refresh layout, list and scroll-top
 * icon into the fragment and undoes this once on unbind.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds DarkThemeListFragment's refresh layout, list and scroll-top button; a tap on the button
 * calls scrollToTop.
 */
public class DarkThemeListFragment_ViewBinding implements Unbinder {
  private DarkThemeListFragment target;

  private View scrollTopView;

  @UiThread
  public DarkThemeListFragment_ViewBinding(final DarkThemeListFragment target, View source) {
    this.target = target;

    // Both lookups throw at bind time if the layout lacks the id or the view has another type.
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.theme_list_smartrefreshlayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.theme_list, "field 'mList'", RecyclerView.class);
    View view;
    // Looked up once and cast, so the same view serves as the icon field and as the click source.
    view = Utils.findRequiredView(source, R.id.theme_list_scroll_top, "field 'mScrollTopIcon' and method 'scrollToTop'");
    target.mScrollTopIcon = Utils.castView(view, R.id.theme_list_scroll_top, "field 'mScrollTopIcon'", ImageView.class);
    scrollTopView = view;
    // The tap handler takes no view argument; it calls scrollToTop directly, and debouncing lets
    // rapid taps act once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scrollToTop();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DarkThemeListFragment target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.mList = null;
    target.mScrollTopIcon = null;

    // Detaching the listener stops a view that outlives the fragment from calling scrollToTop on
    // it.
    scrollTopView.setOnClickListener(null);
    scrollTopView = null;
  }
}
