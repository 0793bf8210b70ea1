/*
 * Binds ten views from a DarkKuaiShouFragment's layout into that fragment's fields, then sets them
 * back to null on unbind. The constructor must run with the layout's root view before the fragment
 * uses those fields. Each binding can be unbound only once, after which the fields are empty until
 * a new binding is made.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.obraren.callshow.R;
import com.obraren.callshow.view.KSVideoTurnView;

public class DarkKuaiShouFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind. Null afterwards marks the binding as cleared.
   */
  private DarkKuaiShouFragment target;

  @UiThread
  public DarkKuaiShouFragment_ViewBinding(DarkKuaiShouFragment target, View source) {
    this.target = target;

    // Each lookup finds the view by id inside source and casts it to the field's type. A missing
    // id or a wrong type throws, and the message names the field.
    target.mTvTodayCoin = Utils.findRequiredViewAsType(source, R.id.tv_today_coin, "field 'mTvTodayCoin'", TextView.class);
    target.mTurnView = Utils.findRequiredViewAsType(source, R.id.turn_view, "field 'mTurnView'", KSVideoTurnView.class);
    target.mVideoWatchGuide = Utils.findRequiredViewAsType(source, R.id.video_watch_guide, "field 'mVideoWatchGuide'", TextView.class);
    target.mIvGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mIvGift'", ImageView.class);
    target.mLottieView = Utils.findRequiredViewAsType(source, R.id.lottie_view, "field 'mLottieView'", LottieAnimationView.class);
    // The five fly-coin images are separate fields, bound from ids numbered 1 to 5.
    target.mIvFlyCoin1 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin1, "field 'mIvFlyCoin1'", ImageView.class);
    target.mIvFlyCoin2 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin2, "field 'mIvFlyCoin2'", ImageView.class);
    target.mIvFlyCoin3 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin3, "field 'mIvFlyCoin3'", ImageView.class);
    target.mIvFlyCoin4 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin4, "field 'mIvFlyCoin4'", ImageView.class);
    target.mIvFlyCoin5 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin5, "field 'mIvFlyCoin5'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DarkKuaiShouFragment target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views, so they must not be used
    // again until a new binding exists.
    target.mTvTodayCoin = null;
    target.mTurnView = null;
    target.mVideoWatchGuide = null;
    target.mIvGift = null;
    target.mLottieView = null;
    target.mIvFlyCoin1 = null;
    target.mIvFlyCoin2 = null;
    target.mIvFlyCoin3 = null;
    target.mIvFlyCoin4 = null;
    target.mIvFlyCoin5 = null;
  }
}
