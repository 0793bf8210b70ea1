/*
 * Has no layout of its own. onCreate fires the camera capture intent once, and onActivityResult
 * copies the returned content URI on a background pool thread, then posts back to the main thread
 * to set the result and finish. A cancel, a missing URI or a copy failure just finishes without
 * setting a result.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.util.FileUtil;
import com.obraren.callshow.util.ThemeManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录制视频：交给系统相机录制，录好的视频存到录制目录，带回 video_path
 */
public class VideoRecordActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on a fresh start. After recreation the capture request is already in
        // flight, so launching again would start a second capture.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Uri video = data.getData();
        // The current time in milliseconds is the name passed to ThemeManager to build the
        // destination path.
        String path = ThemeManager.getRecordVideoPath(String.valueOf(System.currentTimeMillis()));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = getContentResolver().openInputStream(video); OutputStream out = new FileOutputStream(path)) {
                FileUtil.copy(in, out);
                // Setting the result and finishing are posted to the main thread after the copy
                // finishes.
                HandlerUtil.postToMain(() -> {
                    setResult(RESULT_OK, new Intent().putExtra("video_path", path));
                    finish();
                });
            } catch (IOException e) {
                e.printStackTrace();
                HandlerUtil.postToMain(this::finish);
            }
        });
    }
}
