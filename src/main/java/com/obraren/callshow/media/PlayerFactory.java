/*
 * Creates VideoPlayer instances, each backed by one MediaPlayer, whatever type is requested. A
 * player only stores its path at first and prepares on the first start. Preparing, prepared and
 * play-when-prepared flags let start, resume and pause be called before preparation finishes. Once
 * prepared, the video loops.
 */
package com.obraren.callshow.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * 播放器工厂
 */
public final class PlayerFactory {

    private PlayerFactory() {
    }

    /**
     * 每种类型都由系统 MediaPlayer 播放
     */
    public static VideoPlayer create(int type, Context context) {
        return new SystemVideoPlayer(context);
    }

    private static final class SystemVideoPlayer implements VideoPlayer {
        private final Context mContext;
        private final MediaPlayer mPlayer = new MediaPlayer();
        private String mPath;
        private VideoSizeListener mSizeListener;
        private boolean mPreparing;
        private boolean mPrepared;
        /**
         * This records whether the most recent call asked for playback; onPrepared reads it.
         */
        private boolean mPlayWhenPrepared;

        SystemVideoPlayer(Context context) {
            mContext = context;
            mPlayer.setOnPreparedListener(mp -> onPrepared());
            mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (mSizeListener != null) {
                    mSizeListener.onVideoSizeChanged(width, height);
                }
            });
        }

        private void onPrepared() {
            mPreparing = false;
            mPrepared = true;
            mPlayer.setLooping(true);
            // A pause between start and the end of preparation clears the flag, so the video stays
            // paused once it is ready.
            if (mPlayWhenPrepared) {
                mPlayer.start();
            }
        }

        @Override
        public void setDataSource(String path) {
            // The path is only stored here. MediaPlayer receives it on the next start that finds
            // the player neither prepared nor preparing.
            mPath = path;
        }

        @Override
        public void setVideoSizeListener(VideoSizeListener listener) {
            mSizeListener = listener;
        }

        @Override
        public void reset() {
            // Both flags are cleared, so the next start sets the data source and prepares again.
            mPlayer.reset();
            mPreparing = false;
            mPrepared = false;
        }

        @Override
        public void setSurface(Surface surface) {
            mPlayer.setSurface(surface);
        }

        @Override
        public void start() {
            mPlayWhenPrepared = true;
            if (mPrepared) {
                mPlayer.start();
            } else if (!mPreparing) {
                try {
                    mPlayer.setDataSource(mContext, Uri.parse(mPath));
                    mPlayer.prepareAsync();
                    // The flag is set only after both calls succeed. A path that throws leaves the
                    // player idle with both flags false.
                    mPreparing = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean isPlaying() {
            return mPrepared && mPlayer.isPlaying();
        }

        @Override
        public void resume() {
            if (mPrepared) {
                mPlayer.start();
            } else if (mPreparing) {
                mPlayWhenPrepared = true;
            }
        }

        @Override
        public void pause() {
            mPlayWhenPrepared = false;
            if (isPlaying()) {
                mPlayer.pause();
            }
        }

        @Override
        public void release() {
            mPrepared = false;
            mPreparing = false;
            mPlayer.release();
        }
    }
}
