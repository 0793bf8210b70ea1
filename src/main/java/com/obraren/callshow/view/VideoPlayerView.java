/*
 * Plays a theme's video in a loop on a TextureView through an IjkMediaPlayer created in initView.
 * bindTheme resets the player and prepares the theme's URL asynchronously. When preparation ends,
 * onPrepared fires the load-complete callback, pauses again if a pause was asked for meanwhile,
 * and reveals the texture. Playback is controlled by pause, resume and a pause lock that
 * setVisibleState and setPauseLocked set. Volume follows VideoItemView's static mute flag, and
 * each new video size rescales the texture.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.blankj.utilcode.util.RomUtils;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseConstraintLayout;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.UrlUtil;
import com.obraren.callshow.media.CallTextureView;
import com.obraren.callshow.util.AudioUtil;

import java.util.Objects;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerView extends BaseConstraintLayout {

    private CallTextureView textureView;

    private AbstractMediaPlayer mediaPlayer;
    private ThemeData themeData;

    /**
     * Needs the player created in initView; volume 0 mutes both channels and 1 plays both at full
     * level.
     */
    public void setIsMute(boolean isMute) {
        if (isMute) {
            mediaPlayer.setVolume(0, 0);
        } else {
            mediaPlayer.setVolume(1, 1);
        }
    }

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_player;
    }

    @Override
    public void onClick(int id) {

    }

    public boolean isPlayingTheme(ThemeData themeData) {
        // True only when the given theme equals the bound one and the player is actually playing.
        return Objects.equals(themeData, this.themeData) && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void bindTheme(ThemeData data) {
        this.themeData = data;
        String url = data.getVideoUrl();
        // With an empty URL the theme is still stored, but the player keeps its old source and no
        // load-complete callback fires.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        syncAudioState();
        url = UrlUtil.toPlayUrl(url);
        // A player must be reset to idle before it can take a new data source.
        mediaPlayer.reset();
        setIsMute(VideoItemView.isMute());
        try {
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The callback also fires when setup fails, so whoever waits for loading still hears
            // back.
            runLoadComplete();
        }
    }

    private SurfaceTexture surfaceTexture;

    public void resetPlayer() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        textureView = findViewById(R.id.video_player_textureview);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this::onVideoSizeChanged);
        textureView.setSurfaceTextureListener(getSurfaceTextureListener());
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> onPrepared(iMediaPlayer));
    }

    private boolean paused;

    private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        applyScale(width, height);
    }

    private void showTexture() {
        textureView.setAlpha(1);
    }

    /**
     * paused may have been set by pause() while preparation was running; this honors it after the
     * fact.
     */
    private void onPrepared(IMediaPlayer iMediaPlayer) {
        runLoadComplete();
        if (paused) {
            pause();
        }
        // On Huawei ROMs the texture is revealed 50 ms later; on other ROMs it is revealed at
        // once.
        if (RomUtils.isHuawei()) {
            textureView.postDelayed(() -> showTexture(), 50);
        } else {
            textureView.setAlpha(1);
        }
    }

    private Runnable loadCompleteCallback;

    private void runLoadComplete() {
        if (loadCompleteCallback != null) {
            loadCompleteCallback.run();
        }
    }

    public void setLoadCompleteListener(Runnable callback) {
        this.loadCompleteCallback = callback;
    }

    private TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                try {
                    // Each time a texture becomes available, a new Surface wrapping it is handed
                    // to the player.
                    mediaPlayer.setSurface(new Surface(surface));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The texture is hidden until the next prepare or resume shows it. Returning true
                // lets the TextureView release the SurfaceTexture itself.
                textureView.setAlpha(0);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };
    }

    public void release() {
        mediaPlayer.stop();
        mediaPlayer.release();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
    }

    public void pause() {
        // While locked, pause is ignored entirely and the paused flag is left as it is.
        if (pauseLocked) {
            return;
        }
        paused = true;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private boolean pauseLocked;

    public void setPauseLocked(boolean locked) {
        pauseLocked = locked;
        // Whether locking or unlocking, playback is always paused and marked paused.
        paused = true;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (pauseLocked) {
            return;
        }
        paused = false;
        // start throws IllegalStateException when the player is not yet prepared; that case is
        // caught, and playback then begins from onPrepared.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.start();
                textureView.setAlpha(1);
                setIsMute(VideoItemView.isMute());
                syncAudioState();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVisibleState(boolean visible) {
        // visible false sets the lock, so the following resume returns at once; true clears the
        // lock and starts playback.
        pauseLocked = !visible;
        resume();
    }

    // Center-crop the video inside the texture view
    private void applyScale(double videoWidth, double videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        double scaleX = 1.0f * viewWidth / videoWidth;
        double scaleY = 1.0f * viewHeight / videoHeight;
        // For example, a 1080x1920 view and a 1920x1080 video give scaleX 0.5625 and scaleY 1.778,
        // so the max is 1.778. The final scales are 3.16 and 1, which stretch the width to keep
        // the aspect while the view stays covered.
        double maxScale = Math.max(scaleX, scaleY);
        scaleX = maxScale / scaleX;
        scaleY = maxScale / scaleY;
        matrix.setScale((float) scaleX, (float) scaleY, pivotPointX, pivotPointY);
        textureView.setTransform(matrix);
    }

    private void syncAudioState() {
        AudioUtil.refresh();
    }

}
