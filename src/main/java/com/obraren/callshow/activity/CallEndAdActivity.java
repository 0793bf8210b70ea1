/*
 * Shows one ad page after a call and closes itself when the ad is done. initData picks a random
 * entry from the banner list that BannerManager holds under key "11" and passes its redirect id to
 * loadAd. loadAd builds an AdWorker bound to the layout's container, and the worker's loaded
 * callback shows the ad. Load failure, show failure, close and video end all route to
 * releaseAndFinish. With no usable entry, the activity finishes at once.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.obraren.callshow.R;
import com.obraren.callshow.manager.BannerManager;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.base.util.RandomUtil;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.util.LogUtil;
import com.obraren.sceneadsdk.ad.listener.AdListener;
import com.obraren.sceneadsdk.core.AdContainer;
import com.obraren.sceneadsdk.core.AdWorker;

import java.util.List;

public class CallEndAdActivity extends BaseActivity {
    private static final String TAG = "CallEndAdActivity";
    @BindView(R.id.ad_container)
    ViewGroup mAdContainer;
    private AdWorker adController;

    public static void start(Context context) {
        LogUtil.log(TAG, "start");
        Intent intent = new Intent(context, CallEndAdActivity.class);
        // NEW_TASK is needed because the caller passes the application context, which has no task
        // to start the activity into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_end_ad;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);

        List<BannerData.BannerInfo> list = BannerManager.getInstance().getBannerList("11");
        if (list != null && !list.isEmpty()) {
            // A null entry picked here also ends the activity without loading anything.
            BannerData.BannerInfo bannerInfo = list.get(RandomUtil.nextInt(list.size()));
            if (bannerInfo != null) {
                loadAd(bannerInfo.getRedirectDto().getRedirectId(), this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the worker here covers leaving the page before any ending callback has fired.
        if (adController != null) { adController.destroy(); adController = null; }
    }

    public void loadAd(String redirectId, Activity activity) {
        //释放原有的广告
        if (adController != null) { adController.destroy(); adController = null; }

        //1.创建广告容器参数
        AdContainer adContainer = new AdContainer();
        //2.设置广告容器
        adContainer.setContainer(mAdContainer);
        //3.创建AdWorker
        if (activity != null) {
            // The listener reads the adController field each time a callback runs, so it sees the
            // current worker, or null after a release.
            adController = new AdWorker(activity, redirectId, adContainer, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The null check covers a load that finishes after the worker has already been
                    // released.
                    if (adController != null) {
                        adController.show();
                    }
                }

                @Override
                public void onAdFailed(String msg) {
                    LogUtil.log(TAG, "onAdFailed, msg = " + msg);
                    //加载失败
                    releaseAndFinish();
                }

                @Override
                public void onStimulateSuccess() {}

                @Override
                public void onAdShowFailed() {
                    releaseAndFinish();
                }

                @Override
                public void onAdClosed() {
                    //关闭了
                    releaseAndFinish();
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdShowed() {
                }

                @Override
                public void onSkippedVideo() {}

                @Override
                public void onVideoFinish() {
                    //视频播放结束
                    releaseAndFinish();
                }

                @Override
                public void onRewardFinish() {}
            });

            if (adController != null) {
                adController.load();
            }
        }
    }

    /**
     * Clearing the field means several ending callbacks in a row destroy the worker only once
     * before finish runs.
     */
    private void releaseAndFinish() {
        if (adController != null) {
            adController.destroy();
            adController = null;
        }

        finish();
    }
}
