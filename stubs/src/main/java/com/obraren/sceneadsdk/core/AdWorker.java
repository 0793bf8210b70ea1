// Stand-in for the scene ad SDK's AdWorker: there is no ad network, so every load reports "no fill".
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdWorker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String positionId;
    private final Runnable reportNoFill;
    private boolean destroyed;

    public AdWorker(Activity activity, String positionId, AdContainer container, IAdListener listener) {
        this.positionId = positionId;
        this.reportNoFill = () -> listener.onAdFailed("no fill");
    }

    /** Answers on the main thread, as a network ad would, with the listener's onAdFailed. */
    public void load() {
        if (!destroyed) {
            handler.post(reportNoFill);
        }
    }

    /** Nothing was ever loaded, so there is nothing to show. */
    public void show() {
    }

    /** Cancels a pending answer: a destroyed worker calls its listener no more. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(reportNoFill);
    }

    public String getPositionId() {
        return positionId;
    }
}
