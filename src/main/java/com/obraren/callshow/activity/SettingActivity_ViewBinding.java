/*
 * Connects SettingActivity's annotated view fields to the views in its layout, and later detaches
 * them. The constructor looks up each id under a source view, which is the window's decor view by
 * default, and assigns the result to the matching field. unbind() sets every field back to null
 * and drops the target. After that the binding is spent, and a second unbind() throws.
 */
package com.obraren.callshow.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obraren.callshow.R;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.SettingItemSwitchView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind(); null afterwards marks the binding as cleared.
   */
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // The decor view is the root of the whole window, so ids anywhere in the activity's content
    // can be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is missing from the
    // layout or the view has another type, so the layout must contain every id listed here.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", CommonActionBar.class);
    target.mItemCallShow = Utils.findRequiredViewAsType(source, R.id.item_call_show, "field 'mItemCallShow'", SettingItemSwitchView.class);
    target.mItemCleanCache = Utils.findRequiredViewAsType(source, R.id.item_clean_cache, "field 'mItemCleanCache'", SettingItemSwitchView.class);
    target.mItemAbout = Utils.findRequiredViewAsType(source, R.id.item_about, "field 'mItemAbout'", SettingItemSwitchView.class);
    target.mItemMineTheme = Utils.findRequiredViewAsType(source, R.id.item_mine_theme, "field 'mItemMineTheme'", SettingItemSwitchView.class);
    target.mItemMineLike = Utils.findRequiredViewAsType(source, R.id.item_mine_like, "field 'mItemMineLike'", SettingItemSwitchView.class);
    // The divider lines are plain View fields, so they are looked up without a type cast.
    target.mLineUnderLike = Utils.findRequiredView(source, R.id.line_under_like, "field 'mLineUnderLike'");
    target.mItemFaq = Utils.findRequiredViewAsType(source, R.id.item_faq, "field 'mItemFaq'", SettingItemSwitchView.class);
    target.mItemFeedback = Utils.findRequiredViewAsType(source, R.id.item_feedback, "field 'mItemFeedback'", SettingItemSwitchView.class);
    target.mItemAppVersion = Utils.findRequiredViewAsType(source, R.id.item_app_version, "field 'mItemAppVersion'", SettingItemSwitchView.class);
    target.mLineUnderAppWidget = Utils.findRequiredView(source, R.id.line_under_appwidget, "field 'mLineUnderAppWidget'");
    target.mItemAppWidget = Utils.findRequiredViewAsType(source, R.id.item_appwidget, "field 'mItemAppWidget'", SettingItemSwitchView.class);
    target.mItemPrivacy = Utils.findRequiredViewAsType(source, R.id.item_privacy_policy, "field 'mItemPrivacy'", SettingItemSwitchView.class);
    target.mItemService = Utils.findRequiredViewAsType(source, R.id.item_service_list, "field 'mItemService'", SettingItemSwitchView.class);
    target.mCallPush = Utils.findRequiredViewAsType(source, R.id.item_call_push, "field 'mCallPush'", SettingItemSwitchView.class);
    target.mLogoutAccount = Utils.findRequiredViewAsType(source, R.id.item_logout_account, "field 'mLogoutAccount'", SettingItemSwitchView.class);
    target.mItemSwitchEnvironment = Utils.findRequiredViewAsType(source, R.id.item_switch_environment, "field 'mItemSwitchEnvironment'", SettingItemSwitchView.class);
    target.mItemTestSetting = Utils.findRequiredViewAsType(source, R.id.item_test_setting, "field 'mItemTestSetting'", SettingItemSwitchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Guards against clearing twice: the target is null only after a previous unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the binding no longer
    // holds the activity.
    this.target = null;

    // With the fields set to null, the activity's later null checks on mItemCleanCache and
    // mItemAppWidget skip callbacks that arrive after unbinding.
    target.mActionBar = null;
    target.mItemCallShow = null;
    target.mItemCleanCache = null;
    target.mItemAbout = null;
    target.mItemMineTheme = null;
    target.mItemMineLike = null;
    target.mLineUnderLike = null;
    target.mItemFaq = null;
    target.mItemFeedback = null;
    target.mItemAppVersion = null;
    target.mLineUnderAppWidget = null;
    target.mItemAppWidget = null;
    target.mItemPrivacy = null;
    target.mItemService = null;
    target.mCallPush = null;
    target.mLogoutAccount = null;
    target.mItemSwitchEnvironment = null;
    target.mItemTestSetting = null;
  }
}
