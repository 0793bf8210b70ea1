/*
 * Robolectric tests of the settings screen, each building a fresh SettingActivity through open()
 * and reading row values from their tv_setting_content views. Rows that depend on background work
 * or the network (cache size, version check, push switch, deregistration) are polled with
 * LocalServer.waitFor until the answer has reached the UI. Dialogs are driven through their
 * buttons, and outcomes are read from stored preferences, toasts, the DownloadManager queue and
 * the next started activity. The last test points the API base at a refused port to exercise the
 * failure toasts.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obraren.callshow.LocalServer;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.imageloader.ImageLoader;
import com.obraren.callshow.util.EnvUtil;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.SettingItemSwitchView;
import com.obraren.sceneadsdk.event.ThemeEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Gives each test an API server; the download test reads its base URL back to check the queued
     * APK address.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by open(); every test calls open() before using it.
     */
    private SettingActivity activity;

    @Test
    public void showsTheCountsOfThemesSetAndLiked() {
        // t1 and t2 are set and t2 to t4 are liked, which gives the counts 2 and 3 asserted below.
        ThemeManager.saveTheme(theme("t1", true, false));
        ThemeManager.saveTheme(theme("t2", true, true));
        ThemeManager.saveTheme(theme("t3", false, true));
        ThemeManager.saveTheme(theme("t4", false, true));
        open();
        assertEquals("2", content(R.id.item_mine_theme));
        assertEquals("3", content(R.id.item_mine_like));
        assertEquals("当前版本1.0.5.1", content(R.id.item_app_version));

        // The theme-count row leads to ContactModifyActivity.
        activity.findViewById(R.id.item_mine_theme).performClick();
        assertEquals(ContactModifyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningCallShowOffAsksFirstThenStoresIt() {
        open();
        SettingItemSwitchView callShow = activity.findViewById(R.id.item_call_show);
        // Call show starts enabled, so the first click asks before turning it off.
        assertTrue(callShow.isChecked());
        callShow.performClick();
        // The negative button cancels, so both the switch and the stored preference stay on.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(callShow.isChecked());
        assertTrue(AppPreferences.isCallShowEnabled());

        callShow.performClick();
        // The positive button confirms, and the change reaches both the view and AppPreferences.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(callShow.isChecked());
        assertFalse(AppPreferences.isCallShowEnabled());
    }

    @Test
    public void clearingTheCacheShowsTheSizeLeft() throws Exception {
        Glide.tearDown(); // a Glide left by an earlier test would clear that test's cache folder
        Context context = RuntimeEnvironment.getApplication();
        // A 2048-byte file in the image cache folder should show as 2.0KB (2048 / 1024) once the
        // size is computed.
        File cacheDir = new File(ImageLoader.getInstance().getCacheDir(context));
        cacheDir.mkdirs();
        Files.write(new File(cacheDir, "cover").toPath(), new byte[2048]);
        open();
        // The size is computed off the main thread, so the row is polled instead of read once.
        LocalServer.waitFor(() -> "2.0KB".equals(content(R.id.item_clean_cache)));

        activity.findViewById(R.id.item_clean_cache).performClick();
        // Confirming the clean dialog empties the folder, and the row is polled until it shows 0B.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.waitFor(() -> "0B".equals(content(R.id.item_clean_cache)));
    }

    @Test
    public void theVersionRowOffersTheServersNewerVersion() throws Exception {
        // A stored version code of 1050 is what lets the server's version count as newer, which
        // makes the row's dot appear.
        AppPreferences.setVersionCode(1050);
        open();
        View row = activity.findViewById(R.id.item_app_version);
        LocalServer.waitFor(() -> row.findViewById(R.id.view_setting_dot).getVisibility() == View.VISIBLE);

        row.performClick();
        // The dialog appears only after the click's server request answers.
        LocalServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog dialog = latestDialog();
        assertEquals("发现新版本 1.0.5.1", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The positive button queues a download; try-with-resources closes the query cursor.
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            assertTrue(queued.moveToFirst());
            // The APK is requested from the same rule server under /media/app-release.apk.
            assertEquals(server.getServer().getBaseUrl() + "/media/app-release.apk",
                    queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
    }

    @Test
    public void pushSwitchSendsTheStateItTurnedTo() throws Exception {
        List<String> bodies = new ArrayList<>();
        // A separate LocalServer records element 1 of each request as the body and answers code
        // 200 to all of them.
        try (LocalServer local = new LocalServer(request -> {
            bodies.add(request[1]);
            return "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
        })) {
            open();
            activity.findViewById(R.id.item_call_push).performClick();
            LocalServer.waitFor(() -> "开启成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // One click must send pushStatus 1; on failure the message lists every recorded body.
        assertTrue(bodies.toString(), bodies.stream().anyMatch(b -> b.contains("\"pushStatus\":1")));
    }

    @Test
    public void environmentSwitchStoresTheStateItTurnedToAndEndsTheProcess() {
        open();
        // One click switches to the test environment and kills the process; ShadowProcess only
        // records the kill, so the JVM keeps running.
        activity.findViewById(R.id.item_switch_environment).performClick();
        assertTrue(EnvUtil.isTestEnv());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void addedWidgetHidesItsRow() {
        open();
        // The event is posted on the default EventBus, and the activity reacts by hiding the
        // widget row and showing a toast.
        EventBus.getDefault().post(new ThemeEvent(10, Boolean.TRUE));
        assertEquals(View.GONE, activity.findViewById(R.id.item_appwidget).getVisibility());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deregisteringSendsLogoutAndAsksMainToExit() throws Exception {
        open();
        activity.findViewById(R.id.item_logout_account).performClick();
        // In this dialog the negative button is the one that goes ahead with deregistration.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The activity finishing marks the end of the logout round trip; it then starts
        // MainActivity with exit set to true.
        LocalServer.waitFor(activity::isFinishing);

        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("exit", false));
    }

    @Test
    public void withTheServerDownPushAndDeregisterReportFailure() throws Exception {
        // Connections to port 1 on localhost are refused, so the push and logout requests fail.
        System.setProperty(ServerRule.API_BASE, "http://127.0.0.1:1");
        open();
        activity.findViewById(R.id.item_call_push).performClick();
        LocalServer.waitFor(() -> "开启失败".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.item_logout_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocalServer.waitFor(() -> "注销失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed deregistration leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible.
     */
    private void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String content(int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_setting_content)).getText().toString();
    }

    /**
     * The call-show and version dialogs are AndroidX AlertDialogs, so they are taken from
     * ShadowDialog and cast; the cast fails if the latest dialog is of another type.
     */
    private static androidx.appcompat.app.AlertDialog latestDialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * setTheme marks the theme as set and setLike marks it as liked, which are the two counts the
     * settings rows show.
     */
    private static ThemeData theme(String id, boolean set, boolean liked) {
        ThemeData theme = new ThemeData();
        theme.setId(id);
        theme.setTheme(set);
        theme.setLike(liked);
        return theme;
    }
}
