// Stand-in for the scene ad SDK's mini-game page (a plain page here).
package com.obraren.sceneadsdk.ad.loader.bqgame;

import com.obraren.sceneadsdk.core.ScenePageFragment;

public class BqGameFragment extends ScenePageFragment {
    public BqGameFragment() {
        super("小游戏");
    }

    public static BqGameFragment newInstance() {
        return new BqGameFragment();
    }
}
