/*
 * Incoming-call screen that reads the number from CallManager, shows the contact name or the
 * number, and wires answer and reject to CallManager. A per-number theme takes priority over the
 * current one; an image theme is shown as a bitmap, while a video theme plays through a
 * VideoPlayer drawn onto a CallTextureView. mPlayer exists only for video themes and is released
 * when the fragment is destroyed.
 */
package com.obraren.callshow.fragment;

import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.call.CallManager;
import com.obraren.callshow.media.CallTextureView;
import com.obraren.callshow.media.PlayerFactory;
import com.obraren.callshow.media.VideoPlayer;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.callshow.util.ThemeManager;

/**
 * 来电页：全屏循环播放来电人的来电秀（该号码设了联系人来电秀就用它，否则用当前来电秀），
 * 显示联系人名或号码，接听 / 挂断
 */
public class InCallFragment extends BaseFragment {

    private VideoPlayer mPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_in_call;
    }

    @Override
    protected void initView(Bundle args) {
        // On older systems the number comes from the call-state listener, so it may be null; it is
        // then shown as the text and passed to the lookups.
        String number = CallManager.getInstance().getPhoneNumber();
        String name = AppStatusUtil.getContactName(number, getActivity());
        TextView nameTv = findView(R.id.in_call_name);
        nameTv.setText(name != null ? name : number);
        findView(R.id.in_call_answer).setOnClickListener(v -> CallManager.getInstance().answer());
        findView(R.id.in_call_reject).setOnClickListener(v -> CallManager.getInstance().hangUp());

        // A theme set for this specific number wins; for example, a number with its own video
        // theme plays that theme's contact video rather than the current theme.
        ThemeData theme = ThemeManager.getThemeByPhoneNumber(number);
        String path;
        if (theme != null) {
            path = theme.isVideo() ? ThemeManager.getContactVideoPath(theme.getId())
                    : ThemeManager.getContactImagePath(theme.getId());
        } else if ((theme = ThemeManager.getCurrentTheme()) != null) {
            path = theme.isVideo() ? ThemeManager.getCurrentVideoPath() : ThemeManager.getCurrentImagePath();
        } else {
            // With neither a per-number nor a current theme, the screen keeps only the name and
            // buttons, and mPlayer stays null.
            return;
        }
        // Image themes return here, so no player is created for them.
        if (!theme.isVideo()) {
            ImageView image = findView(R.id.in_call_image);
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        CallTextureView video = findView(R.id.in_call_video);
        mPlayer = PlayerFactory.create(2, getActivity());
        mPlayer.setDataSource(path);
        // The size callback may arrive off the main thread, so the view update is posted to the
        // view's thread.
        mPlayer.setVideoSizeListener((w, h) -> video.post(() -> video.setVideoSize(w, h)));
        video.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // 每次新的画面都要重新准备播放
                mPlayer.reset();
                // A new Surface wraps each texture handed over, so playback resumes on whichever
                // texture is currently live.
                mPlayer.setSurface(new Surface(surface));
                mPlayer.start();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true lets the TextureView release the texture itself once it is
                // destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers image themes and the no-theme case, where no player was created.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }
}
