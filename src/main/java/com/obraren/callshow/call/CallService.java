/*
 * Bridges the system's in-call binding to CallManager: each added or removed Call is forwarded,
 * together with this service, so the manager can track the call and later control audio through
 * the service.
 */
package com.obraren.callshow.call;

import android.telecom.Call;
import android.telecom.InCallService;

/**
 * 本应用为默认电话应用时，系统把每一通电话交到这里，再由 CallManager 接管
 */
public class CallService extends InCallService {

    @Override
    public void onCallAdded(Call call) {
        CallManager.getInstance().onCallAdded(this, call);
    }

    @Override
    public void onCallRemoved(Call call) {
        CallManager.getInstance().onCallRemoved(call);
    }
}
