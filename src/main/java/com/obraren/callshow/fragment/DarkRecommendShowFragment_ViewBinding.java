/*
 * Binds the list, red-package text, load-fail view and refresh layout of a
 * DarkRecommendShowFragment from its layout, and sets them to null on unbind. Each binding is
 * created once per view and can be unbound only once.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.base.view.LoadFailView;

public class DarkRecommendShowFragment_ViewBinding implements Unbinder {
  private DarkRecommendShowFragment target;

  @UiThread
  public DarkRecommendShowFragment_ViewBinding(DarkRecommendShowFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from source or the view has
    // another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_video_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.tvRedPackage = Utils.findRequiredViewAsType(source, R.id.view_video_item_redpackage, "field 'tvRedPackage'", TextView.class);
    target.mLoadFailView = Utils.findRequiredViewAsType(source, R.id.loadFailView, "field 'mLoadFailView'", LoadFailView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.theme_list_smartrefreshlayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DarkRecommendShowFragment target = this.target;
    // Unbinding is one-shot: target is cleared here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment must not touch these four fields until a new binding fills them.
    target.mRecyclerView = null;
    target.tvRedPackage = null;
    target.mLoadFailView = null;
    target.mSmartRefreshLayout = null;
  }
}
