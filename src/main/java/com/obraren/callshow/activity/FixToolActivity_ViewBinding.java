/*
 * Binds FixToolActivity's thirteen view fields from a root view and releases them on unbind. Most
 * fields are checked by both id and type. mAllPermissionsAllowView, mOneKeyBtn and mOneKeyFixView
 * are taken as plain View, so any view type with those ids is accepted. No listeners are set here,
 * so unbind only has fields to clear.
 */
package com.obraren.callshow.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.OnekeyFixConstraintLayout;

public class FixToolActivity_ViewBinding implements Unbinder {
  private FixToolActivity target;

  @UiThread
  public FixToolActivity_ViewBinding(FixToolActivity target) {
    // The decor view must already contain the layout, so this constructor belongs after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FixToolActivity_ViewBinding(FixToolActivity target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", CommonActionBar.class);
    target.mExpandListView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'mExpandListView'", ExpandableListView.class);
    target.mOneKeyView = Utils.findRequiredViewAsType(source, R.id.view_one_key, "field 'mOneKeyView'", OnekeyFixConstraintLayout.class);
    // Plain findRequiredView does no type cast, so only a missing id fails here.
    target.mAllPermissionsAllowView = Utils.findRequiredView(source, R.id.view_all_permissions_allow, "field 'mAllPermissionsAllowView'");
    target.mFaqBubble = Utils.findRequiredViewAsType(source, R.id.tv_faq_bubble, "field 'mFaqBubble'", TextView.class);
    // The field mOneKeyBtn is bound to the view with id circle_out, not to an id with a matching
    // name.
    target.mOneKeyBtn = Utils.findRequiredView(source, R.id.circle_out, "field 'mOneKeyBtn'");
    // mFlyingUpTv maps to id view_fling_up. The field and id are spelled differently, so search by
    // the id when tracing this view in the layout.
    target.mFlyingUpTv = Utils.findRequiredViewAsType(source, R.id.view_fling_up, "field 'mFlyingUpTv'", TextView.class);
    target.mLineDashIv = Utils.findRequiredViewAsType(source, R.id.fix_line_dash_iv, "field 'mLineDashIv'", ImageView.class);
    target.mBtnSetCallshow = Utils.findRequiredViewAsType(source, R.id.btn_set_call_show, "field 'mBtnSetCallshow'", TextView.class);
    target.mOneKeyFixView = Utils.findRequiredView(source, R.id.one_key_fix_layout, "field 'mOneKeyFixView'");
    target.mOnKeyFixTv = Utils.findRequiredViewAsType(source, R.id.one_key_fix_tv, "field 'mOnKeyFixTv'", TextView.class);
    target.mOnKeyTipsTv = Utils.findRequiredViewAsType(source, R.id.one_key_tips_tv, "field 'mOnKeyTipsTv'", TextView.class);
    target.mFixBottomView = Utils.findRequiredViewAsType(source, R.id.fix_bottom_view, "field 'mFixBottomView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FixToolActivity target = this.target;
    // A repeated unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBar = null;
    target.mExpandListView = null;
    target.mOneKeyView = null;
    target.mAllPermissionsAllowView = null;
    target.mFaqBubble = null;
    target.mOneKeyBtn = null;
    target.mFlyingUpTv = null;
    target.mLineDashIv = null;
    target.mBtnSetCallshow = null;
    target.mOneKeyFixView = null;
    target.mOnKeyFixTv = null;
    target.mOnKeyTipsTv = null;
    target.mFixBottomView = null;
  }
}
