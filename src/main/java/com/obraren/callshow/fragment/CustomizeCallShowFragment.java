/*
 * Lets the user pick a video for a custom call show and, when a path comes back, opens the success
 * screen with it. Request code 1, set in onClick, is the code onActivityResult checks.
 */
package com.obraren.callshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.obraren.callshow.R;
import com.obraren.callshow.activity.CustomizeCallShowSuccessActivity;
import com.obraren.callshow.activity.VideoSelectActivity;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.util.StatisticsUtil;

/**
 * 定制来电秀
 */
public class CustomizeCallShowFragment extends BaseFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1, RESULT_OK, non-null data and a non-empty video_path extra are all
        // required. Any other result is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String output = data.getStringExtra("video_path");
                if (!TextUtils.isEmpty(output)) {
                    Intent successIntent = new Intent(getActivity(), CustomizeCallShowSuccessActivity.class);
                    // The picked path is passed on under the same extra key it arrived with.
                    successIntent.putExtra("video_path", output);
                    startActivity(successIntent);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_customize_callshow;
    }

    @Override
    protected void initView(Bundle args) {

    }

    @OnClick({R.id.customize_select_video})
    public void onClick(View view) {
        // Launching from the fragment routes the result back to this fragment's onActivityResult.
        // The click is logged after the picker starts.
        startActivityForResult(new Intent(getActivity(), VideoSelectActivity.class), 1);
        StatisticsUtil.trackClick("来电秀选择页", "选择视频", "");
    }
}
