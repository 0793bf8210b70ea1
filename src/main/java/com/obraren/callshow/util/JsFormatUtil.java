/*
 * Builds JavaScript call strings from a function name and optional data, and reads query
 * parameters from URLs.
 */
package com.obraren.callshow.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsFormatUtil {

    private JsFormatUtil() {
    }

    /**
     * fn(JSON of data)；data 为 null 时 fn()；fn 为空时返回空串
     */
    public static String buildJsCall(String fn, Object data) {
        if (TextUtils.isEmpty(fn)) {
            return "";
        }
        if (data == null) {
            return fn + "()";
        }
        // org.json values already print as JSON through toString, so only other objects go through
        // Gson; for example, "onResult" with a map {code=0} gives onResult({"code":0}).
        String json = data instanceof JSONObject || data instanceof JSONArray ? data.toString() : new Gson().toJson(data);
        return fn + "(" + json + ")";
    }

    public static String getQueryParameter(String url, String key) {
        return url == null ? null : Uri.parse(url).getQueryParameter(key);
    }
}
