/*
 * Hosts the in-call screen for the call held by CallManager. Intent extras pick the fragment that
 * fills the container, and an EventBus subscription reacts to call-state and call-ended events. A
 * handler tick once per second counts the call duration, broadcasts the mm:ss text, and refreshes
 * the notification and the floating window. When the activity stops mid-call, it puts up an
 * overlay and a notification that both lead back to it. onResume, finish and the call-ended event
 * remove them through dismissCallUi. A proximity wake lock turns the screen off while the sensor
 * reads near.
 */
package com.obraren.callshow.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.imusic.ringshow.accessibilitysuper.permissionfix.PermissionOpsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.PhoneSelectAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.base.util.DeviceUtil;
import com.obraren.callshow.bean.CallEndedData;
import com.obraren.callshow.call.CallManager;
import com.obraren.callshow.call.CallServiceManager;
import com.obraren.callshow.fragment.DialFragment;
import com.obraren.callshow.fragment.InCallFragment;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.CallNotificationView;
import com.obraren.callshow.view.InCallFloatView;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拨号界面
 */
public class CallActivity extends BaseActivity implements SensorEventListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * This is set to null in onDestroy, after all its callbacks are removed, which is what stops
     * the duration timer.
     */
    private Handler handler = new Handler();
    //通话时间/s
    private int callDurationSeconds;
    /**
     * The runnable is created on the first startCallTimer call and reused afterwards; a restart
     * resets the count but keeps this instance.
     */
    private Runnable timerRunnable;
    /**
     * This is non-null only while the call notification is posted, and updateNotification and
     * dismissCallUi treat it as that flag.
     */
    private Notification callNotification;
    /**
     * This is fetched lazily by showCallNotification, so it stays null until the activity has
     * stopped once during a call.
     */
    private NotificationManager notificationManager;
    //通话时间字符串
    private String callTimeText;
    //通话是否结束
    private boolean isCallEnded;
    //Activity是否结束
    private boolean isActivityFinished;
    private CallNotificationView notificationView;
    /**
     * After showFloatView returns, this is non-null only while the overlay is attached; every add
     * and remove path nulls it when the view is not attached.
     */
    private InCallFloatView floatView;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * The lock is created in onCreate. onSensorChanged acquires it when the sensor reads near and
     * releases it otherwise.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        //通知栏拨号界面
        notificationView = new CallNotificationView(
                new RemoteViews(getPackageName(), R.layout.notification_layout), this);
        // Refreshes the call service state as the screen comes up; the call-ended event makes the
        // same call again after finishing.
        CallServiceManager.getInstance(this).update();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flags are added before super.onCreate runs. On one device model, when the app op
        // read through PermissionOpsUtil does not return 3, only turn-screen-on is set and
        // show-when-locked is left out. Every other device gets both flags.
        if (DeviceUtil.isVivo() && Build.MODEL.equals("vivo X9")
                && PermissionOpsUtil.getOpsMode(CallShowApplication.getAppContext(), 32, 4) != 3) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; from now on onCallEvent receives events
        // on the main thread.
        EventBus.getDefault().register(this);
        showFragmentFromIntent();//根据传来的信息展示不同的界面
        //使用传感器禁用触摸屏
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            // On a device without a proximity sensor this stays null, and onResume then never
            // registers a listener.
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // If the power service is missing, wakeLock stays null and onSensorChanged returns
            // early.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // The lock is released here so the proximity lock does not leave the screen off after the
        // activity is gone.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (handler != null) {
            // This removes any queued timer tick before the handler is dropped. A tick left queued
            // would repost itself through a null handler.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        wakeLock = null;
        powerManager = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StatisticsUtil.trackPageView("手机拨号页", "");
        // setIntent must come first, because showFragmentFromIntent reads getIntent, which would
        // otherwise still return the launching intent.
        setIntent(intent);
        showFragmentFromIntent();
    }

    private void showFragmentFromIntent() {
        Intent intent = getIntent();
        // The extras are tested in this order: state, then select, then ring, then dial. An intent
        // carrying several keys takes the first match. Only the state branch starts the duration
        // timer, and an intent with none of these keys leaves the current fragment in place.
        if (intent.hasExtra("state")) {
            startCallTimer();
            // commitAllowingStateLoss lets the swap go through even when a new intent arrives
            // after state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_call_container,
                    new DialFragment(), "dial").commitAllowingStateLoss();
            //进入拨号界面
            StatisticsUtil.trackPageView("手机拨号页", "");
        } else if (intent.hasExtra("select")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_call_container,
                    new DialFragment(), "dial").commitAllowingStateLoss();
            //进入拨号界面
            StatisticsUtil.trackPageView("手机拨号页", "");
            // The account sheet is shown over the dial fragment, so a call waiting for an account
            // can be completed or hung up from here.
            showPhoneSelectDialog();
        } else if (intent.hasExtra("ring")) {

            // The ringing branch swaps in the in-call fragment and records no page view.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_call_container,
                    new InCallFragment(), "incall").commitAllowingStateLoss();
        } else if (intent.hasExtra("dial")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_call_container,
                    new DialFragment(), "dial").commitAllowingStateLoss();
            //进入拨号界面
            StatisticsUtil.trackPageView("手机拨号页", "");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showPhoneSelectDialog() {
        TelecomManager tm = (TelecomManager) getSystemService(TELECOM_SERVICE);
        // Without the phone-state permission the method returns with no sheet shown, and no
        // account is chosen here.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The selection callback uses adapter positions as indexes into this list to pick the
        // account.
        final List<PhoneAccountHandle> phoneAccounts = tm.getCallCapablePhoneAccounts();
        //BottomSheetDialog
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Neither back nor an outside touch closes the sheet, so the user must pick an account or
        // press cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_phone_select, null);
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        PhoneSelectAdapter mAdapter = new PhoneSelectAdapter(phoneAccounts, this);
        mAdapter.setOnPhoneSelectListener(new PhoneSelectAdapter.OnPhoneSelectListener() {
            @Override
            public void onPhoneSelected(int position) {
                PhoneAccountHandle account = phoneAccounts.get(position);
                // The second argument is true, which the telecom Call API treats as a request to
                // also make this account the default.
                CallManager.getInstance().getCall().phoneAccountSelected(account, true);
                dialog.dismiss();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Cancel hangs up the pending call and closes the screen as well as the sheet.
                CallManager.getInstance().hangUp();
                finish();
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 处理通话界面事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(ScenePageEvent event) {
        // Event types other than these two are ignored.
        switch (event.getType()) {
            case 8://通话状态事件
                notificationView.setContentText(event.getData());
                // Any state other than ringing, an active call included, shows the dialing label.
                notificationView.setStatusText(CallManager.getInstance().getState() == Call.STATE_RINGING
                        ? "来电中" : "拨号中");
                if (floatView != null) {
                    floatView.setText(CallManager.getInstance().getState()
                            == Call.STATE_RINGING ? "来电中" : "拨号中");
                }
                break;
            case 3://通话结束事件
                isCallEnded = true;
                // CallManager stores the timer's seconds; a call whose timer never started keeps 0
                // and skips the end pages.
                CallManager.getInstance().setCallDuration(callDurationSeconds);
                //跳转到通话结束页
                if (callDurationSeconds > 0) {
                    // Only a call that reached at least one timer tick opens the end page, with the
                    // post-call ad page over it. The duration is passed in milliseconds: 65 s
                    // becomes 65000.
                    CallEndedActivity.start(Utils.getApp(), new CallEndedData(CallManager.getInstance().getPhoneNumber(), callDurationSeconds * 1000));
                    CallEndAdActivity.start(Utils.getApp());
                }
                //清理前台剩余UI
                dismissCallUi();
                //Activity销毁
                finish();
                // The call service state is refreshed once more after the call ends, matching the
                // update in initData.
                CallServiceManager.getInstance(getApplicationContext()).update();
                break;
        }
    }

    private void startCallTimer() {
        // A restart resets the count and posts 00:00 at once, so listeners show zero before the
        // first tick arrives a second later.
        callDurationSeconds = 0;
        EventBus.getDefault().post(new ScenePageEvent(21, "00:00"));
        if (timerRunnable == null) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    // For example, 65 ticks gives seconds 5 and minutes 1, which shows as 01:05.
                    // Minutes are not capped at 59, so 6000 ticks reads 100:00.
                    callDurationSeconds++;
                    int seconds = callDurationSeconds % 60;
                    int minutes = callDurationSeconds / 60;
                    String min = minutes > 9 ? minutes + "" : "0" + minutes;
                    String sec = seconds > 9 ? seconds + "" : "0" + seconds;
                    String showTime = min + ":" + sec;
                    // The latest time is kept so that showCallNotification can use it as the
                    // notification text.
                    callTimeText = showTime;
                    EventBus.getDefault().post(new ScenePageEvent(21, showTime));
                    //通知栏更新
                    updateNotification();
                    if (floatView != null) {
                        floatView.setText(showTime);
                    }
                    // The tick reschedules itself every second until onDestroy removes the
                    // handler's callbacks.
                    handler.postDelayed(this, 1000);
                }
            };
        }
        // Removing first stops a second start from running two loops, which would double the rate
        // of the count.
        handler.removeCallbacks(timerRunnable);
        handler.postDelayed(timerRunnable, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back and home consumes those keys, so they cannot close the call
        // screen; the screen leaves through hang-up or the call-ended event.
        switch (keyCode) {
            //返回键
            case KeyEvent.KEYCODE_BACK:
            //HOME键
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a call still in progress on a live activity gets the overlay and notification.
        // isActivityFinished covers finish() having been called before the stop.
        if (!isCallEnded && !isActivityFinished && !isDestroyed() && !isFinishing()) {
            showFloatView();
            showCallNotification();
        }
    }

    private void showFloatView() {
        // 已经显示
        if (floatView != null) {
            return;
        }
        floatView = new InCallFloatView(this);
        floatView.setText(CallManager.getInstance().getState() == Call.STATE_RINGING ? "来电中" : "拨号中");
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O onward, and older releases
        // use TYPE_PHONE. Either type needs the draw-over-other-apps permission, and addView
        // throws without it, which the catch below handles.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window is neither focusable nor touch-modal, so touches outside the small window and
        // all key input reach whatever is underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window sits in the top-end corner, sized to its content.
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatView.setOnClickListener(v -> onFloatViewClick(windowManager, v));

        try {
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            // 未添加成功，避免之后移除未附加的悬浮窗
            floatView = null;
        }
    }

    private void onFloatViewClick(WindowManager windowManager, View v) {
        //页面已经被关闭或者悬浮窗已移除
        if (floatView == null || isFinishing()
                || isDestroyed()) {
            return;
        }
        // The overlay is removed before relaunching, so onResume finds floatView null and does not
        // try to remove it again.
        windowManager.removeView(floatView);
        floatView = null;
        // This intent has no extras, so if it arrives through onNewIntent, showFragmentFromIntent
        // matches no branch and the current fragment stays.
        final Intent intent = new Intent(this, CallActivity.class);
        startActivity(intent);
    }

    private void updateNotification() {
        // Nothing happens until showCallNotification has run once, that is, until the activity has
        // stopped during a call.
        if (notificationManager == null || callNotification == null) {
            return;
        }
        // Only a notification still shown is refreshed: one the user dismissed stays away.
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            // 1001 is the id that every notify and cancel in this class uses.
            if (shown.getId() == 1001) {
                showCallNotification();
                return;
            }
        }
    }

    private void showCallNotification() {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The channel id is the package name. On O and later that channel is created below before
        // notify, and creating an existing channel again does not reset its settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName());

        Intent intent = new Intent(this, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Single-top plus clear-top returns to a running CallActivity instead of stacking a new
        // one on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // setOnlyAlertOnce keeps the once-a-second re-posts from sounding or vibrating again under
        // DEFAULT_ALL.
        builder.setContentTitle("正在通话")
                .setContentText(callTimeText)
                .setContentIntent(pendingIntent)
                .setPriority(3)
                .setChannelId(getPackageName())
                .setTicker("正在通话中")
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        callNotification = builder.build();
        // Auto-cancel removes the notification when it is tapped. After that, updateNotification
        // stops re-posting, because id 1001 is no longer active.
        callNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1001, callNotification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground resets the finished flag and clears the overlay and
        // notification that onStop put up.
        isActivityFinished = false;
        dismissCallUi();
        if (proximitySensor != null) {
            // The listener stays registered through onStop until onDestroy, so the proximity lock
            // keeps working while the activity is in the background.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void dismissCallUi() {
        // Each part is guarded and then nulled, so the repeated calls from onResume, finish and
        // the call-ended event remove each thing only once.
        if (callNotification != null) {
            // notificationManager is non-null here, because callNotification is only set after
            // showCallNotification has fetched the manager.
            notificationManager.cancel(1001);
            callNotification = null;
        }
        if (floatView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is set so that the onStop that follows does not bring the overlay and
        // notification back.
        isActivityFinished = true;
        dismissCallUi();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (wakeLock == null || event.values == null || event.values.length == 0) {
            return;
        }
        // Only a reading of exactly 0 counts as near; any other reading releases a held lock.
        if (event.values[0] == 0.0) {
            if (!wakeLock.isHeld()) {
                // The 10-minute timeout releases the lock by itself if no far reading arrives.
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
