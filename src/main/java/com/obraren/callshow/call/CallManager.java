/*
 * Process-wide singleton that tracks the current call. It is fed either by CallService's Call
 * objects or, on older ROMs, by a telephony call-state listener installed through register. Each
 * Call state is mapped to an extra flag on a CallActivity launch, and then the number and SIM
 * index are posted over EventBus; a disconnect posts only the end event. mContext is shared by
 * both paths and must be set by register or onCallAdded before any activity is started. answer,
 * hangUp, setMuted and setSpeaker act on the stored Call or InCallService.
 */
package com.obraren.callshow.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obraren.callshow.activity.CallActivity;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 当前通话：CallService 交来的 Call 及其号码、状态；接听、挂断、静音、免提。
 * 通话状态变化时打开通话界面（ring / dial / select / state），并通知界面：
 * ScenePageEvent 8 号码与状态、7 所用卡的序号、3 通话结束
 */
public class CallManager {

    private static final CallManager INSTANCE = new CallManager();

    private Context mContext;
    private InCallService mService;
    private Call mCall;
    //来电号码（旧系统上由来电状态监听给出）
    private String mPhoneNumber;
    //通话时间/s
    private int mCallDuration;
    private PhoneStateListener mPhoneStateListener;

    /**
     * Registered on each added Call and removed in onCallRemoved, so every later state change of
     * that call flows into onCallStateChanged.
     */
    private final Call.Callback mCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            onCallStateChanged(state);
        }
    };

    public static CallManager getInstance() {
        return INSTANCE;
    }

    /**
     * 旧系统（API 23 及以下的 ROM）没有交来 Call 时，监听来电状态：响铃时打开来电界面，
     * 接起或挂断后关闭它
     */
    public void register(Context context) {
        // A second register call is ignored, so the listener is installed once and the first
        // context is kept.
        if (mPhoneStateListener != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // 系统已交来 Call 时，界面由 Call 的状态驱动
                if (mCall != null) {
                    return;
                }
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    mPhoneNumber = phoneNumber;
                    startCallActivity("ring");
                } else {
                    EventBus.getDefault().post(new ScenePageEvent(3));
                }
            }
        };
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    void onCallAdded(InCallService service, Call call) {
        mContext = service.getApplicationContext();
        mService = service;
        mCall = call;
        call.registerCallback(mCallback);
        // Runs the current state at once, because a call can arrive already ringing or dialing and
        // the callback only reports later changes.
        onCallStateChanged(call.getState());
    }

    void onCallRemoved(Call call) {
        call.unregisterCallback(mCallback);
        // Only the tracked call clears the fields; removing some other call leaves mCall and
        // mService in place.
        if (call == mCall) {
            mCall = null;
            mService = null;
        }
    }

    private void onCallStateChanged(int state) {
        // States not listed here, such as holding, start no activity but still fall through to
        // post the number and SIM slot.
        switch (state) {
            case Call.STATE_RINGING:
                startCallActivity("ring");
                break;
            case Call.STATE_CONNECTING:
            case Call.STATE_DIALING:
                startCallActivity("dial");
                break;
            case Call.STATE_SELECT_PHONE_ACCOUNT:
                startCallActivity("select");
                break;
            case Call.STATE_ACTIVE:
                startCallActivity("state");
                break;
            case Call.STATE_DISCONNECTED:
                EventBus.getDefault().post(new ScenePageEvent(3));
                // Returning here skips the number and SIM events, so a finished call sends only
                // event 3.
                return;
        }
        EventBus.getDefault().post(new ScenePageEvent(8, getPhoneNumber()));
        postSimSlot();
    }

    private void startCallActivity(String extra) {
        Intent intent = new Intent(mContext, CallActivity.class);
        // The extra key names the screen to show; an incoming call launches with ring=true.
        // SINGLE_TOP lets a running CallActivity receive the new intent instead of stacking
        // another copy, and NEW_TASK is needed because mContext is not an activity.
        intent.putExtra(extra, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    /**
     * 多卡时，本通电话所用的卡在可拨号账户中的序号（从 0 起）；通话面板打开时再要一次
     */
    public void postSimSlot() {
        PhoneAccountHandle account = mCall == null ? null : mCall.getDetails().getAccountHandle();
        // With no Call, no account on it, or no READ_PHONE_STATE grant, nothing is posted.
        if (account == null || mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelecomManager tm = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        List<PhoneAccountHandle> accounts = tm.getCallCapablePhoneAccounts();
        // Posts only when more than one account can place calls and the call's account is among
        // them. With accounts [A, B] and the call on B, "1" is posted; a single-SIM phone posts
        // nothing.
        if (accounts.size() > 1 && accounts.contains(account)) {
            EventBus.getDefault().post(new ScenePageEvent(7, String.valueOf(accounts.indexOf(account))));
        }
    }

    public Call getCall() {
        return mCall;
    }

    /**
     * 没有通话时为 Call.STATE_DISCONNECTED
     */
    public int getState() {
        return mCall == null ? Call.STATE_DISCONNECTED : mCall.getState();
    }

    public String getPhoneNumber() {
        // A Call's handle takes priority over the listener's number; for the handle tel:10086 the
        // scheme-specific part yields 10086.
        if (mCall != null && mCall.getDetails().getHandle() != null) {
            return mCall.getDetails().getHandle().getSchemeSpecificPart();
        }
        return mPhoneNumber;
    }

    public void setCallDuration(int seconds) {
        mCallDuration = seconds;
    }

    public void answer() {
        if (mCall != null) {
            // Answers as an audio-only call, never with video.
            mCall.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    /**
     * 响铃中拒接，否则挂断
     */
    public void hangUp() {
        if (mCall == null) {
            return;
        }
        if (mCall.getState() == Call.STATE_RINGING) {
            // reject(false, null) declines the call without sending a text reply.
            mCall.reject(false, null);
        } else {
            mCall.disconnect();
        }
    }

    public void setMuted(boolean muted) {
        mService.setMuted(muted);
    }

    public void setSpeaker(boolean on) {
        // Turning the speaker off routes audio to the wired headset or the earpiece, whichever the
        // system picks.
        mService.setAudioRoute(on ? CallAudioState.ROUTE_SPEAKER : CallAudioState.ROUTE_WIRED_OR_EARPIECE);
    }
}
