/*
 * Hosts an idiom-quiz screen as a child fragment that is added lazily the first time the page
 * becomes visible while attached. After layout, the container is moved under the status bar. Pager
 * visibility and hide/show changes are passed on to the child, and a page view is recorded on
 * every visible hint after creation. Registration with RecommendTabUtil spans onCreateView to
 * onDestroyView, and a ThemeEvent of type 12 calls the child's onResume.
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
import com.obraren.sceneadsdk.event.ThemeEvent;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.idiom_answer.IdiomAnswerFragment;
import com.obraren.sceneadsdk.utils.ui.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * <p>
 * 描述：成语答题
 * <p>
 */
public class ChengYuFragment extends BaseFragment {
    /**
     * Null until the first visible, attached hint creates it, so every use checks for null first.
     */
    private IdiomAnswerFragment idiomFragment;

    /**
     * Guards the single add; it is never cleared, so a later visible hint reuses the existing
     * child.
     */
    private boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cheng_yu;
    }

    @Override
    protected void initView(Bundle args) {
        View container = findView(R.id.fragment_chengyu_container);
        // Posting defers the layout change until the view's queue runs it, after initView has
        // returned.
        container.post(() -> adjustLayoutForStatusBar(container));
    }

    private void adjustLayoutForStatusBar(View container) {
        if (getActivity() != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity().getResources());
            // A 30px status bar, for example, gives a top margin of -30 and a top padding of 30,
            // so the background reaches the screen top while content starts below the bar.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = -statusBarHeight;
            container.setLayoutParams(layoutParams);
            container.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and released in onDestroyView.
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
        // The isAdded check keeps getChildFragmentManager from being used before attachment. A
        // hint that arrives earlier is ignored, and a later one creates the child.
        if (isVisibleToUser && !loaded && isAdded()) {
            idiomFragment = IdiomAnswerFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_chengyu_container, idiomFragment, "chengyu").commitAllowingStateLoss();
            loaded = true;
        }
        if (idiomFragment != null && isVisibleToUser) {
            // Forwards the hint and logs a page view each time the page becomes visible while the
            // child exists.
            idiomFragment.setUserVisibleHint(isVisibleToUser);
            StatisticsUtil.trackPageView("成语答题","");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (idiomFragment != null) {
            // The child's hint is the inverse of hidden.
            idiomFragment.setUserVisibleHint(!hidden);
        }
    }

    @Subscribe
    public void onSubscribe(ThemeEvent event) {
        switch (event.getType()) {
            case 12:
                //通知游戏重新加载
                resumeIdiomAnswer();
                break;
            default:
                break;
        }
    }

    private void resumeIdiomAnswer() {
        // A type-12 event that arrives before the child exists is ignored.
        if (idiomFragment != null) {
            idiomFragment.onResume();
        }
    }
}
