/*
 * Butterknife binder for DarkHomeFragment. The constructor looks up the required views, writes
 * them into the fragment's fields and keeps the three clickable views, so that unbind can clear
 * the fragment fields and detach every listener. The lookups throw at bind time if the layout
 * lacks an id or a view has the wrong type.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.base.view.NonSwipeableViewPager;

/**
 * Binds DarkHomeFragment's pager, tab strip and category panel. The more button toggles the
 * panel; the mask and the panel itself hide it. HomeFragment finds this binding through its
 * superclass.
 */
public class DarkHomeFragment_ViewBinding implements Unbinder {
  private DarkHomeFragment target;

  private View moreView;
  private View maskView;
  private View classView;

  @UiThread
  public DarkHomeFragment_ViewBinding(final DarkHomeFragment target, View source) {
    this.target = target;

    // The pager, tab strip and category list are bound as fields only; they take no click handler
    // here.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.theme_list_viewpager, "field 'mViewPager'", NonSwipeableViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.theme_list_tablayout, "field 'mTabLayout'", SlidingTabLayout.class);
    target.rvHomeClass = Utils.findRequiredViewAsType(source, R.id.rv_home_class, "field 'rvHomeClass'", RecyclerView.class);
    View view;
    // This view is both a field and a click source, so it is looked up once and then cast to the
    // field type, keeping one view behind both bindings.
    view = Utils.findRequiredView(source, R.id.iv_dark_home_more, "field 'ivHomeMore' and method 'onHomeMoreClick'");
    target.ivHomeMore = Utils.castView(view, R.id.iv_dark_home_more, "field 'ivHomeMore'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeMoreClick(v);
      }
    });
    // The panel container routes taps to the same handler as the mask, so a tap on the panel
    // itself also hides it.
    view = Utils.findRequiredView(source, R.id.cl_home_class, "field 'clHomeClass' and method 'onHomeClassMaskClick'");
    target.clHomeClass = Utils.castView(view, R.id.cl_home_class, "field 'clHomeClass'", ConstraintLayout.class);
    classView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClassMaskClick(v);
      }
    });
    // The mask is bound only for its click, with no field on the fragment, so it is kept here
    // solely for unbind.
    view = Utils.findRequiredView(source, R.id.iv_mask_home, "method 'onHomeClassMaskClick'");
    maskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClassMaskClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DarkHomeFragment target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
    target.rvHomeClass = null;
    target.ivHomeMore = null;
    target.clHomeClass = null;

    // Each stored view loses its listener, so a view that outlives the fragment no longer calls
    // into it.
    moreView.setOnClickListener(null);
    moreView = null;
    classView.setOnClickListener(null);
    classView = null;
    maskView.setOnClickListener(null);
    maskView = null;
  }
}
