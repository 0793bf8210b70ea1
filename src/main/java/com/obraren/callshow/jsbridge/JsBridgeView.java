/*
 * The contract a page hosting a WebView fulfils so that JsBridge can run script in it and ask it
 * to close.
 */
package com.obraren.callshow.jsbridge;

import android.app.Activity;
import android.content.Context;

/**
 * 承载网页的页面，供 JsBridge 回调
 */
public interface JsBridgeView {

    Activity getActivity();

    Context getContext();

    void executeJs(String js);

    void callJsFunction(String fn, Object data);

    void closePage();
}
