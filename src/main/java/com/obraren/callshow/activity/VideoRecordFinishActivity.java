/*
 * Plays the file named by the video_path extra on a TextureView. initData creates the player and
 * gives it its source, but playback starts only when the texture's surface becomes available. The
 * video size is pushed to the view on the UI thread. onResume, onPause and onDestroy then resume,
 * pause and release that same player, so mPlayer must be set before any of them runs.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.media.CallTextureView;
import com.obraren.callshow.media.PlayerFactory;
import com.obraren.callshow.media.VideoPlayer;

/**
 * 视频预览页：循环播放选中的视频，「使用」带回 video_path，返回则不带结果
 */
public class VideoRecordFinishActivity extends BaseActivity {

    private CallTextureView mTextureView;
    private VideoPlayer mPlayer;
    private String mPath;

    /**
     * The caller reads the chosen path from the video_path extra of the result Intent delivered
     * under its own requestCode.
     */
    public static void startForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, VideoRecordFinishActivity.class);
        intent.putExtra("video_path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_record_finish;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, true);
        mPath = getIntent().getStringExtra("video_path");
        mTextureView = findViewById(R.id.texture_view);
        mPlayer = PlayerFactory.create(2, this);
        mPlayer.setDataSource(mPath);
        // Posting through the view runs setVideoSize on the UI thread, whatever thread the player
        // reports the size from.
        mPlayer.setVideoSizeListener((width, height) -> mTextureView.post(() -> mTextureView.setVideoSize(width, height)));
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Resets before attaching a new Surface, so a texture that becomes available again
                // starts the player from a fresh state.
                mPlayer.reset();
                mPlayer.setSurface(new Surface(surface));
                mPlayer.start();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true tells the TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_use).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("video_path", mPath);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mPlayer.isPlaying()) {
            mPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on every onPause stops playback while the page is not in the foreground, and
        // onResume restarts it.
        mPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.release();
    }
}
