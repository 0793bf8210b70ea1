/*
 * Butterknife binder for AuditMineFragment: the constructor writes the version view into the
 * fragment and hooks the row listeners, and unbind reverses both once.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;

/**
 * Binds AuditMineFragment's version text and sends the five row taps to onClick.
 */
public class AuditMineFragment_ViewBinding implements Unbinder {
  private AuditMineFragment target;

  /**
   * The rows, kept so unbind can remove their click listeners.
   */
  private View[] rowViews;

  @UiThread
  public AuditMineFragment_ViewBinding(final AuditMineFragment target, View source) {
    this.target = target;

    // The findRequired helpers throw if the id is missing from the layout or has another type, so
    // the layout and the bindings must stay in step.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // All five rows share one handler; onClick receives the clicked view, so each row is told
    // apart by the view passed in.
    int[] rowIds = {R.id.tv_mine_setting, R.id.tv_mine_feedback, R.id.tv_mine_fixtool, R.id.tv_mine_service, R.id.tv_mine_privacy};
    rowViews = new View[rowIds.length];
    for (int i = 0; i < rowIds.length; i++) {
      rowViews[i] = Utils.findRequiredView(source, rowIds[i], "method 'onClick'");
      // The debouncing listener ignores further taps on bound views until the main thread posts
      // its reset, so a double tap acts once.
      rowViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    AuditMineFragment target = this.target;
    // unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;

    for (View view : rowViews) {
      view.setOnClickListener(null);
    }
    rowViews = null;
  }
}
