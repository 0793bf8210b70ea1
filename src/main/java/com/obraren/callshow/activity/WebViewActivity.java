/*
 * General web container that loads a URL from its launching intent and lets the page talk to the
 * app. parseIntent reads the background color, full-screen and status-bar extras and the URL. It
 * then loads the URL with a "phead" header built from RequestUtil. A JsBridge is exposed to the
 * page as CALLSHOWBridge. Lifecycle changes and back presses are passed to the page as
 * CALLSHOWBridgeCallback calls through executeJs. initViews runs before parseIntent, so settings,
 * clients and the bridge are all in place before the first load. Loading is hidden once progress
 * reaches 99, and errors show LoadFailView, whose refresh reloads the same URL.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.base.view.LoadFailView;
import com.obraren.callshow.jsbridge.BridgeCallbackHelper;
import com.obraren.callshow.jsbridge.JsBridge;
import com.obraren.callshow.jsbridge.JsBridgeView;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.JsFormatUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.view.CommonActionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用web容器
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, JsBridgeView {

    /**
     * Intent extra keys read in parseIntent; the URL may also carry a shownav query parameter that
     * controls the action bar.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_BG_COLOR = "background";
    private static final String KEY_FULL_SCREEN = "fullScreen";
    private static final String KEY_IS_WHITE_STATUS = "isWhiteStatus";

    @BindView(R.id.web_view)
    WebView mWebView;

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    @BindView(R.id.root_container)
    View mRootContainer;

    @BindView(R.id.load_fail_view)
    LoadFailView mLoadFailView;

    private JsBridge bridge;

    private String url;

    /**
     * Set true in onResume, and false when a product link is handed to the Taobao app.
     */
    private boolean pageShown;

    private BridgeCallbackHelper bridgeCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
        parseIntent();
    }

    /**
     * Does nothing while url is null or empty; otherwise loads it with the phead header.
     */
    private void loadPageUrl() {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        loadUrl(url, true);
    }

    /**
     * With needHead, the request carries a "phead" header with RequestUtil's JSON string, or an
     * empty string when that JSON is null; without it, no extra headers are sent.
     */
    private void loadUrl(String url, boolean needHead) {
        if (needHead) {
            Map<String, String> headMap = new HashMap<>();
            JSONObject headObj = RequestUtil.getPheadJson();
            String head = headObj == null ? "" : headObj.toString();
            headMap.put("phead", head);
            mWebView.loadUrl(url, headMap);
        } else {
            mWebView.loadUrl(url);
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();

        // 设置背景色
        int bgColor = intent.getIntExtra(KEY_BG_COLOR, Color.WHITE);
        // Falls back to white when the extra is absent.
        mRootContainer.setBackgroundColor(bgColor);

        boolean fullscreen = intent.getBooleanExtra(KEY_FULL_SCREEN, false);
        boolean isWhiteStatus = intent.getBooleanExtra(KEY_IS_WHITE_STATUS, false);
        

        // 沉浸式状态栏
        if (fullscreen) {
            // In full-screen mode, isWhiteStatus picks the light status bar style; otherwise the
            // status bar is simply painted white.
            StatusBarHelper.setLightStatusBar(this, isWhiteStatus);
        } else {
            setStatusBarColor(Color.WHITE);
        }

        url = intent.getStringExtra(KEY_URL);

        // Example: "...?shownav=0" hides the action bar; no shownav or "shownav=1" shows it; any
        // other value, such as "2", also hides it.
        String shownav = JsFormatUtil.getQueryParameter(url, "shownav");
        // 是否显示标题栏
        setActionBarVisible(TextUtils.isEmpty(shownav) || TextUtils.equals("1", shownav));

        if (!TextUtils.isEmpty(url)) {
            loadUrl(url, true);
            // The loading indicator shown here is hidden by onProgressChanged at 99 or by
            // onDestroy.
            showLoading();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        pageShown = true;

        // Tells the page it became visible; onPause sends the matching onPageHide.
        executeJs("javascript:CALLSHOWBridgeCallback.onPageShow()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        executeJs("javascript:CALLSHOWBridgeCallback.onPageHide()");
    }

    @Override
    public void onDestroy() {
        // Before super.onDestroy, which unbinds the web view.
        mWebView.destroy();
        super.onDestroy();

        if (bridge != null) {
            bridge.destroy();
        }
        hideLoading();
    }

    private void initViews() {
        initWebView();
        initActionBar();

        // The fail view's refresh reloads the URL from the intent.
        mLoadFailView.setOnRefreshListener(() -> reloadPage());
    }

    private void reloadPage() {
        // With no URL the refresh does nothing; otherwise it reloads, hides the fail view and
        // shows loading again.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url, true);
            if (mLoadFailView != null) {
                mLoadFailView.hide();
            }
            showLoading();
        }
    }

    private void initActionBar() {
        mActionBar.setBackButtonOnClickListener(this);
        mActionBar.setBackButtonImg(R.drawable.action_bar_back_black);
        mActionBar.setTextColor(Color.parseColor("#333333"));
    }

    private void setActionBarVisible(boolean visible) {
        if (mActionBar != null) {
            mActionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setPageTitle(String title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are needed for the page to reach CALLSHOWBridge and keep
        // local state.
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

        // setMixedContentMode exists only from API 21, so HTTP content on HTTPS pages is blocked
        // there and nothing is set below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Uses 99 as the threshold rather than 100, so loading is hidden as soon as
                // progress reports 99.
                if (newProgress >= 99) {
                    hideLoading();
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The action bar title follows the page's document title.
                setPageTitle(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Every reported error shows the fail view; its refresh goes through reloadPage.
                if (mLoadFailView != null) {
                    mLoadFailView.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // 处理淘宝协议
                if (!TextUtils.isEmpty(url) && (url.contains("item.taobao.com") || url.contains("detail.tmall.com"))
                        && isTaobaoInstalled(WebViewActivity.this)) {
                    // Taobao or Tmall item links open in the Taobao app when it is installed, and
                    // returning true stops the WebView from loading them itself; other links, or
                    // the case where the app is missing, get the default handling.
                    ActivityNavigator.openInApp(WebViewActivity.this, url, "com.taobao.taobao");
                    pageShown = false;
                    return true;
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        bridge = new JsBridge(this);
        mWebView.addJavascriptInterface(bridge, "CALLSHOWBridge");
    }

    private boolean isTaobaoInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // A successful lookup means installed; NameNotFoundException is the not-installed
            // case.
            packageManager.getPackageInfo("com.taobao.taobao", 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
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
        // swallowed so a script call cannot crash the page.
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
        // JsFormatUtil turns the function name and data into a call string, which runs through
        // executeJs.
        String jsCode = JsFormatUtil.buildJsCall(functionName, data);
        executeJs(jsCode);
    }

    @Override
    public void closePage() {
        // Lets the page close the container through the bridge.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the WebView's history and consumes the key; only at the
            // first page does the page get onPressBack before default handling.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            executeJs("javascript:CALLSHOWBridgeCallback.onPressBack()");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The action bar's back button follows the same order as the back key, but finishes
            // directly once there is no history.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                executeJs("javascript:CALLSHOWBridgeCallback.onPressBack()");
                finish();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
