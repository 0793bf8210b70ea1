/*
 * Shows the device's local videos in a four-column grid and returns one video's path to the
 * caller. AppStatusUtil.queryLocalVideos hands its list to updateVideoList, which fills the
 * adapter or shows the no-data view. Tapping a video opens VideoRecordFinishActivity with request
 * code 2. When that screen returns RESULT_OK, its "video_path" extra becomes this activity's own
 * result and the page finishes. initViews must run before loadVideos, because the adapter used by
 * updateVideoList is created there.
 */
package com.obraren.callshow.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.VideoSelectAdapter;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.VideoInfo;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.DarkEmptyView;

import java.util.List;

/**
 * 本地小视频选择页面
 */
public class VideoSelectActivity extends BaseActivity {

    /**
     * Request code for the VideoRecordActivity launch in startRecord, kept apart from code 2,
     * which the finish screen uses.
     */
    public static final int REQUEST_CODE_RECORD = 1;

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    @BindView(R.id.rcy_video)
    RecyclerView mRcyVideo;

    @BindView(R.id.no_data_view)
    View mNoDataView;

    @BindView(R.id.empty_view)
    DarkEmptyView mEmptyView;

    @BindView(R.id.btn_go_redord)
    View mBtnGoRecord;

    private VideoSelectAdapter adapter;
    /**
     * Read only by the right action button branch of onClick; while it is null that click does
     * nothing.
     */
    private VideoInfo selectedVideo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_select;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, true);
        // Must come before loadVideos, since updateVideoList calls adapter.setData and the adapter
        // is created here.
        initViews();
        loadVideos();
        StatisticsUtil.trackPageView("本地视频选择页", "");
    }

    private void loadVideos() {
        AppStatusUtil.queryLocalVideos(this, this::updateVideoList);
    }

    private void updateVideoList(List<VideoInfo> videoInfos) {
        // The binding's unbind sets the view fields to null, so a list that arrives after
        // unbinding returns here without touching any view.
        if (mNoDataView == null) {
            return;
        }
        // A null or empty list only shows the no-data view; whatever the adapter already holds is
        // left as it was.
        if (videoInfos == null || videoInfos.isEmpty()) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            adapter.setData(videoInfos);
            mNoDataView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        initActionBar();

        mRcyVideo.setNestedScrollingEnabled(false);
        mRcyVideo.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter starts without data; updateVideoList fills it once the query answers.
        adapter = VideoSelectAdapter.newInstance(null);
        mRcyVideo.setAdapter(adapter);
        adapter.setOnVideoSelectListener(((video, isSelected) -> onVideoItemClick(video, isSelected)));

        mEmptyView.setEmptyTips("暂无可用视频，去首页看看吧");

        // The record button and the action bar's back button both go through onClick, which
        // dispatches on the view id.
        mBtnGoRecord.setOnClickListener(v -> onClick(v));
    }

    private void initActionBar() {
        mActionBar.setTitle("相机胶卷");
        mActionBar.setBackButtonImg(R.mipmap.ic_white_back);
        mActionBar.setTextColor(Color.WHITE);
        mActionBar.setBackButtonOnClickListener(v -> onClick(v));
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        if (id == R.id.iv_back) {
            StatisticsUtil.trackClick("本地视频选择页", "去首页", "");
            finish();
        } else if (id == R.id.btn_go_redord) {
            // Leaves through ActivityNavigator and closes this page without setting a result.
            ActivityNavigator.navigate(7, this);
            StatisticsUtil.trackClick("本地视频选择页", "去首页", "");
            finish();
        } else if (id == R.id.btn_action_right) {
            if (selectedVideo != null) {
                returnVideoPath(selectedVideo.getPath());
            }
        }
        // Runs after every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 2 from onVideoItemClick is handled here; results for REQUEST_CODE_RECORD (1)
        // reach super only.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("video_path");
            returnVideoPath(path);
        }
    }

    public void onVideoItemClick(VideoInfo videoInfo, boolean isSelected) {
        // Passes the tapped video's path and request code 2; the chosen path comes back through
        // onActivityResult.
        VideoRecordFinishActivity.startForResult(this, videoInfo.getPath(), 2);
    }

    private void startRecord() {

        // Camera and microphone are requested together; only onGranted starts the recorder, and
        // denial leaves the page as it is.
        PermissionUtil.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                startActivityForResult(new Intent(VideoSelectActivity.this, VideoRecordActivity.class), REQUEST_CODE_RECORD);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    private void returnVideoPath(String videoPath) {
        // A null or empty path sets no result but still finishes, so the caller sees a cancel.
        if (!TextUtils.isEmpty(videoPath)) {
            Intent intent = new Intent();
            intent.putExtra("video_path", videoPath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
