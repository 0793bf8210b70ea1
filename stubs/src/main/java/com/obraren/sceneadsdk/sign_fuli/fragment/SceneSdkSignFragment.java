// Stand-in for the scene ad SDK's daily sign-in reward page (a plain page here).
package com.obraren.sceneadsdk.sign_fuli.fragment;

import com.obraren.sceneadsdk.core.ScenePageFragment;

public class SceneSdkSignFragment extends ScenePageFragment {
    public SceneSdkSignFragment() {
        super("现金签到");
    }

    public static SceneSdkSignFragment newInstance() {
        return new SceneSdkSignFragment();
    }
}
