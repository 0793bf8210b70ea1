/*
 * Binds LocalVideoPlayFragment's views from an inflated root view. It fills the fragment's four
 * view fields and routes clicks on the set and reselect buttons to the fragment's handlers. unbind
 * undoes all of it and may run only once. After that the fragment holds no views and no listener
 * refers to it.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.obraren.callshow.media.CallTextureView;
import com.obraren.callshow.view.CommonActionBar;

public class LocalVideoPlayFragment_ViewBinding implements Unbinder {
  private LocalVideoPlayFragment target;

  private View setView;
  private View reselectView;

  @UiThread
  public LocalVideoPlayFragment_ViewBinding(final LocalVideoPlayFragment target, View source) {
    this.target = target;

    View view;
    target.mCallTextureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'mCallTextureView'", CallTextureView.class);
    target.mBtnAnswer = Utils.findRequiredViewAsType(source, R.id.btn_answer, "field 'mBtnAnswer'", ImageView.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", CommonActionBar.class);
    // The set button is both a field and a click target. It is fetched once as a plain View, cast
    // for the field and kept in setView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_set, "field 'mBtnSet' and method 'onSetCallShowClick'");
    target.mBtnSet = Utils.castView(view, R.id.btn_set, "field 'mBtnSet'", TextView.class);
    setView = view;
    // Butter Knife's debouncing listener ignores further clicks until the current one has been
    // handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetCallShowClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_to_reselect, "method 'onRechooseClick'");
    // The reselect button has no field on the fragment. This reference exists only so unbind can
    // detach the listener.
    reselectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRechooseClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalVideoPlayFragment target = this.target;
    // Clearing target just below makes a second call land here and throw, instead of nulling
    // fields twice without notice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCallTextureView = null;
    target.mBtnAnswer = null;
    target.mActionBar = null;
    target.mBtnSet = null;

    setView.setOnClickListener(null);
    setView = null;
    reselectView.setOnClickListener(null);
    reselectView = null;
  }
}
