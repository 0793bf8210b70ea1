/*
 * Exercises MainActivity against ServerRule's local server, whose canned answers a test can
 * replace through restartWith before launching. start builds a set-up activity from the test's
 * extras plus isStoreCheckHide=false. awaitServer gives server replies real time to arrive and
 * drains the main looper after each wait. Configs such as the tab list take two launches: the
 * first fetches and caches them, and only the second builds from them. Started activities are read
 * from the application's shadow, and tests drain that record between steps so each check sees only
 * what the last action opened.
 */
package com.obraren.callshow.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.adapter.FragmentAdapter;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.bean.PushMessageInfo;
import com.obraren.callshow.config.PreferenceKeys;
import com.obraren.callshow.dialog.ExitSceneSdkDialog;
import com.obraren.callshow.fragment.NewsFragment;
import com.obraren.callshow.manager.BannerManager;
import com.obraren.callshow.settings.DeviceSettings;
import com.obraren.callshow.util.AppWidgetUtil;
import com.obraren.callshow.view.MainTabViewPager;
import com.obraren.sceneadsdk.core.ScenePageActivity;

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
 * The main screen in normal mode: deep links, push routing, the server's tab list, update, banner and
 * exit-protocol configs, the money tab's bubble and new-user pop, the widget request, back and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Started activities, popups and sent intents are read through this application's shadow,
     * whichever activity caused them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start(Intent extras) {
        // isStoreCheckHide is put after the test's extras, so a test cannot override it.
        Intent intent = new Intent(app, MainActivity.class).putExtras(extras).putExtra("isStoreCheckHide", false);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Real time for the server's answers to reach the main looper; the looper clock stays. */
    private static void awaitServer() throws InterruptedException {
        // Thirty rounds of 50 ms give the server 1.5 s of wall time, and idling after each round
        // runs the replies that arrived since the last one.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** A server tab list (web, news, reward and idiom tabs, after one of a type this version lacks) cached by one launch builds the next one's tabs. */
    private MainActivity startWithServerTabs() throws Exception {
        // The five entries hold relative /media paths on the same server; the tab test expects
        // help.html resolved against its base URL.
        server.restartWith("{mainTabs:[{tabName:'新玩法',redirectType:99},"
                + "{tabName:'活动',redirectType:1,redirectDto:{redirectUrl:['/media/help.html']},"
                + "afterTabIcon:'/media/hot_sel.png',beforeTabIcon:'/media/hot_unsel.png'},"
                + "{tabName:'资讯',redirectType:6},{tabName:'现金签到',redirectType:4},"
                + "{tabName:'成语答题',redirectType:102}]}");
        // The first launch only caches the list. Finishing it and waiting lets the reply be stored
        // before the second launch reads it.
        start(new Intent()).finish();
        awaitServer();
        MainActivity main = start(new Intent());
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static View tabPart(MainActivity main, int tab, int id) {
        TabLayout tabs = main.findViewById(R.id.activity_main_tablayout);
        // Tabs carry custom views; a tab built without one makes this lookup throw.
        return tabs.getTabAt(tab).getCustomView().findViewById(id);
    }

    private static String tabTitle(MainActivity main, int tab) {
        return ((TextView) tabPart(main, tab, R.id.view_main_tab_title)).getText().toString();
    }

    private static int selectedTab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.activity_main_tablayout)).getSelectedTabPosition();
    }

    @Test
    public void tabExtraSelectsThatTab() {
        // The tab extra is not a position: the value 9 selects tab position 3.
        assertEquals(3, selectedTab(start(new Intent().putExtra("tab", 9))));   // 我的
    }

    /** A server that answers every request with a failure and no data: the new-user check leaves 首页, and tapping it twice finds no category list. */
    @Test
    public void failedAnswersWithoutDataLeaveTheHomeTabUsable() throws Exception {
        // Set before start, so every request of this launch goes to the /gone path on the same
        // server.
        System.setProperty(ServerRule.API_BASE, server.getServer().getBaseUrl() + "/gone");
        MainActivity main = start(new Intent());
        awaitServer();
        TabLayout tabs = main.findViewById(R.id.activity_main_tablayout);
        // Selecting the already-selected home tab twice goes through the reselect path, which must
        // cope with having no category list.
        tabs.getTabAt(0).select();
        tabs.getTabAt(0).select();
        assertEquals(0, selectedTab(main));
    }

    @Test
    public void pushMessageOpensItsTarget() {
        // Each case pairs push JSON with its expected target: a class name, an intent action for
        // outside links, or "tab N" for a pass-through push whose launchParams choose a tab.
        String[][] cases = {
                {"{redirectType:1,redirectUrl:'http://127.0.0.1/h5'}", WebViewActivity.class.getName()},
                {"{redirectType:2,actionType:2,actionId:'7'}", ThemeDetailsActivity.class.getName()},
                {"{redirectType:2,actionType:6}", FixToolActivity.class.getName()},
                {"{redirectType:4,redirectUrl:'http://127.0.0.1/b'}", Intent.ACTION_VIEW},
                {"{redirectType:5,redirectUrl:'http://127.0.0.1/o'}", Intent.ACTION_VIEW},
                {"{pass_through:1,responseParams:{launchParams:{redirectType:2,actionType:3}}}", "tab 1"},
        };
        for (String[] c : cases) {
            PushMessageInfo push = new Gson().fromJson(c[0], PushMessageInfo.class);
            MainActivity main = start(new Intent().putExtra("pushMsg", push));
            // Advances the looper clock by one second, so routing queued with a delay runs before
            // the started activity is read.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent opened = shadowOf(app).getNextStartedActivity();
            // Traced: the fourth case's intent has no component, so target is its action,
            // ACTION_VIEW. The last case's expectation starts with "tab", so target is "tab " plus
            // the selected position, which must be 1.
            String target = c[1].startsWith("tab") ? "tab " + selectedTab(main)
                    : opened.getComponent() == null ? opened.getAction() : opened.getComponent().getClassName();
            // The push JSON serves as the message, so a failure names its case.
            assertEquals(c[0], c[1], target);
            main.finish();   // main is not visible again when the next push arrives
            // Empties the app's start record, so the next case's first read returns only what its
            // own push opened.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // drop what the tabs opened meanwhile
            }
        }
    }

    @Test
    public void pushReachesTheMainScreenOnlyWhileItIsInTheBackground() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("isStoreCheckHide", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        // The same push intent is delivered twice; started() empties the record each time, so the
        // second check sees only the background delivery.
        Intent push = new Intent(app, MainActivity.class).putExtra("pushMsg",
                new Gson().fromJson("{redirectType:2,actionType:2,actionId:'7'}", PushMessageInfo.class));

        main.newIntent(push);                     // in front: left alone
        assertFalse(started(ThemeDetailsActivity.class));
        main.pause().stop().newIntent(push);      // in the background: routed
        assertTrue(started(ThemeDetailsActivity.class));
    }

    /** Whether one of the activities started since the last look is cls (the record is emptied). */
    private boolean started(Class<?> cls) {
        boolean found = false;
        // Reads every recorded start, not just the first; once a component matches, found stays
        // true and the loop still empties the record.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            found |= i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void mineSettingsListMyLikes() {
        // Opens on the mine tab, so tv_mine_setting is on screen to click.
        MainActivity main = start(new Intent().putExtra("tab", 9));
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.tv_mine_setting).performClick();
        Intent setting = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

        // The very intent MainActivity started is reused to build SettingActivity, so its extras
        // come along.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_mine_like).getVisibility());
        settings.findViewById(R.id.item_mine_like).performClick();
        assertEquals(MineLikeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheExitDialog() {
        MainActivity main = start(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);   // on 首页: 立即领取 selects 现金签到
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, selectedTab(main));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);   // elsewhere: the first scene protocol
        // A start recorded by this back press is discarded, so the read after the confirm returns
        // what the confirm opened.
        shadowOf(app).getNextStartedActivity();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
        assertEquals(ScenePageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The third press shows ExitSceneSdkDialog instead; its cancel button finishes the
        // activity.
        ExitSceneSdkDialog dialog = (ExitSceneSdkDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertTrue(main.isFinishing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());   // missing-permission reminder
    }

    @Test
    public void serverTabListBuildsTheNextLaunchsTabs() throws Exception {
        MainActivity main = startWithServerTabs();
        // Five tabs were sent and four are shown: the redirectType 99 entry is dropped, leaving 活动
        // and 资讯 at 0 and 1 and the reward and idiom tabs at 2 and 3.
        assertEquals(4, ((TabLayout) main.findViewById(R.id.activity_main_tablayout)).getTabCount());
        assertEquals("活动 资讯", tabTitle(main, 0) + " " + tabTitle(main, 1));
        WebView web = main.findViewById(R.id.web_view);
        // The web tab loads the relative redirect URL resolved against the server's base URL, and
        // it does so on launch.
        assertEquals(server.getServer().getBaseUrl() + "/media/help.html", shadowOf(web).getLastLoadedUrl());
        MainTabViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        assertTrue(((FragmentAdapter) pager.getAdapter()).getItem(1) instanceof NewsFragment);
        // The news tab at position 1 shows its red dot.
        assertEquals(View.VISIBLE, tabPart(main, 1, R.id.view_main_tab_reddot).getVisibility());
    }

    @Test
    public void h5ExtraOpensTheWebPageAndExitFinishes() {
        System.setProperty(ServerRule.API_BASE, "http://127.0.0.1:1");   // no home list opening its first theme
        start(new Intent().putExtra("h5", true).putExtra("url", "http://127.0.0.1/h5"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5", web.getStringExtra("url"));

        // A second activity without the h5 extra receives the exit intent.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        c.newIntent(new Intent().putExtra("exit", true));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void forcedUpdateDownloadsAndOtherUpdatesAsk() throws Exception {
        // %d receives forceUpdate, 1 for the first launch and 0 for the second.
        String update = "{update:{versionCode:1052,versionName:'1.0.5.2',size:8.6,description:'修复',"
                + "downUrl:'/media/help.html',forceUpdate:%d}}";
        server.restartWith(String.format(update, 1));
        MainActivity main = start(new Intent());
        awaitServer();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A forced update enqueues one DownloadManager request at the server-resolved downUrl and
        // shows no check_update fragment.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(server.getServer().getBaseUrl() + "/media/help.html",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("check_update"));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));   // the first download's id
        shadowOf(getMainLooper()).idle();
        // Completion of that download starts an intent typed as an Android package, the install
        // step.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        server.restartWith(String.format(update, 0));
        main = start(new Intent());
        awaitServer();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("check_update").isAdded());
        // The count stays 1: the optional update adds no download, only the check_update fragment.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void bannerSlotsAndTheExitProtocolReachTheirUsers() throws Exception {
        // recommendProtocol is a JSON document carried as a string inside the JSON answer, hence
        // the escaped quotes.
        server.restartWith("{bannerConfigs:{'9':[{title:'签到'}]},"
                + "recommendProtocol:'{\"type\":\"webview\",\"param\":{\"title\":\"大转盘\"}}'}");
        MainActivity main = start(new Intent());
        awaitServer();
        assertEquals("签到", BannerManager.getInstance().getBannerList("9").get(0).getTitle());
        // Slot "9" also sets banner9Enabled in AppPreferences.
        assertTrue(AppPreferences.getBoolean("banner9Enabled", false));

        ((TabLayout) main.findViewById(R.id.activity_main_tablayout)).getTabAt(3).select();
        shadowOf(getMainLooper()).idle();
        // On tab 3, confirming the exit dialog launches the protocol, and its param title reaches
        // the started activity's title extra.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("大转盘", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void moneyTabBubbleUntilTappedAndTheNewUserPopSelectsTheMoneyTab() throws Exception {
        // Window focus is reported after setup, and the looper is then idled before the bubble is
        // read from the app's latest popup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().windowFocusChanged(true).get();
        shadowOf(getMainLooper()).idle();
        PopupWindow bubble = shadowOf(app).getLatestPopupWindow();
        assertEquals("点这里领现金", ((TextView) bubble.getContentView()).getText().toString());
        assertTrue(bubble.isShowing());
        ((TabLayout) main.findViewById(R.id.activity_main_tablayout)).getTabAt(1).select();
        // Selecting tab 1 dismisses the bubble and records in DeviceSettings that the guide is
        // off.
        assertFalse(bubble.isShowing());
        assertTrue(DeviceSettings.isTabGuideDisabled());

        // A new launch under newUserRedEnvelopePop selects tab 1 once the server's answer is
        // handled.
        server.restartWith("{newUserRedEnvelopePop:true}");
        main = start(new Intent());
        awaitServer();
        assertEquals(1, selectedTab(main));
    }

    @Test
    public void widgetAskedByTheGuideIsPinnedAndReported() {
        // This flag makes MainActivity request the widget on launch; it reads false afterwards, as
        // asserted below.
        AppPreferences.putBoolean("isMainRequestAddAppWidget", true);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The shadow accepts pin requests only while pinning is marked as supported.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        start(new Intent());
        shadowOf(getMainLooper()).idle();
        ComponentName provider = new ComponentName(app, AppWidgetUtil.KeepAliveProvider.class);
        // One widget id for KeepAliveProvider shows that the pin request was carried out.
        assertEquals(1, widgets.getAppWidgetIds(provider).length);
        assertFalse(AppPreferences.getBoolean("isMainRequestAddAppWidget", true));
        assertTrue(AppPreferences.getBoolean(PreferenceKeys.IS_KEEP_ALIVE_APP_WIDGET_ADDED, false));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardAndIdiomTabsAndTheRewardPageShowTheStandInsPage() throws Exception {
        MainActivity main = startWithServerTabs();
        TabLayout tabs = main.findViewById(R.id.activity_main_tablayout);
        // containers, pages and tab positions 2 and 3 are indexed together by i.
        int[] containers = {R.id.fragment_fuli_container, R.id.fragment_chengyu_container};
        // Each expected text is the tab's name, a newline, then the same fixed suffix.
        String[] pages = {"现金签到\n暂未开放", "成语答题\n暂未开放"};
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(2 + i).select();
            shadowOf(getMainLooper()).idle();
            ViewGroup container = main.findViewById(containers[i]);
            assertEquals(pages[i], ((TextView) container.getChildAt(0)).getText().toString());
        }
        // recreate after setup checks that the restored page still hosts exactly one child, the
        // same placeholder page as the reward tab.
        ActivityController<FuLiActivity> fuLi = Robolectric.buildActivity(FuLiActivity.class).setup().recreate();
        ViewGroup host = fuLi.get().findViewById(R.id.fl_fragment);
        assertEquals(1, host.getChildCount());
        assertEquals(pages[0], ((TextView) host.getChildAt(0)).getText().toString());
    }
}
