/*
 * Binds ThemeDetailsActivity's recycler view and its red package text view, and routes taps on
 * that text view to onRedPackageClick through a debouncing listener. The root is the window's
 * decor view when only the activity is passed. unbind clears the fields and removes the click
 * listener.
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

public class ThemeDetailsActivity_ViewBinding implements Unbinder {
  private ThemeDetailsActivity target;

  /**
   * Kept so that unbind can detach the click listener after the target's fields are nulled.
   */
  private View redPackageView;

  @UiThread
  public ThemeDetailsActivity_ViewBinding(ThemeDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThemeDetailsActivity_ViewBinding(final ThemeDetailsActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_video_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_video_item_redpackage, "field 'tvRedPackage' and method 'onRedPackageClick'");
    // Uses the same view found above and casts it to TextView, so one lookup serves both the field
    // and the click handler.
    target.tvRedPackage = Utils.castView(view, R.id.view_video_item_redpackage, "field 'tvRedPackage'", TextView.class);
    redPackageView = view;
    // The debouncing listener ignores rapid repeat taps before calling the activity's handler.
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
    ThemeDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvRedPackage = null;

    // Removing the listener drops its reference to the activity along with the binding.
    redPackageView.setOnClickListener(null);
    redPackageView = null;
  }
}
