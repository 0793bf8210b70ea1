// Stand-in for the scene ad SDK's ad listener interface.
package com.obraren.sceneadsdk.core;

public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String message);

    void onAdShowFailed();

    void onAdClicked();

    void onAdShowed();

    void onAdClosed();

    void onVideoFinish();

    void onSkippedVideo();

    void onStimulateSuccess();

    void onRewardFinish();
}
