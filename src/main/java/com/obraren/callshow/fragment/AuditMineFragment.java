/*
 * Shows the app's version name and turns taps on five menu rows into navigation calls through
 * ActivityNavigator, keeping no state between taps.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.util.AppUtils;
import com.obraren.callshow.util.ActivityNavigator;

public class AuditMineFragment extends BaseFragment {

    /**
     * Bound from the layout by id and filled once in initView.
     */
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void initView(Bundle args) {
        // requireContext throws if the fragment is not attached, so this must only run while the
        // fragment is attached.
        tvVersion.setText(AppUtils.getVersionName(requireContext()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audit_mine;
    }

    /**
     * One handler serves all five rows: the switch on the view id picks the screen, and any id
     * outside the listed cases does nothing.
     */
    @OnClick({R.id.tv_mine_setting, R.id.tv_mine_feedback, R.id.tv_mine_fixtool, R.id.tv_mine_service, R.id.tv_mine_privacy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_mine_setting:
                // The settings screen is the only one opened with an extra argument, passed as
                // true.
                ActivityNavigator.openSetting(getActivity(), true);
                break;
            case R.id.tv_mine_feedback:
                ActivityNavigator.openFeedback(getActivity());
                break;
            case R.id.tv_mine_fixtool:
                ActivityNavigator.openFixTool(getActivity());
                break;
            case R.id.tv_mine_service:
                ActivityNavigator.openServiceAgreement(getActivity());
                break;
            case R.id.tv_mine_privacy:
                ActivityNavigator.openPrivacyPolicy(getActivity());
                break;
            default:
                break;
        }
    }
}
