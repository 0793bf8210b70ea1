// Stand-in for the accessibility helper SDK's PermissionConfig: flags the user confirmed by hand, kept in SharedPreferences.
package com.imusic.ringshow.accessibilitysuper.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionConfig {
    private final SharedPreferences preferences;

    private PermissionConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("permission_config", Context.MODE_PRIVATE);
    }

    public static PermissionConfig getInstance(Context context) {
        return new PermissionConfig(context);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
