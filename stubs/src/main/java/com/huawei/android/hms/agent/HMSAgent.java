// Stand-in for the Huawei push agent: push is not supported here, so every handler gets -1.
package com.huawei.android.hms.agent;

import android.app.Activity;

public final class HMSAgent {
    /** The result code for "not supported". */
    public static final int UNSUPPORTED = -1;

    public interface ConnectHandler {
        void onConnect(int result);
    }

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(UNSUPPORTED);
    }

    public static final class Push {
        public interface GetTokenHandler {
            void onResult(int result);
        }

        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(UNSUPPORTED);
        }
    }
}
