/*
 * Robolectric tests of the liked-themes screen. One saves a liked theme through ThemeManager
 * before building the activity, then checks the list, the hidden empty view and the row title, and
 * checks that a tap starts DarkThemeDetailsActivity with the theme id. The other builds the
 * activity with no likes and notifications off, then checks the empty view, the notification tip
 * and that its button opens the app's notification settings.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.util.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MineLikeActivityTest {

    @Test
    public void showsTheLikedThemesAndOpensOne() {
        // The theme is saved before the activity is built so the activity finds it when it loads
        // its list; setLike(true) is what puts it in the liked set.
        ThemeData liked = new ThemeData();
        liked.setId("10001");
        liked.setTitle("夏日海浪");
        liked.setLike(true);
        ThemeManager.saveTheme(liked);
        MineLikeActivity activity = Robolectric.buildActivity(MineLikeActivity.class).setup().get();
        // Runs posted main-looper work so the list has laid out its row before getChildAt(0) reads
        // it.
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.rcy_like);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        View cell = list.getChildAt(0);
        assertEquals("夏日海浪", ((TextView) cell.findViewById(R.id.tv_like_title)).getText().toString());
        cell.performClick();
        // The theme id travels in the "data3" extra, the key ThemeDetailsActivityTest also uses to
        // open a template by id.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DarkThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("10001", details.getStringExtra("data3"));
    }

    @Test
    public void noLikesShowsTheEmptyViewAndTheNotificationTip() {
        Context context = RuntimeEnvironment.getApplication();
        // Notifications are turned off so that the activity shows the fl_notify_tips banner
        // checked below.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MineLikeActivity activity = Robolectric.buildActivity(MineLikeActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_notify_tips).getVisibility());
        activity.findViewById(R.id.tv_notify_open).performClick();
        ShadowLooper.idleMainLooper(); // lets ButterKnife's debounce re-enable clicks for later tests
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
