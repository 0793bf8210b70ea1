/*
 * Builds playable URLs from paths the server returns.
 */
package com.obraren.callshow.base.util;

import com.obraren.callshow.util.RequestUtil;

public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * 完整的 http(s)/file 地址原样返回；只有路径时补上媒体服务器（即接口服务器）地址
     */
    public static String toPlayUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
            return url;
        }
        // For example, "v/a.mp4" becomes the base URL plus "/v/a.mp4", and an empty string gives
        // the base URL plus "/".
        return RequestUtil.getBaseUrl() + (url.startsWith("/") ? url : "/" + url);
    }
}
