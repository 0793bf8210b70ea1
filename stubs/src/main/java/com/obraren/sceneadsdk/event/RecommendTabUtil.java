// Stand-in for the scene ad SDK's RecommendTabUtil: EventBus registration and ScenePageEvent posting.
package com.obraren.sceneadsdk.event;

import org.greenrobot.eventbus.EventBus;

public final class RecommendTabUtil {
    private RecommendTabUtil() {
    }

    /** Registers the subscriber once; a second call does nothing. */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Posts a ScenePageEvent of the given type. */
    public static void post(int type) {
        EventBus.getDefault().post(new ScenePageEvent(type));
    }
}
