package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;

/**
 * Page of the dark theme pager (root of view_dark_theme_item): a VideoItemView whose set button
 * also shows whether the theme still needs the unlock ad. It handles its own like and sound
 * buttons, and its answer / hang-up go on as a tap on its set button; a host whose adapter
 * registers these buttons as child clicks (ThemeDetailsAdapter) handles them instead.
 */
public class DarkVideoItemView extends VideoItemView {

    private VideoPlayerView playerView;

    public DarkVideoItemView(Context context) {
        super(context);
    }

    public DarkVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DarkVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs bind to have run. Unlocked: the plain set text; locked: the same text with a lock
     * icon, since the next tap goes through the unlock ad.
     */
    public void setUnlocked(boolean unlocked) {
        updateSetShowText(true);
        TextView setShowView = findViewById(R.id.view_video_item_set_show);
        setShowView.setCompoundDrawablesRelativeWithIntrinsicBounds(unlocked ? 0 : R.drawable.ic_set_show_lock, 0, 0, 0);
    }

    /**
     * The voice button's word label goes with the button.
     */
    @Override
    public void setupHomeMode() {
        super.setupHomeMode();
        findViewById(R.id.view_video_item_voice_label).setVisibility(GONE);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);
        setOnClickListener(R.id.view_video_item_like);
        setOnClickListener(R.id.view_video_item_voice_switch);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.view_video_item_like) {
            refreshLike();
        } else if (id == R.id.view_video_item_voice_switch) {
            toggleMute();
            updateVoiceIcon();
            if (playerView != null) {
                playerView.setIsMute(isMute());
            }
        } else if (id == R.id.view_video_item_hangup || id == R.id.view_video_item_answer) {
            findViewById(R.id.view_video_item_set_show).performClick();
        } else {
            super.onClick(id);
        }
    }

    @Override
    public void setPlayerView(VideoPlayerView playerView) {
        super.setPlayerView(playerView);
        this.playerView = playerView;
    }

    /**
     * The like button shows the theme's count and liked state from the start.
     */
    @Override
    public void bind(ThemeData themeData, int position) {
        super.bind(themeData, position);
        TextView likeView = findViewById(R.id.view_video_item_like);
        likeView.setText(themeData.formatLikeCount());
        int likeResId = themeData.isLike() ? R.mipmap.ic_video_like_sel : R.mipmap.ic_video_like_nor;
        likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, likeResId, 0, 0);
    }
}
