/*
 * Tab fragment that adds a SceneAdPageItem's view into its content container when the view is set
 * up, and tears that page down when the view is destroyed. The annotated view fields are bound to
 * the fragment_dark_kuaishou layout.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.view.KSVideoTurnView;
import com.obraren.callshow.view.SceneAdPageItem;

/**
 * 趣味视频 Tab：短视频内容页，信息流中插入一页 Banner 广告；看视频赚金币的视图保持隐藏
 */
public class DarkKuaiShouFragment extends BaseFragment {

    /**
     * Each annotated field must exist in fragment_dark_kuaishou under the given id with a matching
     * type.
     */
    @BindView(R.id.tv_today_coin)
    TextView mTvTodayCoin;
    @BindView(R.id.turn_view)
    KSVideoTurnView mTurnView;
    @BindView(R.id.video_watch_guide)
    TextView mVideoWatchGuide;
    @BindView(R.id.iv_gift)
    ImageView mIvGift;
    @BindView(R.id.lottie_view)
    LottieAnimationView mLottieView;
    @BindView(R.id.iv_fly_coin1)
    ImageView mIvFlyCoin1;
    @BindView(R.id.iv_fly_coin2)
    ImageView mIvFlyCoin2;
    @BindView(R.id.iv_fly_coin3)
    ImageView mIvFlyCoin3;
    @BindView(R.id.iv_fly_coin4)
    ImageView mIvFlyCoin4;
    @BindView(R.id.iv_fly_coin5)
    ImageView mIvFlyCoin5;

    private SceneAdPageItem mAdPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dark_kuaishou;
    }

    @Override
    protected void initView(Bundle args) {
        // A new ad page is made each time the view is built, so a recreated view gets a fresh page
        // rather than reusing an old one.
        mAdPage = new SceneAdPageItem(getActivity());
        ViewGroup content = findView(R.id.fl_ks_content);
        content.addView(mAdPage.instantiateItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on initView having run for this view, since mAdPage is only assigned there.
        mAdPage.onPageDestroy();
    }
}
