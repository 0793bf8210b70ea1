/*
 * Shows one theme video in a list and switches it between a detail mode and a preview mode. The
 * mode lives in the static previewing flag, which every instance shares. A single tap on the video
 * or the preview button flips that flag, tells the adapter, refreshes the other items and reshapes
 * this item's set-show button and call layout. Each change is announced through ThemeEvent,
 * ScenePageEvent and, in home mode, the recommend tab. bind must supply ThemeData before
 * setPreviewState, updateSetShowText or the fade-in logic run, because they read it without a null
 * check. A double tap likes the theme, and share posts an event carrying the theme.
 */
package com.obraren.callshow.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.SizeUtils;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.DarkThemeDetailsAdapter;
import com.obraren.callshow.base.base.BaseConstraintLayout;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.DensityUtil;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.event.ScenePageEvent;
import com.obraren.sceneadsdk.event.ThemeEvent;

import org.greenrobot.eventbus.EventBus;

public class VideoItemView extends BaseConstraintLayout {

    /**
     * Static, so mute is one setting for all items; VideoPlayerView reads it whenever it sets its
     * volume.
     */
    public static boolean isMute;
    /**
     * Static preview flag shared by every item and read by bind, initView and setPreviewState.
     */
    public static boolean previewing;
    /**
     * Used as the sender code of the ThemeEvent posted when preview mode changes.
     */
    public static final int simpleNameHash = VideoItemView.class.getSimpleName().hashCode();

    /**
     * Page name sent with click statistics; setupHomeMode replaces it.
     */
    private String title = "视频详情页";

    public static boolean isPreviewing() {
        return VideoItemView.previewing;
    }

    public static void setIsMute(boolean isMute) {
        VideoItemView.isMute = isMute;
    }
    /**
     * Returns the shared static flag, so every instance gives the same answer.
     */
    public boolean isPreviewActive() {
        return previewing;
    }

    private DarkThemeDetailsAdapter adapter;
    public void setVideoAdapter(DarkThemeDetailsAdapter adapter) {
        this.adapter = adapter;
    }

    public static boolean isMute() {
        return isMute;
    }

    /**
     * Pages hold no watched-ad state, so no page has watched its ad.
     */
    public boolean hasWatchedAd() {
        return false;
    }

    /**
     * Only flips the shared flag; callers must call updateVoiceIcon and VideoPlayerView.setIsMute
     * themselves to bring the icon and the volume in line.
     */
    public void toggleMute() {
        isMute = !isMute;
    }

    public void updateVoiceIcon() {
        voiceSwitch.setImageResource(isMute ? R.mipmap.ic_view_video_item_voice_close : R.mipmap.ic_view_video_item_voice_open);
    }

    private ImageView coverView;
    private Group callGroup;
    private Group authorGroup;
    private TextView setShowView;
    private ImageView answerView;
    private ImageView voiceSwitch;
    private TextView shareView;
    private LottieAnimationView likeAnimView;


    /**
     * Adapter position from bind; refreshItems uses it to leave this item out.
     */
    private int position;

    private ThemeData themeData;
    private VideoPlayerView playerView;
    private View pauseView;
    private View bottomBaseLine;
    private GestureDetector gestureDetector;
    /**
     * Set only by setupHomeMode; it picks the share event code and gates the recommend-tab posts.
     */
    private boolean fromHome;

    public VideoItemView(Context context) {
        super(context);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_theme_detail;
    }

    @Override
    public void onClick(int id) {
        // Taps on the video parent arrive here from onSingleTapConfirmed, since that view gets no
        // click listener in initView.
        if (id == R.id.view_video_item_video_parent || id == R.id.view_video_item_preview) {
            // Leaving preview: the button shrinks to 135x40 dp, and setPreviewState is allowed to
            // run the auto-hide path, which here cancels a pending fade-in and shows the button.
            if (previewing) {
                // The resize is posted so that it runs later on the UI thread, once the view's
                // layout params exist.
                setShowView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = setShowView.getLayoutParams();
                        layoutParams.height = SizeUtils.dp2px(40);
                        layoutParams.width = SizeUtils.dp2px(135);
                        setShowView.setLayoutParams(layoutParams);
                        setShowView.requestLayout();
                    }
                });
                // The flag has to change before the adapter is notified and setPreviewState runs,
                // because both the rebinding of the other items and the layout switch read it.
                previewing = false;
                adapter.onPreviewStateChanged();
                refreshItems();
                setPreviewState(true);
                EventBus.getDefault().post(new ThemeEvent(simpleNameHash, true));
                EventBus.getDefault().post(new ScenePageEvent(19));
                setShowRecommendTab(true);
            } else {
                setShowView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = setShowView.getLayoutParams();
                        layoutParams.height = SizeUtils.dp2px(42);
                        layoutParams.width = SizeUtils.dp2px(228);
                        setShowView.setLayoutParams(layoutParams);
                        setShowView.requestLayout();
                    }
                });
                // setVisibleState(true) clears the player's pause lock and resumes it; the pause
                // overlay is hidden to match.
                if (playerView != null && themeData != null) {
                    pauseView.setVisibility(GONE);
                    playerView.setVisibleState(true);
                }
                previewing = true;
                adapter.onPreviewStateChanged();
                refreshItems();
                setPreviewState(false);
                StatisticsUtil.trackClick(title,"点击预览按钮","");
                EventBus.getDefault().post(new ThemeEvent(simpleNameHash, false));
                EventBus.getDefault().post(new ScenePageEvent(18));
                setShowRecommendTab(false);
            }
        } else if (id == R.id.view_video_item_share) {
            if (getContext() == null || themeData == null) {
                return;
            }
            // 25: share from home page, 24: share from details page
            if (fromHome) {
                EventBus.getDefault().post(new ThemeEvent(25, themeData));
            } else {
                EventBus.getDefault().post(new ThemeEvent(24, themeData));
            }
            StatisticsUtil.trackClick("视频详情页","分享","");

        }
    }

    /**
     * Outside home mode nothing is posted; otherwise 10 is posted on leaving preview and 11 on
     * entering it.
     */
    private void setShowRecommendTab(boolean primaryShow) {
        if(!fromHome){
            return;
        }
        RecommendTabUtil.post(primaryShow ? 10 : 11);
    }

    /**
     * pauseView is set in initView, so this must not be called before the view is built.
     */
    public void setPlayerView(VideoPlayerView playerView) {
        pauseView.setVisibility(GONE);
        this.playerView = playerView;
    }

    /**
     * Notifies every adapter item except the one at position, in two ranges. For example, with
     * count 5 and position 2 it notifies (0, 2) and (3, 2); with position 0 only the second range
     * runs.
     */
    public void refreshItems() {
        if (adapter != null) {
            int count = adapter.getItemCount();
            if (position > 0) {
                adapter.notifyItemRangeChanged(0, position);
            }
            int nextPosition = position + 1;
            int countAfter = count - nextPosition;
            if (countAfter > 0) {
                adapter.notifyItemRangeChanged(nextPosition, countAfter);
            }
        }
    }

    public void setPreviewState(boolean scheduleNeeded) {
        // The layout is rebuilt only when callGroup's visibility disagrees with the flag, so
        // repeated calls in the same mode skip the constraint work.
        if (callGroup.getVisibility() != (previewing ? VISIBLE : GONE)) {
            callGroup.setVisibility(previewing ? VISIBLE : GONE);
            authorGroup.setVisibility(previewing ? GONE : VISIBLE);
            // Starts from the current constraints. In preview the button's left edge is pinned to
            // the parent; otherwise that constraint is dropped so the button's other constraints
            // place it.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            if (previewing) {
                constraintSet.connect(setShowView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            } else {
                constraintSet.clear(setShowView.getId(), ConstraintSet.LEFT);
            }
            constraintSet.applyTo(this);
            if (previewing) {
                startArrowAnimation();
            } else {
                stopArrowAnimation();
            }
        }
        // The auto-hide path runs only until a fade-in has completed for this theme (which sets
        // isShowSetShowBtn) and only when the caller allows it.
        if (!themeData.isShowSetShowBtn() && scheduleNeeded) {
            updateAutoHide();
        }
    }

    public void updateSetShowText(boolean needUpdate) {
        // The label depends only on whether this theme is the current one.
        setShowView.setText(themeData.isCurrentTheme() ? "当前主题" : "设为来电秀");
    }

    /**
     * In preview the button is hidden and comes back through fadeInRunnable after 3000 ms; in
     * detail mode a pending fade-in is removed and the button is shown at once.
     */
    private void updateAutoHide() {
        if (previewing) {
            setShowView.setVisibility(GONE);
            scheduleFadeIn();
        } else {
            cancelFadeIn();
        }
    }

    /**
     * Must be called before any method that reads themeData. The button's visibility and size
     * follow the shared flag at bind time, with the same dp sizes that onClick uses.
     */
    public void bind(ThemeData themeData, int position) {
        this.position = position;
        this.themeData = themeData;
        if (previewing) {
            if (themeData.isShowSetShowBtn()){
                setShowView.setVisibility(VISIBLE);
            }else{
                setShowView.setVisibility(GONE);
            }
            setShowView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = setShowView.getLayoutParams();
                    layoutParams.height = SizeUtils.dp2px(42);
                    layoutParams.width = SizeUtils.dp2px(228);
                    setShowView.setLayoutParams(layoutParams);
                    setShowView.requestLayout();
                }
            });
        } else {
            setShowView.setVisibility(VISIBLE);
            setShowView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = setShowView.getLayoutParams();
                    layoutParams.height = SizeUtils.dp2px(40);
                    layoutParams.width = SizeUtils.dp2px(135);
                    setShowView.setLayoutParams(layoutParams);
                    setShowView.requestLayout();
                }
            });
        }
        // Share is offered only in detail mode and only when the theme has a ring URL; for
        // example, a theme with an empty ring URL hides it in both modes.
        shareView.setVisibility((!previewing && !TextUtils.isEmpty(themeData.getRingUrl())) ? VISIBLE : GONE);
    }

    // Fades the set-show button back in after the delay
    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            fadeInSetShow();
        }
    };

    private void scheduleFadeIn() {
        HandlerUtil.postDelayed(fadeInRunnable, 3000);
    }

    /**
     * Removing the callback keeps a delayed fade-in from showing the button again after the mode
     * has changed.
     */
    private void cancelFadeIn() {
        HandlerUtil.removeCallbacks(fadeInRunnable);
        setShowView.setVisibility(VISIBLE);
    }

    /**
     * The icon, count text, animation and tracked label all read isLike() after
     * ThemeManager.countLikeOrUse has run, so they show the state after that call.
     */
    public void refreshLike() {
        if (themeData != null) {
            ThemeManager.countLikeOrUse(themeData);
            TextView likeView = findViewById(R.id.view_video_item_like);
            int likeResId = themeData.isLike() ? R.mipmap.ic_video_like_sel : R.mipmap.ic_video_like_nor;
            likeView.setText(themeData.formatLikeCount());
            likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, likeResId, 0, 0);
            if (themeData.isLike()) playLikeAnimation();
            StatisticsUtil.trackClick("视频详情页",themeData.isLike() ? "收藏" : "取消收藏","");
        }
    }

    public void playLikeAnimation() {
        // The hint toast appears only while the stored count is below 2; the count is increased on
        // every play, whether or not the toast was shown.
        int hintShowTime = AppPreferences.getLikeHintCount();
        if (hintShowTime < 2) {
            Toast.makeText(getContext(), "可以在‘设置-我喜欢的’查看喜欢的视频", Toast.LENGTH_SHORT).show();
        }
        AppPreferences.increaseLikeHintCount();
        if (likeAnimView != null) {
            likeAnimView.setAnimation("lottie/like_anim.json");
            likeAnimView.setImageAssetsFolder("lottie/likeanim");
            likeAnimView.setVisibility(VISIBLE);
            likeAnimView.playAnimation();
            // One end listener at a time, however often the animation plays.
            likeAnimView.removeAllAnimatorListeners();
            likeAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    likeAnimView.setVisibility(GONE);
                }
            });
        }
    }

    private void fadeInSetShow() {
        setShowView.setVisibility(VISIBLE);
        // A single 300 ms fade from transparent to opaque; when it ends, the theme is marked so
        // that later binds show the button directly and setPreviewState skips auto-hide.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                themeData.setShowSetShowBtn(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setShowView.startAnimation(alphaAnimation);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        // A double tap calls countLikeOrUse only when the theme is not liked yet, so it can like
        // but never unlike; the UI is refreshed in both cases.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (themeData != null) {
                    if(!themeData.isLike()){
                        ThemeManager.countLikeOrUse(themeData);
                    }
                    TextView likeView = findViewById(R.id.view_video_item_like);
                    int likeResId = themeData.isLike() ? R.mipmap.ic_video_like_sel : R.mipmap.ic_video_like_nor;
                    likeView.setText(themeData.formatLikeCount());
                    likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, likeResId, 0, 0);
                    if (themeData.isLike()) playLikeAnimation();
                    StatisticsUtil.trackClick("视频详情页","收藏","");
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClick(R.id.view_video_item_video_parent);
                return true;
            }

        });
        View videoParent = findViewById(R.id.view_video_item_video_parent);
        videoParent.setClickable(true);
        videoParent.setFocusable(true);
        // The detector receives every touch on the video parent, and its result decides whether
        // the event is consumed; making the view clickable keeps the whole gesture coming to it.
        videoParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        likeAnimView = findViewById(R.id.view_video_item_like_anim);
        voiceSwitch = findViewById(R.id.view_video_item_voice_switch);
        coverView = findViewById(R.id.view_video_item_cover);
        callGroup = findViewById(R.id.view_video_item_call_group);
        authorGroup = findViewById(R.id.view_video_item_author_group);
        setShowView = findViewById(R.id.view_video_item_set_show);
        shareView = findViewById(R.id.view_video_item_share);
        setOnClickListener(R.id.view_video_item_preview);
        setOnClickListener(R.id.view_video_item_share);
        setOnClickListener(R.id.view_video_item_hangup);
        setOnClickListener(R.id.view_video_item_answer);
        answerView = findViewById(R.id.view_video_item_answer);
        pauseView = findViewById(R.id.view_video_item_pause);
        bottomBaseLine = findViewById(R.id.bottom_base_line);
        // The button's first size follows the shared flag at inflate time, using the same dp sizes
        // as bind.
        if(isPreviewing()){
            setShowView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = setShowView.getLayoutParams();
                    layoutParams.height = SizeUtils.dp2px(42);
                    layoutParams.width = SizeUtils.dp2px(228);
                    setShowView.setLayoutParams(layoutParams);
                    setShowView.requestLayout();
                }
            });
        }else{
            setShowView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = setShowView.getLayoutParams();
                    layoutParams.height = SizeUtils.dp2px(40);
                    layoutParams.width = SizeUtils.dp2px(135);
                    setShowView.setLayoutParams(layoutParams);
                    setShowView.requestLayout();
                }
            });
        }
    }

    /**
     * Built lazily on first use and reused each time preview starts.
     */
    private TranslateAnimation translateAnimation;

    @Override
    protected void onDetachedFromWindow() {
        // The arrow animation repeats forever, so it is stopped before the view leaves the window.
        stopArrowAnimation();
        super.onDetachedFromWindow();
    }

    private void startArrowAnimation() {
        if (translateAnimation == null) {
            // Moves the answer icon 100 px up and back, 200 ms each way, repeating until
            // stopArrowAnimation cancels it.
            translateAnimation = new TranslateAnimation(0, 0, 0, -100);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setDuration(200);
            translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
            translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        }
        answerView.startAnimation(translateAnimation);
    }

    private void stopArrowAnimation() {
        if (translateAnimation != null) {
            translateAnimation.cancel();
            answerView.clearAnimation();
        }
    }

    /**
     * Must run after initView, because it uses the looked-up views. It hides the back and voice
     * controls and sets the bottom baseline's margin to 34 dp.
     */
    public void setupHomeMode() {
        title = "首页-推荐";
        fromHome = true;
        findViewById(R.id.view_video_item_back).setVisibility(GONE);
        voiceSwitch.setVisibility(GONE);
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) bottomBaseLine.getLayoutParams();
        layoutParams.bottomMargin = DensityUtil.dp2px(bottomBaseLine.getContext(), 34);
        bottomBaseLine.requestLayout();
    }

}
