/*
 * Drives the theme pager through its launch intents, against a server that the rule starts fresh
 * for each test, with Robolectric media registered in setUp. Helpers open the pager with extras
 * and wait on the looper until a page is bound. They reach the set-show sheet as the latest
 * dialog. The permission helpers grant the runtime set, overlay access and notification access,
 * which decide whether a set goes straight through or passes the permission screen first. Each
 * test checks one action on a page and its effect on ThemeManager, dialogs, toasts or the server.
 */
package com.obraren.callshow.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.FakeContacts;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.util.AppWidgetUtil;
import com.obraren.callshow.util.ThemeDataManager;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.sceneadsdk.event.ScenePageEvent;
import com.test.rommatch.activity.PermissionGuideActivity;
import com.test.rommatch.service.NotificationListener;
import com.test.rommatch.util.PermissionUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The theme pager (jobs J24–J31 as they run in DarkThemeDetailsActivity) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DarkThemeDetailsActivityTest {

    /**
     * As a JUnit rule it gives each test its own server and state folder. The API base points at
     * that server before any activity is built.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static view flags are set to a known start, not previewing and not muted, which the mute
        // checks count from.
        VideoItemView.previewing = false;
        VideoItemView.setIsMute(false);
        // Robolectric's media classes parse nothing: they serve what is registered for a source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getServer().getBaseUrl() + "/media/clip_blue.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both local video paths for theme 10001 get one audio and one video track, so a media
        // extractor opened on either path finds both kinds of track.
        for (String path : new String[]{ThemeManager.getCurrentVideoWithAudioPath(), ThemeManager.getContactVideoWithAudioPath("10001")}) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[]{1});
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 32, 32), new byte[]{2});
        }
    }

    /** Runs the main looper (and real time, for the server's answers) until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits for up to 400 rounds. Each round advances the looper clock by 20 ms, which runs
        // delayed posts, and sleeps 10 ms of real time so the server threads can answer. That is
        // at least 4 s of real waiting before the assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private DarkThemeDetailsActivity open(Intent extras) throws InterruptedException {
        Intent intent = new Intent(app, DarkThemeDetailsActivity.class).putExtras(extras);
        // setup takes the activity through create, start and resume and makes it visible.
        DarkThemeDetailsActivity activity = Robolectric.buildActivity(DarkThemeDetailsActivity.class, intent).setup().get();
        // Pages bind after setup returns, so open hands back the activity only once a first
        // visible page exists.
        await(() -> page(activity) != null);
        return activity;
    }

    /** The pushed theme 10001 (夏日海浪), opened by its template id. */
    private DarkThemeDetailsActivity openPushedTheme() throws InterruptedException {
        // data1 names the entry source and data3 the theme id. No data2 is given, so there is no
        // list index.
        return open(new Intent().putExtra("data1", new VideoActivityData("push_click", "推送")).putExtra("data3", "10001"));
    }

    /** A theme list the server pages into the list's manager (first page: 10 themes). */
    private static ThemeDataManager loadList(String key) throws InterruptedException {
        // The manager is looked up by key, so a pager opened later with the same key works on the
        // themes loaded here.
        ThemeDataManager themes = ThemeDataManager.getInstance(key);
        themes.refresh();
        await(() -> themes.getThemes(false).size() == 10);
        return themes;
    }

    private DarkThemeDetailsActivity openList(String key, int index) throws InterruptedException {
        // data2 is the index in the list that the pager starts at.
        return open(new Intent().putExtra("data1", new VideoActivityData(key, "首页")).putExtra("data2", index));
    }

    private static View page(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Returns null until the list has laid out and bound a page, which open waits for.
        return layout.findViewByPosition(layout.findFirstVisibleItemPosition());
    }

    private void grantAll() {
        grantRuntime();
        grantPrivileges();
    }

    private void grantRuntime() {
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
    }

    /** The overlay and notification access, which the permission screen is for. */
    private void grantPrivileges() {
        // Overlay permission, plus a package/class entry in enabled_notification_listeners, supply
        // the two privileges the permission screen checks.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
    }

    private static View sheet(int id) {
        // The set-show sheet must be the latest dialog. With no dialog shown, this throws a
        // NullPointerException.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static boolean successShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // True only while the latest dialog is showing the success message. contentEquals compares
        // against any CharSequence, styled text included.
        return message != null && dialog.isShowing() && "来电秀设置成功".contentEquals(message.getText());
    }

    private static ThemeData theme(String id, String title) {
        ThemeData theme = new ThemeData();
        theme.setId(id);
        theme.setTitle(title);
        return theme;
    }

    @Test
    public void listOpensAtTheGivenThemeWhichPlaysAndBackReturnsItsIndex() throws Exception {
        // The list is loaded before the pager opens. Index 2 is the third theme, 樱花飘落 with id
        // 10003.
        loadList("detail_list");
        DarkThemeDetailsActivity activity = openList("detail_list", 2);

        View page = page(activity);
        assertEquals("樱花飘落", ((TextView) page.findViewById(R.id.view_video_item_author)).getText().toString());
        ViewGroup videoParent = page.findViewById(R.id.view_video_item_video_parent);
        VideoPlayerView player = (VideoPlayerView) videoParent.getChildAt(0);
        await(() -> player.isPlayingTheme(theme("10003", "樱花飘落")));

        // Back finishes with RESULT_OK and the current index in data1, here 2.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("data1", -1));
    }

    @Test
    public void pushedTemplateOpensAsOnePage() throws Exception {
        DarkThemeDetailsActivity activity = openPushedTheme();

        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        // A pushed template gives an adapter holding one item rather than a list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("夏日海浪", ((TextView) page(activity).findViewById(R.id.view_video_item_author)).getText().toString());
    }

    @Test
    public void tappingTheVideoPreviewsTheCallScreen() throws Exception {
        View page = page(openPushedTheme());

        page.findViewById(R.id.view_video_item_preview).performClick();

        // Preview shows the answer control and hides the author; a second tap brings the author
        // back.
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_video_item_answer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.view_video_item_author).getVisibility());
        page.findViewById(R.id.view_video_item_preview).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_video_item_author).getVisibility());
    }

    @Test
    public void shareOpensTheSystemShareSheet() throws Exception {
        DarkThemeDetailsActivity activity = openPushedTheme();

        page(activity).findViewById(R.id.view_video_item_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text starts with the theme title and a space.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("夏日海浪 "));
    }

    @Test
    public void setForAllCallsMakesItTheCallShow() throws Exception {
        // With every permission granted, no permission screen comes between the tap and the set.
        grantAll();
        DarkThemeDetailsActivity activity = openPushedTheme();

        page(activity).findViewById(R.id.view_video_item_set_show).performClick();
        // Confirming the sheet with its default choice sets the theme for all calls.
        sheet(R.id.btn_sure).performClick();
        await(DarkThemeDetailsActivityTest::successShown);

        assertEquals("10001", ThemeManager.getCurrentTheme().getId());
        // After the set, the set-show button reads 当前主题.
        assertEquals("当前主题", ((TextView) page(activity).findViewById(R.id.view_video_item_set_show)).getText().toString());
    }

    @Test
    public void setWithMissingMediaShowsTheFailureToast() throws Exception {
        grantAll();
        // The first theme's video URL is pointed at a media path on the server that the test
        // expects the download to fail for.
        loadList("detail_missing").getThemes(false).get(0).setVideoUrl(server.getServer().getBaseUrl() + "/media/missing.mp4");
        DarkThemeDetailsActivity activity = openList("detail_missing", 0);

        page(activity).findViewById(R.id.view_video_item_set_show).performClick();
        sheet(R.id.btn_sure).performClick();
        await(() -> "主题设置失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        // A failed set leaves no current theme.
        assertNull(ThemeManager.getCurrentTheme());
    }

    @Test
    public void setAppliesOnReturnFromThePermissionScreen() throws Exception {
        // Only runtime permissions are granted. Overlay and notification access are missing, so
        // the tap starts the permission screen for a result.
        grantRuntime();
        DarkThemeDetailsActivity activity = openPushedTheme();

        page(activity).findViewById(R.id.view_video_item_set_show).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        grantPrivileges();
        // The privileges are granted before the result comes back, so the pending set goes on
        // without another tap.
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, new Intent());
        await(DarkThemeDetailsActivityTest::successShown);

        assertEquals("10001", ThemeManager.getCurrentTheme().getId());
    }

    @Test
    public void setForPickedContactsThenForAllCalls() throws Exception {
        // Three contacts; the picker lists them in this order.
        FakeContacts.install(new String[]{"1", "Amy", "13800000001"}, new String[]{"2", "Bob", "13800000002"},
                new String[]{"3", "Cat", "13800000003"});
        grantAll();
        DarkThemeDetailsActivity activity = openPushedTheme();
        page(activity).findViewById(R.id.view_video_item_set_show).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();

        // 指定联系人 opens the picker; Amy and Bob are picked there.
        sheet.findViewById(R.id.radio_type_contact).performClick();
        // 指定联系人 starts the picker for a result. The picker is then built from that same intent, so
        // it gets the pager's extras.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        DarkContactSelectActivity picker = Robolectric.buildActivity(DarkContactSelectActivity.class, pick).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView contacts = picker.findViewById(R.id.rcy_contact);
        contacts.getChildAt(0).performClick();
        contacts.getChildAt(1).performClick();
        // The confirm button shows the number of picked rows.
        assertEquals("确认选择 2", ((TextView) picker.findViewById(R.id.btn_sure)).getText().toString());
        picker.findViewById(R.id.btn_sure).performClick();
        // The picker's result code and intent are handed back to the pager by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        sheet.findViewById(R.id.btn_sure).performClick();
        await(DarkThemeDetailsActivityTest::successShown);

        assertEquals("10001", ThemeManager.getThemeByPhoneNumber("13800000001").getId());
        assertEquals("10001", ThemeManager.getThemeByPhoneNumber("13800000002").getId());
        assertNull(ThemeManager.getThemeByPhoneNumber("13800000003"));
        // A set for picked contacts leaves the all-calls theme unset.
        assertNull(ThemeManager.getCurrentTheme());

        // A second set with 默认 goes to all calls, not to the contacts picked before.
        ShadowDialog.getLatestDialog().dismiss();
        // A fresh sheet opens on the default choice, not on the contacts picked before.
        page(activity).findViewById(R.id.view_video_item_set_show).performClick();
        sheet(R.id.btn_sure).performClick();
        await(DarkThemeDetailsActivityTest::successShown);

        assertNotNull(ThemeManager.getCurrentTheme());
        assertEquals("10001", ThemeManager.getCurrentTheme().getId());
    }

    @Test
    public void likeSoundAndAnswerInPreviewWorkOnThePage() throws Exception {
        grantAll();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Every media source now reports a 1000 ms duration with no preparation delay, so pages
        // opened again also get a player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent theme = new Intent().putExtra("data1", new VideoActivityData("push_click", "推送")).putExtra("data3", "10002");
        TextView like = page(open(theme)).findViewById(R.id.view_video_item_like);
        // 3560 is the server's count for 10002. A tap changes the label at once, while the local
        // save and the server update happen later, which the awaits cover.
        assertEquals("3560", like.getText().toString());
        like.performClick();
        assertEquals("3561", like.getText().toString());
        await(() -> ThemeManager.getLikedThemes().stream().anyMatch(t -> "10002".equals(t.getId())));
        await(() -> server.likeCount("10002") == 3561);

        // A page opened on it again shows it liked; a tap there unlikes it.
        View page = page(open(theme));
        like = page.findViewById(R.id.view_video_item_like);
        assertEquals("3561", like.getText().toString());
        // The liked state shows in the top compound drawable, identified by the resource it was
        // created from.
        assertEquals(R.mipmap.ic_video_like_sel, shadowOf(like.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
        like.performClick();
        assertEquals("3560", like.getText().toString());
        assertEquals(R.mipmap.ic_video_like_nor, shadowOf(like.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
        await(() -> ThemeManager.getLikedThemes().isEmpty() && server.likeCount("10002") == 3560);

        ViewGroup videoParent = page.findViewById(R.id.view_video_item_video_parent);
        // The player view's mediaPlayer field holds an object whose player field is the
        // MediaPlayer. It is reached by reflection so that its volume can be read.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(videoParent.getChildAt(0), "mediaPlayer"), "player");
        page.findViewById(R.id.view_video_item_voice_switch).performClick();
        assertTrue(VideoItemView.isMute());
        // Mute drops the left volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        page.findViewById(R.id.view_video_item_voice_switch).performClick();
        assertFalse(VideoItemView.isMute());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        page.findViewById(R.id.view_video_item_preview).performClick();
        // Answering in preview opens the set-show sheet.
        page.findViewById(R.id.view_video_item_answer).performClick();
        assertNotNull(sheet(R.id.btn_sure));
    }

    /** Event 29 while either theme pager is in the background asks for the widget once, on the page's return. */
    @Test
    public void widgetAskedInTheBackgroundIsRequestedOnceOnReturn() {
        AppPreferences.putBoolean("isGuideAutoSetup", true);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Pinning is marked as supported, so a request adds a widget id that can be counted.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        int requested = 0;
        for (Class<? extends Activity> pager : Arrays.asList(DarkThemeDetailsActivity.class, ThemeDetailsActivity.class)) {
            Intent intent = new Intent(app, pager)
                    .putExtra("data1", new VideoActivityData("push_click", "推送")).putExtra("data3", "10001");
            ActivityController<? extends Activity> page = Robolectric.buildActivity(pager, intent).setup();

            page.pause();
            EventBus.getDefault().post(new ScenePageEvent(29, "视频详情页"));
            // Resume, pause, resume: the count must rise by exactly one per pager, so the second
            // return requests nothing.
            page.resume().pause().resume();
            // The expected count adds up across both pagers, because the widget id added for the
            // first pager is still counted.
            assertEquals(pager.getSimpleName(), ++requested,
                    widgets.getAppWidgetIds(new ComponentName(app, AppWidgetUtil.KeepAliveProvider.class)).length);
        }
    }
}
