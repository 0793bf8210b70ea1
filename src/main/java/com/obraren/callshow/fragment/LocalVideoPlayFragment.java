/*
 * Plays a locally chosen video as a preview inside a TextureView while an answer icon bounces on
 * top. The video's path arrives in the fragment arguments under "path". initView builds the player
 * and sets its data source first, and playback starts only once the texture's surface is
 * available: the listener then resets the player, hands it the surface and starts it. onPause and
 * onResume pause and resume the player, and onDestroy releases it and cancels the animation. From
 * onCreate to onDestroy the fragment is registered on the default EventBus; it posts
 * ScenePageEvents for back and set taps, and it listens for type 27 to relabel the set button.
 */
package com.obraren.callshow.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.VideoSelectActivity;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.media.CallTextureView;
import com.obraren.callshow.media.VideoPlayer;
import com.obraren.callshow.media.PlayerFactory;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description:  来电秀设置页。
 */

public class LocalVideoPlayFragment extends BaseFragment {
    private static final String TAG = "LocalVideoPlayFragment";

    @BindView(R.id.texture_view)
    CallTextureView mCallTextureView;
    @BindView(R.id.btn_answer)
    ImageView mBtnAnswer;
    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;
    @BindView(R.id.btn_set)
    TextView mBtnSet;

    /**
     * Created in initPlayer and released in onDestroy; each later use checks it for null first.
     */
    private VideoPlayer mPlayer;
    /**
     * Read once from the arguments and later sent along with the set event so the receiver knows
     * which video was chosen.
     */
    private String mPath;
    /**
     * Built lazily on the first startAnimation call and kept so that onDestroy can cancel it.
     */
    private ObjectAnimator mAnimator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_video_play;
    }

    @Override
    protected void initView(Bundle args) {
        // The player must exist before the surface listener is attached, because
        // onSurfaceTextureAvailable skips playback entirely when mPlayer is null.
        initPlayer();
        initSurface();

        StatisticsUtil.trackPageView("来电秀设置页","");
    }

    private void initSurface() {
        initActionBar();
        mCallTextureView.setSurfaceTextureListener(mSurfaceListener);
        startAnimation();
    }

    private void initActionBar(){
        mActionBar.setTitle("自制来电秀");
        mActionBar.setBackButtonImg(R.mipmap.ic_white_back);
        mActionBar.setTextColor(Color.WHITE);
        // The back button is routed to onClick, so it goes through the id check and the click
        // tracking there.
        mActionBar.setBackButtonOnClickListener(this::onClick);
    }

    private void startAnimation() {
        if (mAnimator == null) {
            // Moves the answer icon from its resting place to 150 pixels above it. REVERSE with
            // INFINITE repeat brings it back each time, so with 300 ms per leg one up-and-down
            // round takes 600 ms.
            mAnimator = ObjectAnimator.ofFloat(mBtnAnswer, "translationY", 0, -150);
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.setDuration(300);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        }

        // Because the same animator is reused, a repeated call restarts it rather than stacking a
        // second animation.
        mAnimator.start();
    }

    private void initPlayer() {
        mPlayer = PlayerFactory.create(2, getActivity());
        // The arguments must be set and hold a "path" string; with no bundle, getArguments()
        // returns null and this line throws.
        mPath = getArguments().getString("path");
        LogUtil.log(TAG, "path = " + mPath);
        mPlayer.setDataSource(mPath);
        mPlayer.setVideoSizeListener(new VideoPlayer.VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                LogUtil.log(TAG, "onVideoSizeChanged: " + videoWidth + ", " + videoHeight);
                // View.post queues the resize on the UI thread, where the view may be touched,
                // whatever thread the player reports from.
                mCallTextureView.post(() -> updateSurfaceSize(videoWidth, videoHeight));
            }

            private void updateSurfaceSize(int videoWidth, int videoHeight) {
                mCallTextureView.setVideoSize(videoWidth, videoHeight);
            }
        });
    }

    private TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtil.log(TAG, "onSurfaceTextureAvailable");
            if (mPlayer != null) {
                // Resetting first and then attaching a new Surface that wraps this texture lets
                // playback begin on each freshly available texture.
                mPlayer.reset();
                mPlayer.setSurface(new Surface(surface));
                mPlayer.start();
            }
        }



        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtil.log(TAG, "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtil.log(TAG, "onSurfaceTextureDestroyed");
            // Returning true lets the TextureView release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription spans the whole fragment lifetime and is removed in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the player is not already playing, so nothing happens if surface
        // availability has already started it.
        if ( mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further events from reaching a fragment whose player is being
        // released.
        EventBus.getDefault().unregister(this);
        if ( mPlayer != null) {
            mPlayer.release();
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // Back does not finish the activity here; it only posts a ScenePageEvent of type 28
            // for a subscriber to act on.
            EventBus.getDefault().post(new ScenePageEvent(28));
        }

        // Every tap routed here is reported to the analytics SDK, whether it was back or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @OnClick(R.id.btn_to_reselect)
    public void onRechooseClick(View v) {
        // Launched through the activity, so the picked video comes back to the activity's
        // onActivityResult under request code 1, not to this fragment.
        getActivity().startActivityForResult(new Intent(getActivity(), VideoSelectActivity.class), 1);
        StatisticsUtil.trackClick("来电秀设置页", "重选","");
    }

    @OnClick(R.id.btn_set)
    public void onSetCallShowClick(View v) {
        // Carries mPath, so the receiver of type 26 gets the path of the video being previewed.
        ScenePageEvent jumpSetVideoComplete = new ScenePageEvent(26, mPath);
        EventBus.getDefault().post(jumpSetVideoComplete);
        StatisticsUtil.trackClick("来电秀设置页", "设置","");
    }

    /**
     * 根据事件更新设置按钮的文字和可用状态
     *
     * @param scenePageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ScenePageEvent scenePageEvent) {
        if (scenePageEvent.getType() == 27) {
            try {
                // parseBoolean yields true only for the text "true" in any letter case. null or
                // any other value gives false, which re-enables the button with its set label,
                // while true locks it as the current theme.
                boolean isShowSetVideo = Boolean.parseBoolean(scenePageEvent.getData());
                if (isShowSetVideo){
                    mBtnSet.setText("当前主题");
                    mBtnSet.setEnabled(false);
                } else {
                    mBtnSet.setText("设置");
                    mBtnSet.setEnabled(true);
                }
            } catch (Exception e){
                // On any failure the button keeps its previous text and enabled state.
                e.printStackTrace();
            }
        }
    }
}
