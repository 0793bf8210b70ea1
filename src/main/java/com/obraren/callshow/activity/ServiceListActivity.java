/*
 * Shows the user agreement as a web page inside the app, under a white status bar and an action
 * bar titled 用户协议 whose back icon finishes the activity. initData builds the action bar, then
 * configures the web view, exposes a JsBridge as CALLSHOWBridge and loads the agreement page. Page
 * script talks back through the JsBridgeView methods. callJsFunction formats a call that executeJs
 * runs as a javascript: URL, and closePage finishes the activity. The back key moves back through
 * web history before it leaves.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.jsbridge.JsBridge;
import com.obraren.callshow.jsbridge.JsBridgeView;
import com.obraren.callshow.util.JsFormatUtil;

/**
 * Description: 服务协议(包含隐私协议)
 */
public class ServiceListActivity extends BaseActivity implements View.OnClickListener, JsBridgeView {

    @BindView(R.id.action_bar)
    com.obraren.callshow.view.CommonActionBar mActionBar;
    @BindView(R.id.web_view)
    WebView mWebView;

    /**
     * Bridge created with this activity as its JsBridgeView; scripts in the page reach it as
     * CALLSHOWBridge.
     */
    private JsBridge jsBridge;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setStatusBarColor(Color.WHITE);
        initViews();
    }

    private void initViews() {
        initActionBar();
        initWebView();
    }

    private void initActionBar() {
        mActionBar.setTitle("用户协议");
        mActionBar.setBackButtonOnClickListener(this);
        mActionBar.setBackButtonImg(R.drawable.action_bar_back_black);
        mActionBar.setTextColor(Color.parseColor("#333333"));
    }

    private void initWebView() {
        //新建WebSettings，设置支持JavaScript
        WebSettings settings = mWebView.getSettings();
        // The bridge and the scripts run by executeJs both depend on JavaScript being on.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持localStorage
        settings.setDomStorageEnabled(true);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //设置默认使用缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportMultipleWindows(false);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        // The mixed-content setting exists only from API 21. The https page loads no http
        // resources, so no plain-http script reaches the bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links open in this web view rather than in an external
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        //JS接口类
        jsBridge = new JsBridge(this);
        // Registered before loadUrl so the interface exists when the first page loads.
        mWebView.addJavascriptInterface(jsBridge, "CALLSHOWBridge");
        mWebView.loadUrl("https://www.legal-pages.example/callshow-front/agreements/term-service-fkldx.html");
    }

    @Override
    protected void onDestroy() {
        // Before super.onDestroy, which unbinds the web view.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void executeJs(String javascript) {
        // Skips the call when the web view is null or the script is empty.
        if (mWebView == null || TextUtils.isEmpty(javascript)) {
            return;
        }
        try {
            // The script runs in the loaded page through a javascript: URL, so "f(1)" becomes
            // "javascript:f(1)"; exceptions are printed and not rethrown.
            mWebView.loadUrl("javascript:" + javascript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callJsFunction(String method, Object param) {
        // JsFormatUtil turns the method and param into a call string; an empty result is dropped
        // by executeJs.
        String javascript = JsFormatUtil.buildJsCall(method, param);
        executeJs(javascript);
    }

    @Override
    public void closePage() {
        // Called from page script through the bridge to close this screen.
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view has history, back goes to the previous page; with none left the
        // activity handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
