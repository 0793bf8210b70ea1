/*
 * Hosts a sign-in fragment from the scene SDK under a white status bar and a titled action bar
 * whose back button closes the page. initData adds the fragment only on a fresh start. onClick
 * finishes on the back button and then reports the click to the analytics SDK.
 */
package com.obraren.callshow.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.sceneadsdk.sign_fuli.fragment.SceneSdkSignFragment;

public class FuLiActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fu_li;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setStatusBarColor(Color.WHITE);
        initActionBar();
        // A new fragment instance is built on every call, but it is only added when
        // savedInstanceState is null.
        SceneSdkSignFragment sceneSdkSignFragment = SceneSdkSignFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added in code into fl_fragment, once: a recreated page gets it back
        // from the saved state. commitAllowingStateLoss does not throw after state is saved, but
        // the add may then be missing from the restored state.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fl_fragment, sceneSdkSignFragment)
                    .commitAllowingStateLoss();
        }

    }

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        mActionBar.setTitle("\u73b0\u91d1\u7b7e\u5230");
        mActionBar.setTextColor(Color.parseColor("#333333"));
        mActionBar.setBackButtonImg(R.drawable.action_bar_back_black);
        mActionBar.setBackButtonOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Only the back button id is handled. Other ids fall through, but every click is still
        // reported.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
