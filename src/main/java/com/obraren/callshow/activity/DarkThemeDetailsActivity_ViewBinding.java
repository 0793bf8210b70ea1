/*
 * Binds DarkThemeDetailsActivity's recycler view and red-package text view, and forwards clicks on
 * that text view to the activity's onRedPackageClick. The clicked view is also kept in
 * redPackageView, so unbind can remove the listener after clearing the activity's fields.
 */
package com.obraren.callshow.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;

public class DarkThemeDetailsActivity_ViewBinding implements Unbinder {
  private DarkThemeDetailsActivity target;

  /**
   * Kept only so unbind can detach the click listener; it is null after unbind.
   */
  private View redPackageView;

  @UiThread
  public DarkThemeDetailsActivity_ViewBinding(DarkThemeDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DarkThemeDetailsActivity_ViewBinding(final DarkThemeDetailsActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_video_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_video_item_redpackage, "field 'tvRedPackage' and method 'onRedPackageClick'");
    target.tvRedPackage = Utils.castView(view, R.id.view_video_item_redpackage, "field 'tvRedPackage'", TextView.class);
    redPackageView = view;
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // handled, so one quick double tap does not run onRedPackageClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRedPackageClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DarkThemeDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvRedPackage = null;

    redPackageView.setOnClickListener(null);
    redPackageView = null;
  }
}
