/*
 * Entry page for making a call show. The action bar's back button closes the hosting activity, two
 * buttons launch video selection, and the logo opens a call-show making web page in an in-app
 * browser; each tap is recorded in analytics.
 */
package com.obraren.callshow.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.VideoSelectActivity;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.EnvUtil;
import com.obraren.callshow.view.CommonActionBar;

/**
 * @Description:  来电秀选择页，来电秀制作。
 */

public class MakeLocalCallShowFragment extends BaseFragment {

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_make_local_callshow;
    }

    @Override
    protected void initView(Bundle args) {
        initViews();
        StatisticsUtil.trackPageView("来电秀选择页","");
    }

    private void initViews() {
        initActionBar();
    }

    private void initActionBar() {
        mActionBar.setTitle("自制来电秀");
        // The back tap goes to onClick, which closes the activity only for the iv_back id.
        mActionBar.setBackButtonOnClickListener(this::onClick);
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            getActivity().finish();
            StatisticsUtil.trackClick("来电秀选择页", "返回","");
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both ids share one handler, so choosing and uploading lead to the same selection screen.
     */
    @OnClick({R.id.btn_choose_video, R.id.btn_upload})
    public void onUploadClick(View v) {
        // Launched via the activity, so the chosen video returns to the activity's
        // onActivityResult under request code 1.
        getActivity().startActivityForResult(new Intent(getActivity(), VideoSelectActivity.class), 1);
        StatisticsUtil.trackClick("来电秀选择页", "选择视频","");
    }

    @OnClick(R.id.img_logo)
    public void onToMakeClick(View v) {
        // Builds the same environment-dependent address that the upward swipe opens on the
        // set-complete page.
        String url = (EnvUtil.isTestEnv()?"http://test.callshow.example":"http://callshow.example")+"/frontend_callshow_service/common?appid=1&funid=12&shownav=0&hasnav=0";
        ActivityNavigator.openWebPage(getActivity(),url, true, true, Color.parseColor("#1C0F2D"));
        StatisticsUtil.trackClick("来电秀选择页", "去体验","");
    }
}
