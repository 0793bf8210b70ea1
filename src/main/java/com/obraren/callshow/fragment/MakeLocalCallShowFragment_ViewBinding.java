/*
 * Binds MakeLocalCallShowFragment: it stores the action bar and attaches debounced click handlers.
 * The choose-video and upload buttons share one listener, and the logo goes to onToMakeClick. The
 * three clicked views are kept in fields only so unbind can detach their listeners. unbind may run
 * once.
 */
package com.obraren.callshow.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.obraren.callshow.view.CommonActionBar;

public class MakeLocalCallShowFragment_ViewBinding implements Unbinder {
  private MakeLocalCallShowFragment target;

  private View chooseVideoView;
  private View uploadView;
  private View logoView;

  @UiThread
  public MakeLocalCallShowFragment_ViewBinding(final MakeLocalCallShowFragment target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", CommonActionBar.class);
    // Both buttons open the same picker through onUploadClick.
    DebouncingOnClickListener upload = new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadClick(v);
      }
    };
    // The quoted strings only label the exception thrown when the id is missing from the layout;
    // they have no effect on the binding.
    chooseVideoView = Utils.findRequiredView(source, R.id.btn_choose_video, "method 'onUploadClick'");
    chooseVideoView.setOnClickListener(upload);
    uploadView = Utils.findRequiredView(source, R.id.btn_upload, "method 'onUploadClick'");
    uploadView.setOnClickListener(upload);
    logoView = Utils.findRequiredView(source, R.id.img_logo, "method 'onToMakeClick'");
    logoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToMakeClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MakeLocalCallShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The action bar is the only view field set on the fragment, so it is the only one nulled
    // here.
    target.mActionBar = null;

    // Each listener captures the fragment. Removing them cuts the views' references to it.
    chooseVideoView.setOnClickListener(null);
    chooseVideoView = null;
    uploadView.setOnClickListener(null);
    uploadView = null;
    logoView.setOnClickListener(null);
    logoView = null;
  }
}
