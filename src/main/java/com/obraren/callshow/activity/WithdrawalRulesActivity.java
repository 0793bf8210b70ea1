/*
 * Shows the withdrawal rules in a WebView under a fixed-title action bar with a white status bar.
 * No intent extras are read: initViews sets up the action bar and then the WebView. The WebView
 * uses the same settings as the general web container and loads one fixed agreement URL. The
 * CALLSHOWBridge JsBridge lets that page call back through executeJs, callJsFunction and
 * closePage. The back key walks the page history before leaving.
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
import com.obraren.callshow.view.CommonActionBar;

/**
 * 提现规则页面
 */
public class WithdrawalRulesActivity extends BaseActivity implements View.OnClickListener, JsBridgeView {

    @BindView(R.id.web_view)
    WebView mWebView;

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    /**
     * Built in initWebView with this activity as its JsBridgeView; the page reaches it as
     * CALLSHOWBridge.
     */
    private JsBridge bridge;

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawal_rules;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setStatusBarColor(Color.WHITE);
        initViews();
    }

    private void initViews() {
        initActionBar();
        // The load starts at the end of initWebView, so every setting and the bridge are applied
        // before it.
        initWebView();
    }

    private void initActionBar() {
        mActionBar.setTitle("提现规则");
        mActionBar.setBackButtonOnClickListener(this);
        mActionBar.setBackButtonImg(R.drawable.action_bar_back_black);
        mActionBar.setTextColor(Color.parseColor("#333333"));
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are needed for the rules page to call CALLSHOWBridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);

        // setMixedContentMode exists only from API 21; below that, mixed content is left at the
        // platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Plain clients add no progress, title or error handling, so the action bar keeps its
        // fixed title.
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());

        bridge = new JsBridge(this);
        // Added before the load so the first page already sees the bridge object.
        mWebView.addJavascriptInterface(bridge, "CALLSHOWBridge");

        // 加载网页
        mWebView.loadUrl("https://callshow.example/callshow-front/agreements/exchange-rule.html?prdid=15205");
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
        // Only the back button is handled; the tracking call below runs for every click.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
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
    public void executeJs(String actionName) {
        // A null WebView or an empty script is ignored; any exception from loadUrl is printed and
        // not rethrown.
        if (mWebView != null && !TextUtils.isEmpty(actionName)) {
            try {
                mWebView.loadUrl("javascript:" + actionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void callJsFunction(String functionName, Object data) {
        // Builds the call string with JsFormatUtil and runs it through executeJs.
        String jsCode = JsFormatUtil.buildJsCall(functionName, data);
        executeJs(jsCode);
    }

    @Override
    public void closePage() {
        // Lets the page close this activity through the bridge.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops WebView history first and consumes the key; at the first page it falls through
        // to default handling, and unlike WebViewActivity the page is not sent onPressBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
