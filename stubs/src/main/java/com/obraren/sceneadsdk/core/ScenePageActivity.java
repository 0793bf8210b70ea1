// Stand-in for the scene ad SDK's page launched by a scene protocol: shows the plain page for it.
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.os.Bundle;

public class ScenePageActivity extends Activity {
    static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ScenePageFragment.createPage(this, getIntent().getStringExtra(EXTRA_TITLE)));
    }
}
