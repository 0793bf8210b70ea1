/*
 * Robolectric tests of StartActivity launched from the package's launcher intent, with ServerRule
 * providing the API. Each test seeds preferences and permissions, launches, then alternates
 * awaitServer() with idleFor(). awaitServer() sleeps in real time so network answers can post to
 * the main looper, and idleFor() moves the paused looper clock forward to fire delayed steps.
 * Results are read from the intents and services the application records, and the tab test goes on
 * to build MainActivity from the captured intent.
 */
package com.obraren.callshow.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.service.PermissionDownloadService;
import com.obraren.callshow.view.dialog.PrivacyAgreementDialog;
import com.test.rommatch.util.PermissionUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start path as the manifest's launcher intent runs it: consent, the permission and ad gates,
 * then MainActivity 2 s later with the server's review flag.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Starts are read from the application's shadow, so intents started by StartActivity or by any
     * other component end up in the same queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private StartActivity launch() {
        // The manifest's launcher intent; launch(Intent) asserts that it resolves to
        // StartActivity.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private StartActivity launch(Intent intent) {
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** Real time for the server's answers to reach the main looper; the looper clock stays. */
    private static void awaitServer() throws InterruptedException {
        // 30 rounds of 50 ms give background threads about 1.5 s of real time; each idle() runs
        // what they posted without moving the clock.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void idleFor(long ms) {
        // Fires every delayed message that falls due within ms of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so a second call yields the next one or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunchWaitsForConsent() throws Exception {
        // Granting every runtime permission removes the permission gate, so consent is the only
        // thing left to wait for.
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        launch();
        PrivacyAgreementDialog dialog = (PrivacyAgreementDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Disagreeing keeps the dialog up and shows a toast; even 10 s of looper time later,
        // nothing has been started.
        dialog.findViewById(R.id.btn_disagree).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请您同意授权"));
        awaitServer();
        idleFor(10_000);
        assertNull(nextStarted());

        dialog.findViewById(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());
        awaitServer();
        // 7 s covers the 5 s ad timeout plus the 2 s delay before MainActivity.
        idleFor(7_000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Agreeing clears the first-load flag, so later launches skip the dialog.
        assertFalse(AppPreferences.getBoolean("isFirstLoad", true));
    }

    @Test
    public void mainOpensTwoSecondsAfterBothGates() throws Exception {
        // The first-load flag is cleared to skip consent, and permissions are left ungranted so
        // that the permission request opens.
        AppPreferences.putBoolean("isFirstLoad", false);
        StartActivity start = launch();
        awaitServer();
        idleFor(6_000);   // the ad gate is closed by now (answer or 5 s timeout)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());   // the permission request is still open

        Fragment asker = start.getSupportFragmentManager().findFragmentByTag("rommatch_permission");
        // The rommatch_permission fragment hosts the request, and a result of -1 (denied) closes
        // that gate just as a grant would.
        asker.onRequestPermissionsResult(1, new String[]{"x"}, new int[]{-1});   // denied closes it too
        // 1999 ms starts nothing, and 1 ms more reaches exactly 2000 ms, pinning the delay after
        // the last gate.
        idleFor(1_999);
        assertNull(nextStarted());
        idleFor(1);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The start also launches PermissionDownloadService.
        assertEquals(PermissionDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reviewFlagPicksTheTabSet() throws Exception {
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        AppPreferences.putBoolean("isFirstLoad", false);
        assertEquals("首页 趣味视频 自制来电 我的", tabsAfterStart(true));
        assertEquals("首页 现金签到 成语答题 我的", tabsAfterStart(false));
    }

    private String tabsAfterStart(boolean filter) throws Exception {
        // The server's filter answer becomes MainActivity's isStoreCheckHide extra.
        server.getServer().setFilter(filter);
        launch();
        awaitServer();
        idleFor(7_000);
        Intent main = nextStarted();
        // The default of !filter makes a missing extra fail in both cases.
        assertEquals(filter, main.getBooleanExtra("isStoreCheckHide", !filter));
        // Closing the controller keeps this MainActivity from outliving the call, so the second
        // call builds a fresh one.
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup()) {
            awaitServer();   // the tabs' own requests answer while they are attached
            TabLayout tabs = c.get().findViewById(R.id.activity_main_tablayout);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.view_main_tab_title);
                // Titles come from each tab's custom view and are joined with single spaces.
                names.append(i > 0 ? " " : "").append(title.getText());
            }
            return names.toString();
        }
    }

    @Test
    public void deviceInfoStoresTheServersOriginalChannel() throws Exception {
        AppPreferences.putBoolean("isFirstLoad", false);
        // The first launch reports channel 1090009 and device phone-1. After the channel and the
        // original channel are cleared, getChannel falls back to 1090007 until the second launch
        // stores the server's original channel, 1090009.
        AppPreferences.setDeviceId("phone-1");
        AppPreferences.setChannelId("1090009");   // first installed from another channel
        launch();
        awaitServer();
        AppPreferences.setChannelId("");   // installed again from this package, whose channel is 1090007
        AppPreferences.setOriginalChannel("");
        assertEquals("1090007", ChannelUtil.getChannel());
        launch();
        awaitServer();
        assertEquals("1090009", ChannelUtil.getChannel());
    }

    @Test
    public void hotStartOnlyRunsTheGatesAndCloses() {
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        AppPreferences.putBoolean("isFirstLoad", false);
        AppPreferences.setChannelId("1090008");   // a channel that shows the start ad without asking
        // The type extra marks a hot start, so the activity finishes after its gates without
        // starting MainActivity.
        StartActivity start = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("type", true));
        // No awaitServer here: 2 s of looper time is enough for the activity to finish.
        idleFor(2_000);
        assertTrue(start.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void serverDownStillReachesMainInReviewMode() throws Exception {
        // The refused connection leaves the review flag unanswered, yet MainActivity starts within
        // 2 s with isStoreCheckHide true.
        System.setProperty(ServerRule.API_BASE, "http://127.0.0.1:1");
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        AppPreferences.putBoolean("isFirstLoad", false);
        launch();
        awaitServer();
        idleFor(2_000);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isStoreCheckHide", false));
    }
}
