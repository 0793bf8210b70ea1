/*
 * Hosts a web page as a tab. initView sets up a WebView with JavaScript and DOM storage, exposes a
 * JsBridge to the page as CALLSHOWBridge, works out the URL from the redirectDto argument and
 * loads it with a phead header. Load errors show a fail view; its refresh hides the view and
 * reloads the same URL. The bridge calls back here through JsBridgeView, and onDestroyView
 * detaches it.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.view.LoadFailView;
import com.obraren.callshow.jsbridge.JsBridge;
import com.obraren.callshow.jsbridge.JsBridgeView;
import com.obraren.callshow.util.JsFormatUtil;
import com.obraren.callshow.util.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * 网页 Tab：参数 "redirectDto" 的第一个跳转地址；地址是场景协议时打开其中的 htmlUrl
 */
public class TabWebFragment extends BaseFragment implements JsBridgeView {

    private WebView mWebView;
    /**
     * Shown from onReceivedError and hidden again by its own refresh action.
     */
    private LoadFailView mLoadFailView;
    private JsBridge mBridge;
    /**
     * Set once in initView and reused by every reload: refresh, and closePage.
     */
    private String mUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_web;
    }

    @Override
    protected void initView(Bundle args) {
        mWebView = findView(R.id.web_view);
        mLoadFailView = findView(R.id.load_fail_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoadFailView.show();
            }
        });
        mBridge = new JsBridge(this);
        mWebView.addJavascriptInterface(mBridge, "CALLSHOWBridge");
        mLoadFailView.setOnRefreshListener(() -> {
            mLoadFailView.hide();
            loadPage();
        });
        // A missing Bundle or key gives a null URL. loadPage then does nothing and the tab stays
        // blank.
        mUrl = parseUrl(args == null ? null : args.getString("redirectDto"));
        loadPage();
    }

    /**
     * redirectDto 的第一个地址；场景协议 {"type":"webview","param":{"htmlUrl":…}} 取 htmlUrl
     */
    private static String parseUrl(String redirectDto) {
        Advertisement dto = new Gson().fromJson(redirectDto, Advertisement.class);
        // Gson returns null for a null string, so a missing argument ends here as well as an empty
        // or absent URL list.
        if (dto == null || dto.getRedirectUrls() == null || dto.getRedirectUrls().length == 0) {
            return null;
        }
        String url = dto.getRedirectUrls()[0];
        // A first entry that starts with a brace is read as scene JSON and its param.htmlUrl is
        // returned. Without param the result is null. If param lacks htmlUrl, optString gives an
        // empty string, which loadPage skips. Malformed JSON also gives null.
        if (url != null && url.trim().startsWith("{")) {
            try {
                JSONObject param = new JSONObject(url).optJSONObject("param");
                return param == null ? null : param.optString("htmlUrl");
            } catch (JSONException e) {
                return null;
            }
        }
        return url;
    }

    private void loadPage() {
        if (!TextUtils.isEmpty(mUrl)) {
            // The phead JSON is rebuilt and sent as a request header on every load, including
            // refreshes and closePage reloads.
            mWebView.loadUrl(mUrl, Collections.singletonMap("phead", RequestUtil.getPheadJson().toString()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when the WebView had history to go back to. Otherwise false
        // leaves Back to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void executeJs(String js) {
        if (mWebView != null && !TextUtils.isEmpty(js)) {
            // A javascript: URL runs the script inside the current page. Null or empty script is
            // ignored.
            mWebView.loadUrl("javascript:" + js);
        }
    }

    @Override
    public void callJsFunction(String fn, Object data) {
        // JsFormatUtil turns the function name and data into one script string, which then goes
        // through executeJs.
        executeJs(JsFormatUtil.buildJsCall(fn, data));
    }

    /**
     * Tab 页不能关闭，回到本 Tab 的起始页
     */
    @Override
    public void closePage() {
        loadPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bridge's view turns any main-thread posts still queued from page calls into
        // no-ops once the views are gone.
        mBridge.destroy();
    }
}
