// Stand-in for the OPPO push SDK's entry class (obfuscated name a): push is not supported here.
package com.coloros.mcssdk;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    /** isSupportPush */
    public static boolean a(Context context) {
        return false;
    }
}
