package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obraren.callshow.R;

/**
 * Page of the dark theme pager (root of view_dark_theme_item): a VideoItemView whose set button
 * also shows whether the theme still needs the unlock ad.
 */
public class DarkVideoItemView extends VideoItemView {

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
}
