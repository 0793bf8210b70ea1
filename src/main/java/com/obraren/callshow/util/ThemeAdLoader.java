package com.obraren.callshow.util;

import android.app.Activity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.sceneadsdk.core.AdContainer;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.IAdListener;

/**
 * Loads the ad of one ad page of the theme pager into that page's container. show() may be called
 * any number of times (on every attach of the row); it shows the ad only once it has loaded.
 */
public class ThemeAdLoader {

    private final AdWorker adWorker;
    private boolean loaded;

    /**
     * @param holder the ad page's row; the ad is drawn into {@code container}, which lives in it
     */
    public ThemeAdLoader(Activity activity, String adId, AdContainer container, BaseViewHolder holder, IAdListener listener) {
        adWorker = new AdWorker(activity, adId, container, new IAdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailed(String message) {
                listener.onAdFailed(message);
            }

            @Override
            public void onAdShowFailed() {
                listener.onAdShowFailed();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdShowed() {
                listener.onAdShowed();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onVideoFinish() {
                listener.onVideoFinish();
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }

            @Override
            public void onStimulateSuccess() {
                listener.onStimulateSuccess();
            }

            @Override
            public void onRewardFinish() {
                listener.onRewardFinish();
            }
        });
    }

    public void load() {
        adWorker.load();
    }

    public void show() {
        if (loaded) {
            adWorker.show();
        }
    }
}
