/*
 * Drives MainActivity under Robolectric in its review-mode tab set and checks the home categories,
 * the paged theme list, the recommend feed and the mine tab against a local HTTP server. Each test
 * starts from freshProcess, which clears process-wide singletons, and then opens the screen
 * through startDark. It then alternates between running the main looper with waitFor, because
 * server answers arrive on other threads, and reading views, adapter data and the shadow record of
 * started activities. destroy tears down every controller kept in started, and also any server
 * that startBigServer launched.
 */
package com.obraren.callshow.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obraren.callshow.LocalServer;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.activity.ContactModifyActivity;
import com.obraren.callshow.activity.DarkContactSelectActivity;
import com.obraren.callshow.activity.DarkThemeDetailsActivity;
import com.obraren.callshow.activity.FeedbackActivity;
import com.obraren.callshow.activity.FixToolActivity;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.activity.PrivacyPolicyActivity;
import com.obraren.callshow.activity.ServiceListActivity;
import com.obraren.callshow.activity.SettingActivity;
import com.obraren.callshow.adapter.DarkThemeDetailsAdapter;
import com.obraren.callshow.adapter.DarkThemeListAdapter;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.stubserver.StubServer;
import com.obraren.callshow.util.ThemeDataManager;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.test.rommatch.activity.PermissionGuideActivity;
import com.test.rommatch.service.NotificationListener;
import com.test.rommatch.util.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The review-mode browse screens as MainActivity joins them (home categories, theme list,
 * recommend feed, mine tab) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The default server for every test; answer forwards requests to it and likeCount reads its
     * stored counts.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Holds the rewritten data.json that startBigServer writes; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every controller that startDark builds, kept so destroy can end each one; main always points
     * to the newest activity when a test opens the screen twice.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private MainActivity main;
    /**
     * Null unless startBigServer ran, so destroy checks it before stopping.
     */
    private StubServer bigServer;

    /** The main screen in review mode (the dark tab set), as the start screen opens it. */
    private void startDark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isStoreCheckHide", true);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        started.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        main = started.get(started.size() - 1).get();
    }

    /** Each test is a fresh app process: no pages left on the event bus or the shared lists by earlier tests. */
    @Before
    public void freshProcess() throws Exception {
        // EventBus keeps its default bus in this static field; setting it to null makes the next
        // getDefault build a new bus, so subscribers from an earlier test's activities receive
        // nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Drops the cached loaders under these keys, so page numbers and theme lists do not carry
        // over between tests.
        for (String key : new String[]{"11", "12", "recommend_show"}) {
            ThemeDataManager.release(key);
        }
        // These static flags outlive a test in the same JVM; the mute test toggles them.
        VideoItemView.previewing = false;
        VideoItemView.setIsMute(false);
    }

    @After
    public void destroy() {
        // Goes through pause, stop and destroy in lifecycle order; a controller a test already
        // removed and destroyed is no longer in the list.
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        if (bigServer != null) {
            bigServer.stop();
        }
    }

    /** Runs the main looper (and its clock) until done holds; the server answers on other threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each advancing the looper clock by 10 ms so delayed posts run, plus
        // a 10 ms real sleep for the server threads, which is roughly five seconds of real time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The check runs once more after the loop, so a condition that became true on the last
        // round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private RecyclerView list() {
        // Null until the list page exists, for example when the home load failed.
        return main.findViewById(R.id.theme_list);
    }

    /** The list's cells (an empty list before the list page exists). */
    private List<ThemeData> cells() {
        RecyclerView list = list();
        // The adapter data includes the leading entry for my call shows, so a page of 10 themes
        // shows up as 11 cells.
        return list == null || list.getAdapter() == null ? List.of() : ((DarkThemeListAdapter) list.getAdapter()).getData();
    }

    private boolean listHas(String id) {
        return cells().stream().anyMatch(t -> id.equals(t.getId()));
    }

    private View cell(int position) {
        // RecyclerView only has holders for laid-out positions, so the cell is scrolled into view
        // and the layout is run first; otherwise findViewHolderForAdapterPosition can return null
        // and .itemView throws.
        list().scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Takes the started activities off the record until one of cls comes (null: none is left). */
    private Intent nextStarted(Class<? extends Activity> cls) {
        ShadowActivity shadow = shadowOf(main);
        // getNextStartedActivity removes each intent as it returns it, so intents for other
        // classes skipped here are gone for later calls.
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** The shipped data plus 8 more 热门 themes: 14 in that category, two pages of 10. */
    private void startBigServer() throws Exception {
        File dir = tmp.newFolder();
        // The path is relative to the working directory. Theme index 1 is copied eight times with
        // ids 20000 to 20007, so that category grows from 6 to 14 themes: page 1 holds 10 and page
        // 2 holds 4.
        JsonObject data = JsonParser.parseString(Files.readString(new File("stubs/server/data.json").toPath())).getAsJsonObject();
        JsonArray themes = data.getAsJsonArray("themes");
        for (int i = 0; i < 8; i++) {
            JsonObject copy = themes.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("id", "2000" + i);
            themes.add(copy);
        }
        File file = new File(dir, "data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The base URL is read back after start instead of being built from a fixed port.
        bigServer = new StubServer(file, new File("stubs/server/media"), dir);
        bigServer.start(0);
        // Must be set before startDark so the app's requests reach this server rather than the
        // rule's.
        System.setProperty(ServerRule.API_BASE, bigServer.getBaseUrl());
    }

    private void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up at x=100, 50 ms apart; a drag from near the top down to 600 triggers
        // pull-to-refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void homeShowsTheCategoriesAndAPickSwitchesTheList() throws Exception {
        startDark();
        // The home list first loads category "11", which holds 10002.
        waitFor(() -> listHas("10002"));
        RecyclerView classes = main.findViewById(R.id.rv_home_class);
        assertEquals(3, classes.getAdapter().getItemCount());

        // The more button opens the category panel over the list.
        main.findViewById(R.id.iv_dark_home_more).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_home_class).getVisibility());
        // Lays out the panel's recycler, so the holder at position 1 exists.
        shadowOf(getMainLooper()).idle();
        classes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.cl_home_class).getVisibility());
        assertEquals("风景", ((SlidingTabLayout) main.findViewById(R.id.theme_list_tablayout)).getTitleView(0).getText().toString());
        // 10003 is only in 风景, 10002 only in 热门
        waitFor(() -> listHas("10003") && !listHas("10002"));

        // once the screen is gone, the old category's list loading again (a new home) reaches no dead page
        started.remove(0).pause().stop().destroy();
        // With no screen left, the "11" loader still refreshes and calls this listener; a failure
        // on the looper from the destroyed page would end the test.
        AtomicBoolean reloaded = new AtomicBoolean();
        ThemeDataManager.getInstance("11").addListener("test", result -> reloaded.set(true));
        ThemeDataManager.getInstance("11").refresh();
        waitFor(reloaded::get);
    }

    @Test
    public void homeWithoutTheServerShowsTheNetworkToast() throws Exception {
        // Port 1 on loopback refuses the connection, so the home load fails quickly.
        System.setProperty(ServerRule.API_BASE, "http://127.0.0.1:1");
        startDark();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法加载数据，请检查网络是否正常连接", ShadowToast.getTextOfLatestToast());
        // A failed home load builds no list page.
        assertNull(list());
    }

    @Test
    public void listLoadsPageTwoStopsAtTheLastPageAndPullRefreshes() throws Exception {
        startBigServer();
        startDark();
        // 11 = the call-show entry + 10 themes of page 1.
        waitFor(() -> cells().size() == 11);     // my call shows + page 1
        ThemeDataManager loader = ThemeDataManager.getInstance("11");
        assertTrue(loader.hasNext());

        // Scrolling far past the end reaches the last cell, which asks for the next page.
        list().scrollBy(0, 100000);
        // 15 = 11 + the 4 themes of page 2; hasNext is now false.
        waitFor(() -> cells().size() == 15);      // + page 2, the last
        assertFalse(loader.hasNext());
        // Moving away from the end and back again must not ask for a third page, so the current
        // page stays 2.
        list().scrollBy(0, -100);
        list().scrollBy(0, 100000);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, loader.getCurrentPage());

        // Pull-to-refresh only starts when the list is at its top.
        list().scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        drag(main.findViewById(R.id.theme_list_smartrefreshlayout), 10, 600);
        // A refresh replaces the list with page 1 again: 11 cells and current page 1.
        waitFor(() -> cells().size() == 11);
        assertEquals(1, loader.getCurrentPage());
    }

    @Test
    public void firstListOpensItsFirstThemeOnceThenCellsOpenTheirPages() throws Exception {
        startDark();
        waitFor(() -> listHas("10002"));
        // On the first visit the list opens the details pager by itself at theme index 0.
        assertEquals(0, nextStarted(DarkThemeDetailsActivity.class).getIntExtra("data2", -1));   // the first theme, past my call shows
        // This stored flag is what keeps the pager from opening by itself a second time.
        assertTrue(AppPreferences.getBoolean("key_TopicListGuidelines", false));

        // Cell 0 is the call-show entry and opens the contact screen instead of the pager.
        cell(0).performClick();
        assertNotNull(nextStarted(ContactModifyActivity.class));

        cell(2).performClick();
        Intent details = nextStarted(DarkThemeDetailsActivity.class);
        assertNotNull(details);
        // back from the pager at the 6th theme: the list follows it
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("data1", 5));
        shadowOf(getMainLooper()).idle();
        assertNotNull(list().getLayoutManager().findViewByPosition(6));
        assertNull(list().getLayoutManager().findViewByPosition(0));

        // The preference set above survives within the test, so this visit is a later one.
        startDark();                              // a later visit does not open it again
        waitFor(() -> listHas("10002"));
        assertNull(nextStarted(DarkThemeDetailsActivity.class));
    }

    @Test
    public void likeAndUnlikeFromACellFlipIconAndCountAndTheStoredLikes() throws Exception {
        startDark();
        waitFor(() -> listHas("10002"));
        TextView like = cell(2).findViewById(R.id.theme_list_item_like);
        // Cell 2 is theme 10002, whose shipped like count is 3560.
        assertEquals("3560", like.getText().toString());

        like.performClick();
        // Read again after the click, since the cell may be rebound with a new view.
        like = cell(2).findViewById(R.id.theme_list_item_like);
        assertEquals("3561", like.getText().toString());
        // Index 0 of the relative compound drawables is the start-side icon.
        assertEquals(R.mipmap.ic_video_like_sel, shadowOf(like.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        // The stored likes update asynchronously, so this waits instead of asserting at once.
        waitFor(() -> ThemeManager.getLikedThemes().stream().anyMatch(t -> "10002".equals(t.getId())));

        like.performClick();                      // unlike
        assertEquals("3560", ((TextView) cell(2).findViewById(R.id.theme_list_item_like)).getText().toString());
        waitFor(() -> ThemeManager.getLikedThemes().isEmpty());
    }

    @Test
    public void recommendFeedPlaysItsFirstRowAndPausesWhenHidden() throws Exception {
        // Robolectric's media player needs media info for each source to prepare; this gives every
        // source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        startDark();
        RecyclerView feed = showFeed();
        waitFor(() -> player(feed) != null
                && player(feed).isPlayingTheme(((DarkThemeDetailsAdapter) feed.getAdapter()).getData().get(0)));

        // Going back to tab 0 hides the feed, and the player must stop playing its first theme.
        tab(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(player(feed).isPlayingTheme(((DarkThemeDetailsAdapter) feed.getAdapter()).getData().get(0)));
    }

    /** The server stand-in, except that theme lists fail until listsUp is set. */
    private byte[] answer(String[] request, boolean listsUp) {
        // request[0] is the path and request[1] the body; theme list calls get a code 500 JSON
        // reply until listsUp is set.
        if (!listsUp && request[0].endsWith("/materialclassifylist")) {
            return "{\"code\":500,\"msg\":\"down\"}".getBytes(StandardCharsets.UTF_8);
        }
        try {
            // Every other call is passed on to the rule's server as a POST with the same body, and
            // its reply is returned unchanged.
            HttpURLConnection conn = (HttpURLConnection) new URL(server.getServer().getBaseUrl() + request[0]).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(request[1].getBytes(StandardCharsets.UTF_8));
            return conn.getInputStream().readAllBytes();
        } catch (IOException e) {
            // The handler lambda cannot throw a checked exception, so it is wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void recommendFeedShowsTheFailViewAndRetryLoadsIt() throws Exception {
        AtomicBoolean listsUp = new AtomicBoolean();
        try (LocalServer api = new LocalServer(request -> answer(request, listsUp.get()))) {
            startDark();
            // The fail view may not be inflated yet, so it is checked for null before its
            // visibility is read.
            waitFor(() -> main.findViewById(R.id.loadFailView) != null
                    && main.findViewById(R.id.loadFailView).getVisibility() == View.VISIBLE);
            View failView = main.findViewById(R.id.loadFailView);

            // Set before retry, so the retried request succeeds.
            listsUp.set(true);
            failView.findViewById(R.id.btn_load_fail_retry).performClick();
            RecyclerView feed = main.findViewById(R.id.activity_video_recyclerview);
            waitFor(() -> feed.getAdapter().getItemCount() > 0);
            assertEquals(View.GONE, failView.getVisibility());
        }
    }

    private View tab(int index) {
        // getTitleView returns the title text; its parent is the view that takes the tab click.
        return (View) ((SlidingTabLayout) main.findViewById(R.id.theme_list_tablayout)).getTitleView(index).getParent();
    }

    /** Picks the 推荐 tab of the home page; its feed once its first row is laid out. */
    private RecyclerView showFeed() throws InterruptedException {
        waitFor(() -> listHas("10002"));
        // Tab 1 is the recommend feed.
        tab(1).performClick();
        RecyclerView feed = main.findViewById(R.id.activity_video_recyclerview);
        // Waits for the first row to be laid out, so callers can use getChildAt(0).
        waitFor(() -> feed.getChildCount() > 0);
        return feed;
    }

    @Test
    public void feedSetShowGoesOnWhenThePermissionGuideReturns() throws Exception {
        AppPreferences.putBoolean("key_TopicListGuidelines", true);   // no first-run page on top
        startDark();
        showFeed().getChildAt(0).findViewById(R.id.view_video_item_set_show).performClick();
        // Without permissions, set show starts the permission guide.
        Intent guide = nextStarted(PermissionGuideActivity.class);
        assertNotNull(guide);

        // The guide comes back OK while permissions are still missing, so the screen shows a
        // warning dialog instead of going on.
        shadowOf(main).receiveResult(guide, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals("部分权限未开启，来电秀可能无法正常显示",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** With every permission: a contact picked in the feed's set sheet, then 默认 again, sets the call show for all calls. */
    @Test
    public void feedSetForAContactThenDefaultGoesToAllCalls() throws Exception {
        AppPreferences.putBoolean("key_TopicListGuidelines", true);   // no first-run page on top
        Application app = RuntimeEnvironment.getApplication();
        // Grants every runtime permission, overlay drawing and notification listener access, so
        // the set flow skips the guide.
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        ShadowSettings.setCanDrawOverlays(true);
        // The setting holds a package/class pair naming the enabled listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
        DataSource video = DataSource.toDataSource(ThemeManager.getCurrentVideoWithAudioPath());
        // Registers an audio and a video track for the file at that path, so the media extractor
        // shadow can open it during the set flow.
        ShadowMediaExtractor.addTrack(video, MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[]{1});
        ShadowMediaExtractor.addTrack(video, MediaFormat.createVideoFormat("video/avc", 32, 32), new byte[]{2});
        startDark();
        showFeed().getChildAt(0).findViewById(R.id.view_video_item_set_show).performClick();
        // Choosing contact opens the contact picker, answered below with one contact.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_type_contact).performClick();
        shadowOf(main).receiveResult(nextStarted(DarkContactSelectActivity.class), Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("contacts", new ArrayList<>(Arrays.asList(new ContactInfo("1", "A", "13800000001")))));
        // Switching back to default before confirming means the theme goes to all calls, and no
        // number-specific theme is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_type_default).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

        waitFor(() -> ThemeManager.getCurrentTheme() != null);
        assertNull(ThemeManager.getThemeByPhoneNumber("13800000001"));
    }

    @Test
    public void feedPageLikesMutesAndAnswersIntoTheSetFlow() throws Exception {
        AppPreferences.putBoolean("key_TopicListGuidelines", true);   // no first-run page on top
        startDark();
        RecyclerView feed = showFeed();
        View page = feed.getChildAt(0);
        ThemeData theme = ((DarkThemeDetailsAdapter) feed.getAdapter()).getData().get(0);
        // The count is captured before any click, so the server's count can be compared with it
        // after.
        int count = theme.getLikeCount();
        TextView like = page.findViewById(R.id.view_video_item_like);
        assertEquals(theme.formatLikeCount(), like.getText().toString());

        like.performClick();
        assertTrue(theme.isLike());
        // Index 1 of the relative compound drawables is the top icon.
        assertEquals(R.mipmap.ic_video_like_sel, shadowOf(like.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
        // Both the server's count and the locally stored likes change, and both arrive
        // asynchronously.
        waitFor(() -> server.likeCount(theme.getId()) == count + 1 && !ThemeManager.getLikedThemes().isEmpty());
        like.performClick();
        assertFalse(theme.isLike());
        waitFor(() -> server.likeCount(theme.getId()) == count && ThemeManager.getLikedThemes().isEmpty());

        page.findViewById(R.id.view_video_item_voice_switch).performClick();
        // Mute is a static flag on VideoItemView, which freshProcess resets.
        assertTrue(VideoItemView.isMute());
        page.findViewById(R.id.view_video_item_voice_switch).performClick();
        assertFalse(VideoItemView.isMute());

        page.findViewById(R.id.view_video_item_preview).performClick();
        // Answer in preview mode, still without permissions, leads to the permission guide.
        page.findViewById(R.id.view_video_item_answer).performClick();
        assertNotNull(nextStarted(PermissionGuideActivity.class));
    }

    private static VideoPlayerView player(RecyclerView feed) {
        ViewGroup parent = feed.getChildAt(0).findViewById(R.id.view_video_item_video_parent);
        // Null until a player is attached to the first row's video parent.
        return parent.getChildCount() > 0 ? (VideoPlayerView) parent.getChildAt(0) : null;
    }

    @Test
    public void mineTabShowsTheVersionAndItsRowsOpenTheirScreens() throws Exception {
        startDark();
        ((TabLayout) main.findViewById(R.id.activity_main_tablayout)).getTabAt(3).select();
        shadowOf(getMainLooper()).idle();
        assertEquals("1.0.5.1", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        int[] rows = {R.id.tv_mine_setting, R.id.tv_mine_feedback, R.id.tv_mine_fixtool, R.id.tv_mine_service, R.id.tv_mine_privacy};
        // Java cannot create a generic array, hence the raw array and the suppressed warning.
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[]{SettingActivity.class, FeedbackActivity.class, FixToolActivity.class,
                ServiceListActivity.class, PrivacyPolicyActivity.class};
        // rows and screens pair up index by index.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));   // past the tap debounce
            assertNotNull(screens[i].getName(), nextStarted(screens[i]));
        }
    }
}
