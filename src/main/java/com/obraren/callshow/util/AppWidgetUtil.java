/*
 * Pins and runs a home-screen widget. requestAddAppWidget asks the launcher to pin
 * KeepAliveProvider and hands it a broadcast PendingIntent carrying a private action. When the
 * user confirms, that broadcast reaches onReceive, which saves the added flag in AppPreferences
 * and posts event 10. onUpdate fills every widget instance with a layout whose root opens the app.
 */
package com.obraren.callshow.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.config.PreferenceKeys;
import com.obraren.sceneadsdk.event.ThemeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The keep-alive home-screen widget "来电秀防丢失".
 */
public final class AppWidgetUtil {

    /**
     * Custom action sent only by the pin-success callback, so onReceive can tell it apart from the
     * standard widget broadcasts.
     */
    private static final String ACTION_PIN_SUCCESS = "com.obraren.callshow.action.APP_WIDGET_PINNED";

    private AppWidgetUtil() {
    }

    /**
     * Asks the launcher to pin the widget (API 26+, when the launcher supports it). Once pinned,
     * KeepAliveProvider records it and posts ThemeEvent(10, true).
     *
     * @param source the page asking, for tracking
     */
    public static void requestAddAppWidget(Activity activity, String source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        // On launchers that cannot pin widgets, as on versions before API 26, nothing happens and
        // no callback is ever sent.
        if (!manager.isRequestPinAppWidgetSupported()) {
            return;
        }
        Intent success = new Intent(activity, KeepAliveProvider.class).setAction(ACTION_PIN_SUCCESS);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across repeated
        // requests instead of creating a new one each time.
        PendingIntent callback = PendingIntent.getBroadcast(activity, 0, success,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.requestPinAppWidget(new ComponentName(activity, KeepAliveProvider.class), null, callback);
    }

    /**
     * The widget itself: a tap opens the app.
     */
    public static class KeepAliveProvider extends AppWidgetProvider {

        @Override
        public void onReceive(Context context, Intent intent) {
            // super runs first, so standard widget actions still reach onUpdate and the other
            // callbacks; the custom action is handled on top.
            super.onReceive(context, intent);
            if (ACTION_PIN_SUCCESS.equals(intent.getAction())) {
                AppPreferences.putBoolean(PreferenceKeys.IS_KEEP_ALIVE_APP_WIDGET_ADDED, true);
                EventBus.getDefault().post(new ThemeEvent(10, Boolean.TRUE));
            }
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            // Every instance gets the same view; a tap on widget_root starts the app's launcher
            // intent.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_keep_alive);
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            views.setOnClickPendingIntent(R.id.widget_root,
                    PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }
    }
}
