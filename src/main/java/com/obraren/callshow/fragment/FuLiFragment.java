/*
 * Hosts a child sign-in fragment created the first time the page becomes visible to the user, and
 * passes visibility changes from setUserVisibleHint and onHiddenChanged on to it. Its container is
 * pulled up under the status bar by a negative top margin and padded back down by the same height.
 * It registers with RecommendTabUtil from onCreateView to onDestroyView and calls the child's
 * onResume on ThemeEvent type 12.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.sceneadsdk.event.ThemeEvent;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.utils.ui.StatusBarUtil;
import com.obraren.sceneadsdk.sign_fuli.fragment.SceneSdkSignFragment;

import org.greenrobot.eventbus.Subscribe;

public class FuLiFragment extends BaseFragment {

    /**
     * Keeps the child sign-in fragment from being added more than once per instance.
     */
    private boolean signFragmentAdded = false;

    /**
     * Null until the page first becomes visible while added.
     */
    private SceneSdkSignFragment signFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fu_li;
    }

    @Override
    protected void initView(Bundle args) {
        View container = findView(R.id.fragment_fuli_container);

        // Posted so the padding is applied from the view's message queue, after initView returns.
        container.post(() -> applyStatusBarPadding(container));
    }

    @SensorsDataInstrumented
    private void applyStatusBarPadding(View container) {
        if (getActivity() != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity().getResources());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = -statusBarHeight;
            container.setLayoutParams(layoutParams);
            container.setPadding(0, statusBarHeight, 0, 0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(container);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the view is created and unregistered in onDestroyView.
        RecommendTabUtil.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        RecommendTabUtil.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.log("FuLiFragment", "*** isVisibleToUser = " + isVisibleToUser + "   is null? = " + (signFragment == null));

        // isAdded is required before using the child fragment manager; the child is created on the
        // first visible call only.
        if (isVisibleToUser && !signFragmentAdded && isAdded()) {
            signFragment = SceneSdkSignFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_fuli_container, signFragment, "fuli").commitAllowingStateLoss();
            signFragmentAdded = true;

            // The first-visit preference is set to false on the first add.
            if (AppPreferences.getBoolean("isFirstInSceneSdkFragment", true)) {
                AppPreferences.putBoolean("isFirstInSceneSdkFragment", false);
            }
        }
        // Every visibility change is forwarded once the child exists, and each visible call
        // records a page view.
        if (signFragment != null) {
            signFragment.setUserVisibleHint(isVisibleToUser);

            if (isVisibleToUser) {
                StatisticsUtil.trackPageView("赚现金", "");
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LogUtil.log("FuLiFragment", "*** hidden = " + hidden + "   is null? = " + (signFragment == null));
        if (signFragment != null) {
            // Hidden means not visible to the user, so the flag is inverted.
            signFragment.setUserVisibleHint(!hidden);
        }
    }

    /**
     * Without a thread mode EventBus delivers on the posting thread.
     */
    @Subscribe
    public void onSubscribe(ThemeEvent themeEvent) {
        if (themeEvent.getType() == 12) {
            refreshToTop();
        }
    }

    private void refreshToTop() {
        if (signFragment != null) {
            // Calls the child's onResume directly, outside the lifecycle, and only once the child
            // exists.
            signFragment.onResume();
        }
    }
}
