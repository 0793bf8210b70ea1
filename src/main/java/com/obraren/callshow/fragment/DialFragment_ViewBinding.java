/*
 * Butterknife binder for DialFragment that writes the number, area, time and card text views into
 * the fragment and sends taps on the action view to onClick. unbind clears those fields and the
 * listener once.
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

public class DialFragment_ViewBinding implements Unbinder {
  private DialFragment target;

  private View actionView;

  @UiThread
  public DialFragment_ViewBinding(final DialFragment target, View source) {
    this.target = target;

    // Each text view must exist in the layout with the given id and be a TextView, or binding
    // throws.
    target.mPhoneNumberTv = Utils.findRequiredViewAsType(source, R.id.inCallPhoneNumberTv, "field 'mPhoneNumberTv'", TextView.class);
    target.mTvPhoneArea = Utils.findRequiredViewAsType(source, R.id.tv_phone_area, "field 'mTvPhoneArea'", TextView.class);
    target.mCallTimeTv = Utils.findRequiredViewAsType(source, R.id.inCallTimeTv, "field 'mCallTimeTv'", TextView.class);
    target.mCardNoTv = Utils.findRequiredViewAsType(source, R.id.inCallCardNoTv, "field 'mCardNoTv'", TextView.class);
    // The action view is only a click source and has no fragment field, so it is kept here for
    // unbind.
    actionView = Utils.findRequiredView(source, R.id.inCallActionIv, "method 'onClick'");
    actionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialFragment target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneNumberTv = null;
    target.mTvPhoneArea = null;
    target.mCallTimeTv = null;
    target.mCardNoTv = null;

    // Removing the listener stops a view that outlives the fragment from calling onClick on it.
    actionView.setOnClickListener(null);
    actionView = null;
  }
}
