package com.obraren.callshow.jsbridge;

/**
 * 网页端回调 CALLSHOWBridgeCallback（onPageShow / onPageHide / onPressBack）的辅助类型；
 * 页面目前直接拼出这些调用
 */
public class BridgeCallbackHelper {
}
