// Stand-in for the accessibility helper SDK's one-key fix: the automation is not rebuilt, so prepare does nothing.
package com.imusic.ringshow.accessibilitysuper.manager;

public final class OneKeyFixManager {
    private static final OneKeyFixManager INSTANCE = new OneKeyFixManager();

    private OneKeyFixManager() {
    }

    public static OneKeyFixManager getInstance() {
        return INSTANCE;
    }

    public void prepare() {
    }
}
