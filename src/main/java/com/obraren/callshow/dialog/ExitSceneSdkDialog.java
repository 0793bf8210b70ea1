/*
 * Custom-layout dialog whose two buttons run listeners supplied by the caller.
 */
package com.obraren.callshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obraren.callshow.R;

/**
 * 首页返回时的挽留弹窗：立即领取 / 放弃领取
 */
public class ExitSceneSdkDialog extends Dialog {

    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mCancelListener;

    public ExitSceneSdkDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; a window feature cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit_scene_sdk);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Listeners are copied onto the buttons only here, so setButtonListeners must be called
        // before the dialog is first shown; a null listener leaves that button with no action.
        findViewById(R.id.btn_exit_confirm).setOnClickListener(mConfirmListener);
        findViewById(R.id.btn_exit_cancel).setOnClickListener(mCancelListener);
    }

    /**
     * @param confirm 立即领取
     * @param cancel  放弃领取
     */
    public void setButtonListeners(View.OnClickListener confirm, View.OnClickListener cancel) {
        mConfirmListener = confirm;
        mCancelListener = cancel;
    }
}
