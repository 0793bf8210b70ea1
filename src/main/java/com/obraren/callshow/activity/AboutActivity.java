/*
 * Shows the About screen. The layout's action bar and three setting rows are injected as fields,
 * initData fills the version row and sends every click to this activity, and onClick routes each
 * click by view id. The privacy and terms rows record a click event before opening their pages.
 * The version row runs an app status check and toasts the result, but only when EnvUtil reports a
 * test environment.
 */
package com.obraren.callshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.AppUtils;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.callshow.util.EnvUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.SettingItemSwitchView;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutActivity";

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;
    @BindView(R.id.item_app_version)
    SettingItemSwitchView mItemAppVersion;
    @BindView(R.id.item_privacy_policy)
    SettingItemSwitchView mItemPrivacy;
    @BindView(R.id.item_service_list)
    SettingItemSwitchView mItemService;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        initViews();
        StatisticsUtil.trackPageView("关于", "");
    }

    private void initViews() {
        initActionBar();
        String appVersion = AppUtils.getVersionName(this);
        mItemAppVersion.setContent(appVersion);
        mItemPrivacy.setOnClickListener(this);
        mItemService.setOnClickListener(this);
        mItemAppVersion.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar.setTitle("关于");
        // onClick finishes only for a view whose id is iv_back, so the action bar's back button
        // must report that id.
        mActionBar.setBackButtonOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.item_app_version:
                // Outside the test environment, a tap on the version row does nothing except the
                // analytics call after the switch.
                if (EnvUtil.isTestEnv()) {
                    boolean status = AppStatusUtil.checkAppStatus(this);
                    Toast.makeText(this, status ? "成功" : "失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_privacy_policy:
                StatisticsUtil.trackClick("关于", "隐私政策", "");
                ActivityNavigator.openPrivacyPolicy(this);
                break;
            case R.id.item_service_list:
                StatisticsUtil.trackClick("关于", "服务条款", "");
                ActivityNavigator.openServiceAgreement(this);
                break;
        }
        // This runs after the switch for every clicked view, including the back button, so it
        // still fires after finish() has been called.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * This only delegates to the base class; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
