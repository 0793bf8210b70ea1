/*
 * Receives calls from page JavaScript, which arrive off the main thread. closePage and callJs are
 * posted to the main thread and reach the JsBridgeView only if it is still attached. getPhead
 * answers at once on the calling thread. destroy detaches the view, after which queued posts do
 * nothing.
 */
package com.obraren.callshow.jsbridge;

import android.webkit.JavascriptInterface;

import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.util.RequestUtil;

/**
 * 以 "CALLSHOWBridge" 注入网页的接口，页面操作切到主线程执行
 */
public class JsBridge {

    private JsBridgeView view;

    public JsBridge(JsBridgeView view) {
        this.view = view;
    }

    @JavascriptInterface
    public void closePage() {
        HandlerUtil.postToMain(() -> {
            if (view != null) {
                view.closePage();
            }
        });
    }

    @JavascriptInterface
    public void callJs(String fn, String json) {
        HandlerUtil.postToMain(() -> {
            // The check runs inside the posted task, so a destroy that happens between posting and
            // running is still honoured.
            if (view != null) {
                view.callJsFunction(fn, json);
            }
        });
    }

    @JavascriptInterface
    public String getPhead() {
        return RequestUtil.getPheadJson().toString();
    }

    public void destroy() {
        view = null;
    }
}
