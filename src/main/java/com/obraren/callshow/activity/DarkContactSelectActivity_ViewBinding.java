/*
 * Connects DarkContactSelectActivity's five view fields (contact list, action bar, index bar,
 * index bar toast and the sure button) to views found under a given root, and clears them on
 * unbind. When only the activity is given, the root is the window's decor view, so binding must
 * come after the content view is set.
 */
package com.obraren.callshow.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.IndexBar;

public class DarkContactSelectActivity_ViewBinding implements Unbinder {
  private DarkContactSelectActivity target;

  @UiThread
  public DarkContactSelectActivity_ViewBinding(DarkContactSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DarkContactSelectActivity_ViewBinding(DarkContactSelectActivity target, View source) {
    this.target = target;

    // Lookups run in field order. If a view is missing, the exception stops binding and the fields
    // after it stay unset.
    target.mRcyContact = Utils.findRequiredViewAsType(source, R.id.rcy_contact, "field 'mRcyContact'", RecyclerView.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", CommonActionBar.class);
    target.mIndexBar = Utils.findRequiredViewAsType(source, R.id.index_bar, "field 'mIndexBar'", IndexBar.class);
    target.mIndexBarToast = Utils.findRequiredViewAsType(source, R.id.index_bar_toast, "field 'mIndexBarToast'", TextView.class);
    target.mBtnSure = Utils.findRequiredViewAsType(source, R.id.btn_sure, "field 'mBtnSure'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DarkContactSelectActivity target = this.target;
    // Guards against a second unbind: the first call nulls target, so any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcyContact = null;
    target.mActionBar = null;
    target.mIndexBar = null;
    target.mIndexBarToast = null;
    target.mBtnSure = null;
  }
}
