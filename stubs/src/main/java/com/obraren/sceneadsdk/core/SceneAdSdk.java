// Stand-in for the scene ad SDK's entry class: settings it is given, and pages opened by scene protocol.
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SceneAdSdk {
    private static String channel;
    private static boolean banner9Enabled;

    private SceneAdSdk() {
    }

    public static void updateChannel(String newChannel) {
        channel = newChannel;
    }

    public static void setBanner9Enabled(boolean enabled) {
        banner9Enabled = enabled;
    }

    /**
     * Opens the page a protocol such as {"type":"webview","param":{"title":"…"}} names: the plain
     * scene page, titled by param.title, or by the type when there is no title.
     */
    public static void launchByProtocol(Context context, String protocol) {
        String title;
        try {
            JSONObject json = new JSONObject(protocol);
            JSONObject param = json.optJSONObject("param");
            title = param != null ? param.optString("title") : "";
            if (TextUtils.isEmpty(title)) {
                title = json.optString("type");
            }
        } catch (JSONException e) {
            return;
        }
        Intent intent = new Intent(context, ScenePageActivity.class).putExtra(ScenePageActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
