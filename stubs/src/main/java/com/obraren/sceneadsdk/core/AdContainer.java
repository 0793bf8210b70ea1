// Stand-in for the scene ad SDK's ad container: holds the view an ad would be shown in.
package com.obraren.sceneadsdk.core;

import android.view.ViewGroup;

public class AdContainer {
    private ViewGroup container;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
