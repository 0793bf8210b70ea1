/*
 * Finds CallEndAdActivity's ad container view group once its layout is set, and nulls the field
 * again on unbind so the activity stops holding the view.
 */
package com.obraren.callshow.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obraren.callshow.R;

public class CallEndAdActivity_ViewBinding implements Unbinder {
  private CallEndAdActivity target;

  @UiThread
  public CallEndAdActivity_ViewBinding(CallEndAdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallEndAdActivity_ViewBinding(CallEndAdActivity target, View source) {
    this.target = target;

    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallEndAdActivity target = this.target;
    // Unbinding twice throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdContainer = null;
  }
}
