/*
 * Base class for activities, built around abstract layout and init hooks. It owns one loading
 * dialog that is created on first use, reused by later showLoading calls and dismissed in
 * onDestroy. It also offers helpers for a solid status bar and a per-instance tag.
 */
package com.obraren.callshow.base.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 页面基类：onCreate 里依次 setContentView(getLayoutId())、ButterKnife 绑定、initData；
 * 带一个不可取消的加载框
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;
    private ProgressDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView so the annotated views can be found. initData comes
        // after binding so it can use the bound fields.
        unbinder = ButterKnife.bind(this);
        initData(savedInstanceState);
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * 本页面实例的唯一标识，用于注册/注销监听
     */
    public String getPageTag() {
        // The hash code is appended in decimal, for example SomeActivity@12345678, so two live
        // instances of one activity normally get different tags.
        return getClass().getName() + "@" + hashCode();
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String msg) {
        // A finishing activity can no longer show a window, so the call is dropped.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // The no-argument overload passes null here, which leaves the dialog without text.
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 纯色、非沉浸状态栏；浅色背景时用深色图标
     */
    public void setStatusBarColor(@ColorInt int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(
                ColorUtils.calculateLuminance(color) > 0.5 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        hideLoading();
    }
}
