// Stand-in for the OPPO push SDK's PushManager: push is not supported here.
package com.coloros.mcssdk;

import android.content.Context;

public final class PushManager {
    private PushManager() {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }
}
