/*
 * Robolectric tests of ThemeDetailsActivity, most of which open it with a template id and read its
 * pages from the RecyclerView backed by DarkThemeDetailsAdapter. Before each test, the rule
 * server's clip URLs are registered with ShadowMediaPlayer so playback can prepare. Tests that set
 * a theme also call grantAll() and extractable() on the target path. Every step that waits on
 * network answers goes through waitFor(), which advances the main looper in 20 ms steps. Tests
 * that need other server data start a second StubServer from an edited data.json, point the API
 * base property at it, and stop it in finally.
 */
package com.obraren.callshow.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.adapter.DarkThemeDetailsAdapter;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.stubserver.StubServer;
import com.obraren.callshow.util.ThemeDataManager;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.test.rommatch.activity.PermissionGuideActivity;
import com.test.rommatch.util.PermissionUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The theme pager opened by push template id, against the server stand-in: it shows and plays that
 * theme, sets it for all calls or for picked contacts, mutes, returns the visible index and counts
 * the red-packet badge down.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailsActivityTest {

    /**
     * The default server; startServer() adds a second one when a test needs edited data.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so the clips served by the rule's server have media info when a page
     * starts playing.
     */
    @Before
    public void registerMedia() {
        registerMediaOf(server.getServer());
    }

    @Test
    public void pushTemplateShowsThatThemeAndPlaysIt() {
        ThemeDetailsActivity activity = openTemplate("10002");
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        DarkThemeDetailsAdapter adapter = (DarkThemeDetailsAdapter) list.getAdapter();
        // Polls until there is exactly one page and the shared player sits in it playing that
        // page's theme.
        waitFor(() -> adapter.getItemCount() == 1 && player(list) != null && player(list).isPlayingTheme(adapter.getData().get(0)));

        assertEquals("星空下的约定", adapter.getData().get(0).getTitle());
    }

    @Test
    public void answerInPreviewSetsThemeForAllCalls() {
        grantAll();
        // Registers tracks for the all-calls path so that extraction there finds audio and video.
        extractable(ThemeManager.getCurrentVideoWithAudioPath());
        ThemeDetailsActivity activity = openTemplate("10001");
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        waitFor(() -> list.getChildCount() == 1);

        // Answer opens a confirm dialog whose positive button leads to a second dialog; its
        // btn_sure applies the theme, and a message dialog then reports the result.
        list.getChildAt(0).findViewById(R.id.view_video_item_answer).performClick();
        // Runs the click's posted work so that the confirm dialog exists before it is read.
        shadowOf(getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "来电秀设置成功".equals(messageOf(ShadowDialog.getLatestDialog())));

        assertEquals("10001", ThemeManager.getCurrentTheme().getId());
    }

    @Test
    public void contactsGetTheThemeThenDefaultGoesToAllCalls() {
        grantAll();
        // Both the per-contact path and the all-calls path get tracks, because this test sets the
        // theme both ways.
        extractable(ThemeManager.getContactVideoWithAudioPath("10001"));
        extractable(ThemeManager.getCurrentVideoWithAudioPath());
        ThemeDetailsActivity activity = openTemplate("10001");
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        waitFor(() -> list.getChildCount() == 1);

        Dialog sheet = openSetSheet(list);
        // Choosing the contact option starts DarkContactSelectActivity for a result.
        sheet.findViewById(R.id.radio_type_contact).performClick();
        shadowOf(getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DarkContactSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<ContactInfo> picked = new ArrayList<>();
        picked.add(new ContactInfo("1", "张三", "13800000001"));
        picked.add(new ContactInfo("2", "李四", "13800000002"));
        // Returns two contacts under the contacts extra, as the picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("contacts", picked));
        sheet.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "来电秀设置成功".equals(messageOf(ShadowDialog.getLatestDialog())));

        assertEquals("10001", ThemeManager.getThemeByPhoneNumber("13800000001").getId());
        assertEquals("10001", ThemeManager.getThemeByPhoneNumber("13800000002").getId());
        // Setting per contact leaves the all-calls theme unset.
        assertNull(ThemeManager.getCurrentTheme());

        // The next sheet starts on 默认: the old contacts are not reused.
        openSetSheet(list).findViewById(R.id.btn_sure).performClick();
        // The all-calls setting completes asynchronously, so it is polled.
        waitFor(() -> ThemeManager.getCurrentTheme() != null);
        assertEquals("10001", ThemeManager.getCurrentTheme().getId());
    }

    @Test
    public void setWithoutPermissionsAppliesOnReturnFromTheGuide() {
        // Only runtime permissions are granted; without overlay and notification access, the set
        // tap opens PermissionGuideActivity instead of the sheet.
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        extractable(ThemeManager.getCurrentVideoWithAudioPath());
        ThemeDetailsActivity activity = openTemplate("10001");
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.view_video_item_set_show).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The remaining access is granted before returning, so the result handler can go on and
        // apply the theme.
        grantAll();
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, new Intent());
        waitFor(() -> "来电秀设置成功".equals(messageOf(ShadowDialog.getLatestDialog())));

        assertEquals("10001", ThemeManager.getCurrentTheme().getId());
    }

    @Test
    public void shareOpensTheSystemShareSheet() {
        ThemeDetailsActivity activity = openTemplate("10001");
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.view_video_item_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text begins with the theme's title, read from the chooser's wrapped send
        // intent.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("夏日海浪"));
    }

    @Test
    public void muteThenBackReturnsTheVisibleIndex() {
        // Preloads classify id "12" into a named ThemeDataManager; the activity, given that name
        // in VideoActivityData, pages through more than three themes.
        ThemeDataManager manager = ThemeDataManager.getInstance("detailTest");
        manager.setClassifyId("12");
        manager.load(true);
        waitFor(() -> manager.getAllData().size() > 3);
        Intent intent = new Intent(app, ThemeDetailsActivity.class)
                .putExtra("data1", new VideoActivityData("detailTest", "风景"))
                .putExtra("data2", 2);
        // data2 = 2 is the starting index, which back returns in the result's data1 extra.
        ThemeDetailsActivity activity = Robolectric.buildActivity(ThemeDetailsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_video_recyclerview);
        waitFor(() -> player(list) != null);

        ((View) player(list).getParent().getParent()).findViewById(R.id.view_video_item_voice_switch).performClick();
        // Mute is a static flag on VideoItemView, so it holds across pages and later tests.
        assertTrue(VideoItemView.isMute());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("data1", -1));
    }

    @Test
    public void redPacketBadgeCountsDownFromSignInData() throws Exception {
        // With coinState 0 and 65000 ms left, the badge shows 01:05. Ten seconds later it shows
        // 00:55, and once past zero it switches to the claim text.
        StubServer custom = startServer(data -> {
            data.getAsJsonObject("signIn").addProperty("coinState", 0);
            data.getAsJsonObject("signIn").addProperty("receiveCoinTimeMillis", 65000);
        });
        try {
            ThemeDetailsActivity activity = openTemplate("10001");
            TextView badge = activity.findViewById(R.id.view_video_item_redpackage);
            waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().contains(":"));
            assertEquals("01:05", badge.getText().toString());

            // Advancing the looper clock drives the countdown, with no real waiting.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("00:55", badge.getText().toString());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals("领红包", badge.getText().toString());

            badge.performClick();
            // Runs ButterKnife's posted re-enable of debounced clicks (a static flag later tests share).
            shadowOf(getMainLooper()).idle();
            assertEquals(FuLiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            custom.stop();
        }
    }

    @Test
    public void unknownMediaShowsTheFailureToast() throws Exception {
        grantAll();
        // Points the first theme's templateSource at /media/missing.mp4, so setting it ends in the
        // failure toast and no current theme.
        StubServer custom = startServer(data -> data.getAsJsonArray("themes").get(0).getAsJsonObject()
                .addProperty("templateSource", "/media/missing.mp4"));
        try {
            RecyclerView list = openTemplate("10001").findViewById(R.id.activity_video_recyclerview);
            waitFor(() -> list.getChildCount() == 1);
            openSetSheet(list).findViewById(R.id.btn_sure).performClick();
            waitFor(() -> "主题设置失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

            assertNull(ThemeManager.getCurrentTheme());
        } finally {
            custom.stop();
        }
    }

    /**
     * Opens the activity as a push click: data1 carries the source and data3 the template id the
     * activity loads from the server.
     */
    private ThemeDetailsActivity openTemplate(String templateId) {
        Intent intent = new Intent(app, ThemeDetailsActivity.class)
                .putExtra("data1", new VideoActivityData("push_click", "推送"))
                .putExtra("data3", templateId);
        return Robolectric.buildActivity(ThemeDetailsActivity.class, intent).setup().get();
    }

    /**
     * Taps set-show on the first page and waits until the latest dialog is showing and contains
     * btn_sure.
     */
    private static Dialog openSetSheet(RecyclerView list) {
        list.getChildAt(0).findViewById(R.id.view_video_item_set_show).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The shared player, once a page has taken it into its video container. */
    private static VideoPlayerView player(RecyclerView list) {
        // Scans each attached page's video container and returns null until one of them holds the
        // player.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup parent = list.getChildAt(i).findViewById(R.id.view_video_item_video_parent);
            for (int j = 0; j < parent.getChildCount(); j++) {
                if (parent.getChildAt(j) instanceof VideoPlayerView) {
                    return (VideoPlayerView) parent.getChildAt(j);
                }
            }
        }
        return null;
    }

    private static String messageOf(Dialog dialog) {
        // Handles both a missing dialog and a dialog without a message view, so waitFor can poll
        // before the message appears.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Runtime permissions, overlay and notification access: PermissionUtil.hasAllPermissions() holds. */
    private void grantAll() {
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        // Notification access is granted by listing the listener component in the
        // enabled_notification_listeners secure setting.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, "com.test.rommatch.service.NotificationListener").flattenToString());
    }

    /** Robolectric's MediaExtractor serves the tracks registered for a path. */
    private static void extractable(String path) {
        DataSource source = DataSource.toDataSource(path);
        // One audio track and one 32x32 AVC video track, each with a few sample bytes.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[]{1, 2});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 32, 32), new byte[]{3, 4, 5});
    }

    /** A second server on an edited copy of the data file; the app's API setting points at it. */
    private StubServer startServer(Consumer<JsonObject> edit) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        // A new temp folder under target holds the edited data and the server's state, leaving the
        // shared data file unchanged.
        File state = Files.createTempDirectory(new File("target").toPath(), "server-state").toFile();
        File file = new File(state, "data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer custom = new StubServer(file, new File("stubs/server/media"), state);
        custom.start(0);
        // The base URL is read after start, then used both for the API property and for the media
        // registration.
        System.setProperty(ServerRule.API_BASE, custom.getBaseUrl());
        registerMediaOf(custom);
        return custom;
    }

    private static void registerMediaOf(StubServer custom) {
        for (String clip : new String[]{"clip_blue", "clip_bars"}) {
            // Each clip gets a 5000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(custom.getBaseUrl() + "/media/" + clip + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    /** Runs the main looper (and its clock) until done holds; the server answers on other threads. */
    private static void waitFor(BooleanSupplier done) {
        // At most 400 rounds of 20 ms looper time plus a 10 ms sleep each, which is about 8 s of
        // looper time and 4 s of real time before it fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
