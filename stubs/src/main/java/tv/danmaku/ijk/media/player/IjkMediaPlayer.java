// Stand-in for ijkplayer's IjkMediaPlayer: hands every call on to one android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * Keeps the player's state, so a call the state does not allow (stop before prepare, pause when
 * idle, anything after release) does nothing instead of throwing. Like ijkplayer, it starts
 * playing as soon as it is prepared, before the prepared listener runs.
 */
public class IjkMediaPlayer extends AbstractMediaPlayer {
    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, RELEASED }

    private final MediaPlayer player = new MediaPlayer();
    private State state = State.IDLE;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            if (state != State.PREPARING) {
                return;
            }
            state = State.PREPARED;
            start();
            notifyOnPrepared();
        });
        // The sample aspect ratio is always reported as 1:1 here, while ijkplayer passes the
        // stream's own sarNum and sarDen.
        player.setOnVideoSizeChangedListener((mp, width, height) -> notifyOnVideoSizeChanged(width, height, 1, 1));
        // Errors only move the state to ERROR and reach no listener, while ijkplayer hands them to
        // its error listener.
        player.setOnErrorListener((mp, what, extra) -> {
            state = State.ERROR;
            return true;
        });
    }

    private boolean in(State... states) {
        for (State s : states) {
            if (state == s) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (!in(State.ERROR, State.RELEASED)) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public boolean isPlaying() {
        return !in(State.ERROR, State.RELEASED) && player.isPlaying();
    }

    @Override
    public void reset() {
        if (state != State.RELEASED) {
            player.reset();
            state = State.IDLE;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (!in(State.ERROR, State.RELEASED)) {
            player.setLooping(looping);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (state == State.IDLE) {
            player.setDataSource(context, uri);
            state = State.INITIALIZED;
        }
    }

    @Override
    public void prepareAsync() {
        if (in(State.INITIALIZED, State.STOPPED)) {
            state = State.PREPARING;
            player.prepareAsync();
        }
    }

    @Override
    public void start() {
        if (in(State.PREPARED, State.STARTED, State.PAUSED)) {
            player.start();
            state = State.STARTED;
        }
    }

    @Override
    public void pause() {
        if (in(State.STARTED, State.PAUSED)) {
            player.pause();
            state = State.PAUSED;
        }
    }

    @Override
    public void stop() {
        if (in(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED)) {
            player.stop();
            state = State.STOPPED;
        }
    }

    @Override
    public void release() {
        if (state != State.RELEASED) {
            player.release();
            state = State.RELEASED;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (!in(State.ERROR, State.RELEASED)) {
            player.setSurface(surface);
        }
    }
}
