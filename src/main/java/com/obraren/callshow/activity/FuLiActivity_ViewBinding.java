/*
 * Holds FuLiActivity as its target only between construction and unbind. Its single field is
 * looked up under the decor view or under a root the caller supplies.
 */
package com.obraren.callshow.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.obraren.callshow.view.CommonActionBar;

/**
 * Binds FuLiActivity's action bar and clears it again on unbind.
 */
public class FuLiActivity_ViewBinding implements Unbinder {
  private FuLiActivity target;

  @UiThread
  public FuLiActivity_ViewBinding(FuLiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FuLiActivity_ViewBinding(FuLiActivity target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", CommonActionBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FuLiActivity target = this.target;
    // Nulling target first means any later unbind reaches the check above and throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBar = null;
  }
}
