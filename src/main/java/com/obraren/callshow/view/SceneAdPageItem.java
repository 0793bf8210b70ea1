/*
 * Supplies one page of a content-page feed that holds a banner ad. instantiateItem inflates the
 * page and passes its ad container to loadBannerAd. loadBannerAd picks a random entry from the
 * banner list stored under key "18" and builds an AdWorker for that entry's redirect id, bound to
 * the container. The worker's listener shows the ad once it loads and reports requests, shows and
 * clicks to StatisticsUtil. Workers pile up in adLoaders across calls and are destroyed together
 * in onPageDestroy; the other lifecycle callbacks only log.
 */
package com.obraren.callshow.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsContentPage;
import com.obraren.callshow.R;
import com.obraren.callshow.manager.BannerManager;
import com.obraren.callshow.base.util.RandomUtil;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.sceneadsdk.ad.listener.AdListener;
import com.obraren.sceneadsdk.core.AdContainer;
import com.obraren.sceneadsdk.core.AdWorker;

import java.util.ArrayList;
import java.util.List;

public class SceneAdPageItem extends KsContentPage.SubShowItem {

    private static final String TAG = "SceneAdPageItem";

    /**
     * Passed as the position to every statistics call this item makes.
     */
    private static final int AD_POSITION = 58;
    private Activity activity;

    public SceneAdPageItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View instantiateItem() {
        LogUtil.log(TAG, "instantiateItem");
        // The ad is requested before the view is returned; if no banner qualifies, the container
        // is left empty.
        View root = LayoutInflater.from(activity).inflate(R.layout.item_scene_ad, null);
        loadBannerAd(root.findViewById(R.id.ad_container));
        return root;
    }

    @Override
    public void onPageVisibleChange(boolean visibleToUser) {
        super.onPageVisibleChange(visibleToUser);
        LogUtil.log(TAG, "onPageVisibleChange");
    }

    @Override
    public void onPageCreate() {
        super.onPageCreate();
        LogUtil.log(TAG, "onPageCreate");
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        LogUtil.log(TAG, "onPageResume");
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        LogUtil.log(TAG, "onPagePause");
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        LogUtil.log(TAG, "onPageDestroy");
        // Releases the ad worker of every page view this item created.
        for (AdWorker adLoader : adLoaders) {
            adLoader.destroy();
        }
    }

    @Override
    public int getItemViewType() {
        // Every page this item makes shares the single view type 0.
        return 0;
    }

    /** One ad worker per page view made by instantiateItem, in the order they were made. */
    private final List<AdWorker> adLoaders = new ArrayList<>();

    private void loadBannerAd(ViewGroup rootView) {
        // Banner entries are looked up under the fixed list key "18".
        List<BannerData.BannerInfo> bannerInfos = BannerManager.getInstance().getBannerList("18");
        // With a null or empty list no worker is created, so adLoaders is unchanged and
        // onPageDestroy has nothing to release for this page.
        if(bannerInfos==null || bannerInfos.isEmpty()){
            return;
        }
        // The index comes from the list size, so each new page may get a different banner from the
        // same list.
        BannerData.BannerInfo info = bannerInfos.get(RandomUtil.nextInt(bannerInfos.size()));
        final String redirectId = info.getRedirectDto().getRedirectId();
        if (TextUtils.isEmpty(redirectId)) {
            return;
        }
        // The null container is checked only after a banner is picked; if it is null, nothing is
        // loaded or recorded.
        if (rootView == null) {
            return;
        }
        // Clears anything left in the container before a new ad is attached to it.
        rootView.removeAllViews();
        AdContainer adContainer = new AdContainer();
        adContainer.setContainer(rootView);
        // The size before the add is the index the new worker gets. For example, with two earlier
        // pages it is 2. The listener looks its worker up by this index because the worker does
        // not exist yet when the listener is built.
        final int page = adLoaders.size();
        adLoaders.add(new AdWorker(activity, redirectId, adContainer, new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.log(TAG, "onAdLoaded");
                // This page's own ad is shown as soon as it loads. The load is tracked with 1 for
                // success; onAdFailed tracks 0.
                adLoaders.get(page).show();
                StatisticsUtil.trackAdRequest(AD_POSITION,"", "", redirectId, 1);
            }

            @Override
            public void onAdShowFailed() {

            }

            @Override
            public void onAdClicked() {
                StatisticsUtil.trackAdClick("", 2, 0, redirectId, AD_POSITION, "");
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailed(String s) {
                StatisticsUtil.trackAdRequest(AD_POSITION,"", "", redirectId, 0);
            }

            @Override
            public void onAdShowed() {
                StatisticsUtil.trackAdShow("", 2, 0, redirectId, AD_POSITION, "");
            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onVideoFinish() {

            }
        }));
        // Loading starts only after the worker is in the list, so adLoaders.get(page) in
        // onAdLoaded finds it.
        adLoaders.get(page).load();
    }
}
