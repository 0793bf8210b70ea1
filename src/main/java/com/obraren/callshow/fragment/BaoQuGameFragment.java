/*
 * Hosts a mini-game screen as a child fragment that is created only once the page is visible and
 * attached. After layout, the container is shifted under the status bar. Visibility from the pager
 * hint and from hide/show is forwarded to the child, and a page view is logged each time the page
 * turns visible. The fragment registers with RecommendTabUtil from onCreateView until
 * onDestroyView so it can receive ThemeEvent posts, and type 12 resumes the child.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.sceneadsdk.ad.loader.bqgame.BqGameFragment;
import com.obraren.sceneadsdk.event.ThemeEvent;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.utils.ui.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * <p>
 * 描述：豹趣小游戏
 * <p>
 */
public class BaoQuGameFragment extends BaseFragment {

    /**
     * Created lazily on first visibility. Stays null until then, so every use checks for null.
     */
    private BqGameFragment gameFragment;
    /**
     * Set once the child is added and never reset, so the child is added at most once for each
     * instance of this fragment.
     */
    private boolean gameLoaded = false;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bao_qu;
    }


    @Override
    protected void initView(Bundle args) {
        View container = findView(R.id.fragment_baoqu_container);
        // post runs the adjustment later from the view's message queue instead of inside initView.
        container.post(() -> adjustLayoutForStatusBar(container));
    }

    private void adjustLayoutForStatusBar(View container) {
        if (getActivity() != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity().getResources());
            // A negative top margin pulls the container under the status bar, and equal top
            // padding keeps content below it. For example, a 24px bar gives margin -24 and padding
            // 24.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = -statusBarHeight;
            container.setLayoutParams(layoutParams);
            container.setPadding(0, statusBarHeight, 0, 0);
        }

    }


    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so events reach this fragment only
        // while its view exists.
        RecommendTabUtil.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RecommendTabUtil.unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded is checked because the child fragment manager needs an attached fragment. A
        // visible hint that arrives before attachment creates nothing, and a later visible hint
        // creates the child.
        if (isVisibleToUser && !gameLoaded && isAdded()) {
            gameFragment = BqGameFragment.newInstance();
            // commitAllowingStateLoss lets the add go through even if the fragment's state has
            // already been saved.
            getChildFragmentManager().beginTransaction().add(R.id.fragment_baoqu_container, gameFragment, "baoqu").commitAllowingStateLoss();
            gameLoaded = true;
        }
        // Runs on every visible hint once the child exists, so the page view is logged on each
        // return to this page, not only the first.
        if (gameFragment != null && isVisibleToUser) {
            gameFragment.setUserVisibleHint(isVisibleToUser);
            StatisticsUtil.trackPageView("豹趣小游戏", "");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (gameFragment!=null){
            // hidden true switches the child's hint off, and false switches it on.
            gameFragment.setUserVisibleHint(!hidden);
        }
    }


    @Subscribe
    public void onSubscribe(ThemeEvent event) {
        switch (event.getType()) {
            case 12:
                //通知游戏重新加载
                resumeGame();
                break;
            default:
                break;
        }
    }

    private void resumeGame() {
        // Type 12 has no effect until the child has been created.
        if (gameFragment != null) {
            gameFragment.onResume();
        }
    }
}
