/*
 * Butterknife binder for CustomizeCallShowFragment that sends taps on the select-video view to the
 * fragment's onClick and removes that listener on unbind.
 */
package com.obraren.callshow.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;

public class CustomizeCallShowFragment_ViewBinding implements Unbinder {
  private CustomizeCallShowFragment target;

  private View selectVideoView;

  @UiThread
  public CustomizeCallShowFragment_ViewBinding(final CustomizeCallShowFragment target, View source) {
    this.target = target;

    selectVideoView = Utils.findRequiredView(source, R.id.customize_select_video, "method 'onClick'");
    selectVideoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    selectVideoView.setOnClickListener(null);
    selectVideoView = null;
  }
}
