/*
 * Pages ThemeData as full-screen items. Video, wallpaper and store-hidden-video items share one
 * layout whose root is a DarkVideoItemView. Detail ads use an ad layout. A video row gets its
 * title and author, a cover loaded from the video URL on a per-item color, and an unlocked state
 * from showStates or from first-use preferences. The row at coverPosition is handed to
 * CoverListener on its first bind. An ad row shows a random picture and builds a ThemeAdLoader
 * that loads at bind time and shows each time the row attaches, and load, show and click outcomes
 * are sent to statistics. homeMode, showStates and the listeners are read during binding, so they
 * only affect rows bound after they are set.
 */
package com.obraren.callshow.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.annimon.stream.Optional;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.test.rommatch.dialog.PermissionTipsDialog;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.RandomUtil;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.imageloader.ImageLoader;
import com.obraren.callshow.util.CoverColorUtil;
import com.obraren.callshow.util.ThemeAdLoader;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.DarkVideoItemView;
import com.obraren.sceneadsdk.ad.listener.AdListener;
import com.obraren.sceneadsdk.core.AdContainer;
import com.obraren.sceneadsdk.core.IAdListener;

import java.util.List;

public class DarkThemeDetailsAdapter extends BaseMultiItemQuickAdapter<ThemeData, BaseViewHolder> {

    /**
     * The position whose row goes to CoverListener. It is set to -1 after the first hand-off, so a
     * rebind of that row does not fire it again.
     */
    private int coverPosition;
    /**
     * Passed to each ThemeAdLoader built in bindAdCard.
     */
    private Activity activity;

    private boolean homeMode;
    private LinearLayoutManager layoutManager;
    private CoverListener coverListener;
    private OnAdTitleListener onAdTitleListener;
    /**
     * Unlock flags keyed by adapter position. A missing key reads as false, and setShowStates
     * replaces the whole map.
     */
    private LongSparseArray<Boolean> showStates = new LongSparseArray<>();

    public void setLinearLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setCoverListener(CoverListener coverListener) {
        this.coverListener = coverListener;
    }

    public void setOnAdTitleListener(OnAdTitleListener onAdTitleListener) {
        this.onAdTitleListener = onAdTitleListener;
    }


    public DarkThemeDetailsAdapter(@Nullable List<ThemeData> data, Activity activity, int coverPosition) {
        super(data);

        // All three video types inflate the same layout, so bindVideoItem can cast every root to
        // DarkVideoItemView. Only TYPE_ADVERTISEMENT_DETAILS uses the ad layout.
        addItemType(ThemeData.TYPE_VIDEO, R.layout.view_dark_theme_item);
        addItemType(ThemeData.TYPE_WALLPAPER, R.layout.view_dark_theme_item);
        addItemType(ThemeData.TYPE_STORE_HIDE_VIDEO, R.layout.view_dark_theme_item);
        addItemType(ThemeData.TYPE_ADVERTISEMENT_DETAILS, R.layout.view_theme_item_advertisement);

        this.coverPosition = coverPosition;
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeData item) {
        // The switch follows the registered view type. Any other type is left unbound here.
        int type = helper.getItemViewType();
        switch (type) {
            case ThemeData.TYPE_VIDEO:
            case ThemeData.TYPE_WALLPAPER:
            case ThemeData.TYPE_STORE_HIDE_VIDEO:
                bindVideoItem(helper, item);
                break;
            case ThemeData.TYPE_ADVERTISEMENT_DETAILS:
                /*广告支持自定义图片*/
                bindAdvertisement(helper, item);
                break;
            default:
                break;
        }
    }


    public void setHomeMode(boolean homeMode) {
        this.homeMode = homeMode;
    }


    private void bindAdvertisement(BaseViewHolder helper, ThemeData item) {
        // Home mode only raises the bottom line's margin. Nothing in this adapter sets it back
        // when homeMode is false.
        if (homeMode) {
            View view = helper.getView(R.id.item_advertisement_bottom_line);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

            // In home mode the ad's bottom line sits 80dp above the bottom.
            layoutParams.bottomMargin = SizeUtils.dp2px(80);
            view.setLayoutParams(layoutParams);
        }
        String[] images = item.getPicUrlList();
        String imageUrl = "";
        // One picture is taken at the index returned by RandomUtil.nextInt(length). A null or
        // empty list leaves an empty URL.
        if (images != null && images.length != 0) {
            imageUrl = images[RandomUtil.nextInt(images.length)];
        }

        // A fresh random color is drawn on each bind, so the cover's background color can change
        // whenever the row is rebound.
        ImageLoader.loadCover(helper.itemView.getContext(), helper.getView(R.id.item_advertisement_image), imageUrl, CoverColorUtil.randomColor());
        // The back and go-details taps go to the adapter's child-click listener. setGone shows the
        // ad tag only when isAdLabel() is true.
        helper.addOnClickListener(R.id.item_advertisement_back)
                .addOnClickListener(R.id.item_advertisement_go_details)
                .setGone(R.id.item_advertisement_tag, item.isAdLabel());

        bindAdCard(helper, item);

    }

    private void bindAdCard(BaseViewHolder helper, ThemeData item) {
        View view = helper.getView(R.id.item_advertisement_container);
        // If the row's layout has no ad container, no ad is loaded.
        if (view == null) {
            return;
        }
        ViewGroup container = (ViewGroup) view;
        // The container is emptied before reuse, so views from an ad bound earlier to this
        // recycled row do not stay on screen.
        AdContainer adContainer = new AdContainer();
        container.removeAllViews();
        adContainer.setContainer(container);

        // This yields an empty id when the item, its Advertisement or its id is null, and such
        // rows return below without a loader.
        String adId = Optional.ofNullable(item)
                .map(ThemeData::getAdvertisement)
                .map(Advertisement::getAdId)
                .orElse("");
        // The previous bind's attach listener is kept in the view tag and removed here, before
        // the ad id is checked. Without this, a recycled row would call show() on every old
        // loader too, even once rebound to an item without an ad.
        Object tag = helper.itemView.getTag(R.id.OnAttachStateChangeListener);
        if (tag instanceof View.OnAttachStateChangeListener) {
            helper.itemView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) tag);
        }
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        // The title is cleared before the new ad loads, so a recycled row does not show the
        // previous item's title.
        helper.setText(R.id.item_advertisement_title, "");

        // Each bind creates a new loader and starts loading immediately, whether or not the row is
        // on screen.
        ThemeAdLoader adLoader = new ThemeAdLoader(activity, adId, adContainer, helper, createAdListener(helper, item));
        /*加载广告*/
        adLoader.load();
        // show() runs on every attach, so scrolling the row out and back calls it again. Detaching
        // does nothing.
        View.OnAttachStateChangeListener stateChangeListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                adLoader.show();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        };
        // Storing the listener under this key is what lets the next bind of this row find and
        // remove it.
        helper.itemView.setTag(R.id.OnAttachStateChangeListener, stateChangeListener);
        helper.itemView.addOnAttachStateChangeListener(stateChangeListener);
    }

    /**
     * 绑定视频item
     */
    private void bindVideoItem(BaseViewHolder helper, ThemeData item) {
        // The cast relies on the shared video layout having a DarkVideoItemView as its root.
        DarkVideoItemView itemView = (DarkVideoItemView) helper.itemView;
        if (homeMode) {
            itemView.setupHomeMode();
        }

        itemView.setVideoAdapter(this);

        // The position is read once here and used for the color, the unlock lookup and the cover
        // match below.
        int position = helper.getAdapterPosition();
        itemView.bind(item, position);

        // A color of 0 means none has been assigned yet. The first bind stores colorAt(position)
        // on the item, so later binds keep that color even if the item moves.
        int color = item.getCoverColor();
        if (color == 0) {
            color = CoverColorUtil.colorAt(position);
            item.setCoverColor(color);
        }

        String videoUrl = item.getVideoUrl();

        ImageView ivCover = helper.getView(R.id.view_video_item_cover);
        ImageLoader.loadCover(helper.itemView.getContext(), ivCover, videoUrl, color);

        helper.setText(R.id.view_video_item_author, item.getTitle())
                .setText(R.id.view_video_item_origin, "来自 " + item.getAuthor())
                .addOnClickListener(R.id.view_video_item_back)
                .addOnClickListener(R.id.view_video_item_set_show)
        ;

        // && binds tighter than ||, so the row is unlocked if showStates has true for this
        // position, or if "isFirstSetShow" is still true and the permission tips count is below
        // TIPS_THRESHOLD.
        itemView.setUnlocked(showStates.get(position, false)
                || AppPreferences.getBoolean("isFirstSetShow", true)
                && AppPreferences.getPermissionTipsCount() < PermissionTipsDialog.TIPS_THRESHOLD);
        // When coverListener is null, coverPosition is kept, so the hand-off can still happen on a
        // later bind once a listener is set.
        if (coverPosition == position && coverListener != null) {
            coverListener.onCover(itemView, position);
            coverPosition = -1;
        }
    }

    /**
     * Only the data flags are cleared; no row is redrawn here.
     */
    public void resetPlayStates() {
        for (ThemeData data : getData()) {
            data.setPlaying(false);
        }
    }

    public void setShowStates(LongSparseArray<Boolean> showStates) {
        this.showStates = showStates;
    }

    /**
     * Each callback runs the base AdListener behaviour first and then reports. A failed load is
     * reported as an unsuccessful request.
     */
    private IAdListener createAdListener(BaseViewHolder helper, ThemeData item) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                reportAdLoaded(item, true);
                if (onAdTitleListener != null) {
                    onAdTitleListener.onAdTitle(item.getTitle());
                }
            }

            @Override
            public void onAdShowed() {
                super.onAdShowed();
                reportAdShown(helper, item);
            }

            @Override
            public void onAdFailed(String s) {
                super.onAdFailed(s);
                reportAdLoaded(item, false);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                reportAdClicked(helper, item);
            }
        };
    }

    private void reportAdLoaded(ThemeData data, boolean success) {
        // The null check and Optional together skip items that lack an Advertisement, so no event
        // is sent for them.
        if (data == null) {
            return;
        }
        Optional.ofNullable(data)
                .map(ThemeData::getAdvertisement)
                .ifPresent(advertisement -> sendAdLoadEvent(data, success, advertisement));
    }

    private static void sendAdLoadEvent(ThemeData data, boolean success, Advertisement advertisement) {
        // A successful load sends 1 and a failure sends 0 as the last argument.
        StatisticsUtil.trackAdRequest(3, data.getTitle(), null, advertisement.getAdId(), success ? 1 : 0);
    }

    private void reportAdShown(BaseViewHolder helper, ThemeData data) {
        if (data == null) {
            return;
        }
        Optional.ofNullable(data)
                .map(ThemeData::getAdvertisement)
                .ifPresent(advertisement -> sendAdShowEvent(data, helper, advertisement));
    }

    private static void sendAdShowEvent(ThemeData data, BaseViewHolder helper, Advertisement advertisement) {
        // The position is read when the ad shows, so it reflects the row's position at that
        // moment, not at bind time.
        StatisticsUtil.trackAdShow(data.getTitle(), 5, helper.getAdapterPosition(), advertisement.getAdId(), 3, "");
    }

    private void reportAdClicked(BaseViewHolder helper, ThemeData data) {
        if (data == null) {
            return;
        }
        Optional.ofNullable(data)
                .map(ThemeData::getAdvertisement)
                .ifPresent(advertisement -> sendAdClickEvent(data, helper, advertisement));
    }

    private static void sendAdClickEvent(ThemeData data, BaseViewHolder helper, Advertisement advertisement) {
        StatisticsUtil.trackAdClick(data.getTitle(), 5, helper.getAdapterPosition(), advertisement.getAdId(), 3, "");
    }

    /**
     * Called by a page right after the shared preview flag flips. Pages read the flag when they
     * are bound, and the page re-binds the others itself, so nothing more is needed here.
     */
    public void onPreviewStateChanged() {
    }

    /**
     * Receives the video row at coverPosition, together with its position, on that row's first
     * bind.
     */
    public interface CoverListener {
        void onCover(DarkVideoItemView itemView, int position);
    }

    /**
     * Receives the title of an ad page whose ad has loaded.
     */
    public interface OnAdTitleListener {
        void onAdTitle(String title);
    }

}
