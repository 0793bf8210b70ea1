/*
 * Shows the same looping local-video preview with a bouncing answer icon once a call show has been
 * set, and offers two ways onward. An upward swipe on a text button opens a web page in an in-app
 * browser, and the action bar's right button launches video selection again. The player gets its
 * data source in initView and starts only when the texture's surface becomes available; lifecycle
 * pause, resume and release follow the play fragment. The swipe is recognised by comparing the
 * lift position with the touch-down position kept in mDownX and mDownY.
 */
package com.obraren.callshow.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.VideoSelectActivity;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.media.CallTextureView;
import com.obraren.callshow.media.VideoPlayer;
import com.obraren.callshow.media.PlayerFactory;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.EnvUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalVideoSetCompleteFragment extends BaseFragment {

    /**
     * Touch-down coordinates of the current gesture, relative to the button; written on
     * ACTION_DOWN and read when the finger lifts or the gesture is cancelled.
     */
    float mDownX;
    float mDownY;
    @BindView(R.id.texture_view)
    CallTextureView mCallTextureView;
    @BindView(R.id.btn_answer)
    ImageView mBtnAnswer;
    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;
    @BindView(R.id.btn_fling_up)
    TextView mBtnFlingUp;

    private VideoPlayer mPlayer;
    private String mPath;
    private ObjectAnimator mAnimator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_video_set_complete;
    }

    @Override
    protected void initView(Bundle args) {
        initPlayer();
        initSurface();
        StatisticsUtil.trackPageView("来电秀设置完成页","");
    }

    private void initSurface() {
        initActionBar();
        mCallTextureView.setSurfaceTextureListener(mSurfaceListener);
        startAnimation();

        // 向上滑动时打开来电秀制作网页
        mBtnFlingUp.setOnTouchListener((view, motionEvent)->{
            // Only DOWN, UP and CANCEL are handled; MOVE events are ignored, so only the start and
            // end points decide the swipe.
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    mDownX = motionEvent.getX();
                    mDownY = motionEvent.getY();
                    break;
                }
                // A cancelled gesture is judged exactly like a lift, so it still counts if it had
                // already moved far enough upward.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                    float upX = motionEvent.getX();
                    float upY = motionEvent.getY();

                    float distanceY = Math.abs(upY - mDownY);
                    float distanceX = Math.abs(upX - mDownX);
                    int touchSlop = ViewConfiguration.getTouchSlop();
                    // Example: down at (100, 400) and up at (110, 250) give distanceY 150 and
                    // distanceX 10. The move is mostly vertical, it went upward, and 150 exceeds
                    // the touch slop, so the page opens. A downward or mostly sideways move, or
                    // one within the slop, does nothing.
                    if (distanceY > distanceX && upY < mDownY && distanceY > touchSlop){
                        // The host is the test server or the release server, depending on
                        // EnvUtil.isTestEnv(), followed by a fixed path and query.
                        String url = (EnvUtil.isTestEnv()?"http://test.callshow.example":"http://callshow.example")+"/frontend_callshow_service/common?appid=1&funid=12&shownav=0&hasnav=0";
                        ActivityNavigator.openWebPage(getActivity(),url, true, true, Color.parseColor("#1C0F2D"));
                        StatisticsUtil.trackClick("来电秀设置完成页", "上滑","");
                    }
                    break;
                }
            }
            // Returning true consumes ACTION_DOWN, which is what makes the view receive the later
            // UP or CANCEL. It also means the button never gets an ordinary click.
            return true;
        });
    }

    private void initActionBar(){
        mActionBar.setTitle("来电秀设置成功");
        // The back slot shows a home icon, but a tap on it still reaches onClick as iv_back and
        // finishes the activity.
        mActionBar.setBackButtonImg(R.mipmap.img_local_video_complete_home_icon);
        mActionBar.setActionName("重选");
        mActionBar.setTextColor(Color.WHITE);
        mActionBar.setActionColor(Color.WHITE);
        mActionBar.setBackButtonOnClickListener(this::onClick);
        // Both bar buttons share onClick, which tells them apart by view id.
        mActionBar.setActionButtonOnClickListener(this::onClick);
    }

    private void startAnimation() {
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(mBtnAnswer, "translationY", 0, -150);
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.setDuration(300);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        }

        mAnimator.start();
    }

    private void initPlayer() {
        // The arguments must hold a "path" string; with no bundle, getArguments() returns null and
        // initPlayer throws.
        mPlayer = PlayerFactory.create(2, getActivity());
        mPath = getArguments().getString("path");
        mPlayer.setDataSource(mPath);
        mPlayer.setVideoSizeListener(new VideoPlayer.VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                // View.post moves the resize onto the UI thread, whatever thread the player calls
                // back on.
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
            if (mPlayer != null) {
                // Resets the player and attaches a new Surface for this texture, so playback
                // starts on each freshly available texture.
                mPlayer.reset();
                mPlayer.setSurface(new Surface(surface));
                mPlayer.start();
            }
        }



        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true hands release of the SurfaceTexture to the TextureView.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the player is stopped, so a start already triggered by the surface is
        // not repeated.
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
        EventBus.getDefault().unregister(this);
        if ( mPlayer != null) {
            mPlayer.release();
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ScenePageEvent scenePageEvent) {
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Back finishes the hosting activity directly, unlike the play fragment, which
                // only posts an event.
                getActivity().finish();
                break;
            case R.id.btn_action_right:
                // Started through the activity, so the selection result reaches the activity's
                // onActivityResult with request code 1.
                getActivity().startActivityForResult(new Intent(getActivity(), VideoSelectActivity.class), 1);
                // Recorded under the set page's name, the same entry the play fragment's reselect
                // button uses.
                StatisticsUtil.trackClick("来电秀设置页", "重选","");
                break;
            default:
        }

        // Every routed tap, including ids that match no case, is reported to the analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
