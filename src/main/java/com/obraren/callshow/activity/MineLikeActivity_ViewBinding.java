/*
 * Binds MineLikeActivity's action bar, recycler view, empty view and notify-tips frame, and routes
 * clicks on the tv_notify_open view to onNotifyOpenClick. That view has no field in the activity.
 * It is kept here in notifyOpenView only so unbind can detach its listener after the fields are
 * nulled.
 */
package com.obraren.callshow.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.DarkEmptyView;

public class MineLikeActivity_ViewBinding implements Unbinder {
  private MineLikeActivity target;

  private View notifyOpenView;

  @UiThread
  public MineLikeActivity_ViewBinding(MineLikeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineLikeActivity_ViewBinding(final MineLikeActivity target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", CommonActionBar.class);
    target.mRcyLike = Utils.findRequiredViewAsType(source, R.id.rcy_like, "field 'mRcyLike'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", DarkEmptyView.class);
    target.flNotifyTipsLayout = Utils.findRequiredViewAsType(source, R.id.fl_notify_tips, "field 'flNotifyTipsLayout'", FrameLayout.class);
    View view;
    // The description names only the method, because no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.tv_notify_open, "method 'onNotifyOpenClick'");
    notifyOpenView = view;
    // Debounced, so rapid repeat taps that arrive before the first one is handled do not call
    // onNotifyOpenClick again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotifyOpenClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineLikeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBar = null;
    target.mRcyLike = null;
    target.mEmptyView = null;
    target.flNotifyTipsLayout = null;

    // Detaching the listener means the anonymous listener, which holds the activity, can no longer
    // be reached through the view.
    notifyOpenView.setOnClickListener(null);
    notifyOpenView = null;
  }
}
