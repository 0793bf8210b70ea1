/*
 * Screen shown after a theme is set successfully. It uses a light status bar, and its close button
 * simply finishes it.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;

public class ThemeSetSucccessActivity extends BaseActivity {

    /**
     * Starts this screen from the given activity, with no extras.
     */
    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity, ThemeSetSucccessActivity.class));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, true);
        // The layout must contain close_iv, or this call throws a NullPointerException.
        findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme_set_succcess;
    }
}
