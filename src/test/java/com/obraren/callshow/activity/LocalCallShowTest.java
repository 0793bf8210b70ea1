/*
 * Tests how a video file on the device becomes a call show. The user picks it, previews it, then
 * chooses all calls or chosen contacts in a bottom sheet, and ThemeManager stores the result.
 * setUp grants every runtime permission PermissionUtil lists, plus overlay and
 * notification-listener access, so the set flow finds them in place. It also writes a small clip
 * and registers fake media tracks for its path. Tests reach the sheet through sheet and
 * confirmSheet, which act on the latest dialog. Pickers are answered from the start-for-result
 * intents recorded by each page's shadow.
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
import android.content.Intent;
import android.media.MediaFormat;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.LocalServer;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.fragment.CustomizeCallShowFragment;
import com.obraren.callshow.fragment.LocalVideoSetCompleteFragment;
import com.obraren.callshow.util.ThemeManager;
import com.test.rommatch.service.NotificationListener;
import com.test.rommatch.util.PermissionUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/**
 * J35, J37, J38: a video from the phone becomes the call show, for all calls (the file itself, no
 * download) or for chosen contacts, and the complete page leads on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCallShowTest {

    /**
     * Absolute path of the clip in the app's files directory, set in setUp. Every picker answer
     * and every video_path extra carries this path.
     */
    private String clip;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the list PermissionUtil reports, converted to the array grantPermissions
        // takes.
        shadowOf(app).grantPermissions(PermissionUtil.getRuntimePermissions().toArray(new String[0]));
        ShadowSettings.setCanDrawOverlays(true);
        // The notification listener counts as enabled once this secure setting names it in
        // package/class form.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
        File file = new File(app.getFilesDir(), "clip.mp4");
        // Three bytes are enough because the shadow extractor never parses the file; the file only
        // has to exist at the path.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        clip = file.getPath();
        // Robolectric's MediaExtractor reads no container: it serves the tracks registered for a path.
        DataSource source = DataSource.toDataSource(clip);
        // Both tracks go under the same DataSource, so extraction from clip finds one audio and
        // one video track.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[]{1, 2});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 32, 32), new byte[]{3, 4});
    }

    /** ButterKnife's click debounce re-enables clicks through a post to the main looper. */
    @After
    public void tearDown() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void customizeTabPicksAVideoAndOpensItsPreview() {
        // A plain FragmentActivity hosts the tab, so the picker request and its answer pass
        // through the host's shadow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CustomizeCallShowFragment tab = new CustomizeCallShowFragment();
        // commitNow attaches the fragment at once, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        tab.getView().findViewById(R.id.customize_select_video).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(VideoSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The tab reacts to this result by starting the preview page with the same path, which the
        // next lines read.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("video_path", clip));

        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomizeCallShowSuccessActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(clip, preview.getStringExtra("video_path"));
    }

    @Test
    public void setForAllCallsStoresTheFileAndTheCompletePageLeadsOn() throws Exception {
        // The preview page is built straight from an intent carrying video_path, the same extra
        // the tab passes.
        CustomizeCallShowSuccessActivity page = Robolectric.buildActivity(CustomizeCallShowSuccessActivity.class,
                new Intent().putExtra("video_path", clip)).setup().get();
        // btn_set opens the sheet that sheet() returns from here on.
        page.findViewById(R.id.btn_set).performClick();
        // a contact picked, then 默认 again in the same sheet: the call show is for all calls
        sheet().findViewById(R.id.radio_type_contact).performClick();
        // Answers the contact picker with one contact, A at 13800000001, before the sheet is
        // switched back to the default choice.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("contacts", new ArrayList<>(Arrays.asList(new ContactInfo("1", "A", "13800000001")))));
        sheet().findViewById(R.id.radio_type_default).performClick();
        confirmSheet();
        // Setting completes after a delay; the complete fragment appearing in frame_container is
        // the signal that the theme has been stored.
        LocalServer.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof LocalVideoSetCompleteFragment);

        ThemeData current = ThemeManager.getCurrentTheme();
        // Stored as a local theme: its path is the clip itself, it has no video URL, and the
        // contact picked and then abandoned gets no row.
        assertEquals(clip, current.getPath());
        assertNull(ThemeManager.getThemeByPhoneNumber("13800000001"));
        assertTrue(current.isLocal());
        assertNull(current.getVideoUrl());

        View flingUp = page.findViewById(R.id.btn_fling_up);
        // A DOWN at y 500 and an UP at y 300 with no time between them is a 200-pixel upward move,
        // which opens the web page checked next.
        flingUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        flingUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("funid=12"));
        page.findViewById(R.id.iv_back).performClick();
        // Back on the complete page finishes the preview activity itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void setForTwoContactsStoresTheirRowsAndALaterDefaultSetGoesToAllCalls() throws Exception {
        // This page starts with no path; pressing btn_choose_video opens the picker that pickVideo
        // answers.
        LocalVideoUploadActivity page = Robolectric.buildActivity(LocalVideoUploadActivity.class).setup().get();
        page.findViewById(R.id.btn_choose_video).performClick();
        pickVideo(page);
        page.findViewById(R.id.btn_set).performClick();
        sheet().findViewById(R.id.radio_type_contact).performClick();
        ShadowActivity.IntentForResult contacts = shadowOf(page).getNextStartedActivityForResult();
        // The contact picker is started with REQUEST_CONTACTS, the code the recreation test uses
        // to answer directly.
        assertEquals(DarkContactSelectActivity.REQUEST_CONTACTS, contacts.requestCode);
        shadowOf(page).receiveResult(contacts.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("contacts",
                new ArrayList<>(Arrays.asList(new ContactInfo("1", "A", "13800000001"), new ContactInfo("2", "B", "13800000002")))));
        confirmSheet();
        // Waits on the second contact's row, then reads the first at once, so both rows must be
        // written by the same set.
        LocalServer.waitFor(() -> ThemeManager.getThemeByPhoneNumber("13800000002") != null);
        assertEquals(clip, ThemeManager.getThemeByPhoneNumber("13800000001").getPath());
        // A set for contacts leaves the all-calls theme empty.
        assertNull(ThemeManager.getCurrentTheme());

        // 重选 on the complete page, then the sheet left at 默认: the contacts picked before no longer count.
        shadowOf(getMainLooper()).idle();
        // btn_action_right on the complete page starts the choose flow again, so pickVideo answers
        // a new request 1.
        page.findViewById(R.id.btn_action_right).performClick();
        pickVideo(page);
        page.findViewById(R.id.btn_set).performClick();
        // Confirming without touching the radio buttons sets the clip for all calls, though
        // contacts were picked in the earlier round.
        confirmSheet();
        LocalServer.waitFor(() -> ThemeManager.getCurrentTheme() != null);
        assertEquals(clip, ThemeManager.getCurrentTheme().getPath());
    }

    /** A page recreated while the contact picker was open has no sheet left: the picker's answer is dropped. */
    @Test
    public void contactsAnsweredToARecreatedPageAreDropped() {
        // One list is reused for both pages' answers.
        ArrayList<ContactInfo> picked = new ArrayList<>(Arrays.asList(new ContactInfo("1", "A", "13800000001")));
        ActivityController<CustomizeCallShowSuccessActivity> preview = Robolectric.buildActivity(
                CustomizeCallShowSuccessActivity.class, new Intent().putExtra("video_path", clip)).setup();
        preview.get().findViewById(R.id.btn_set).performClick();
        sheet().findViewById(R.id.radio_type_contact).performClick();
        // recreate builds a new activity instance without the sheet, and callOnActivityResult
        // hands the picker's answer straight to that new instance.
        preview.recreate();
        shadowOf(preview.get()).callOnActivityResult(DarkContactSelectActivity.REQUEST_CONTACTS, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("contacts", picked));

        ActivityController<LocalVideoUploadActivity> upload = Robolectric.buildActivity(LocalVideoUploadActivity.class).setup();
        upload.get().findViewById(R.id.btn_choose_video).performClick();
        pickVideo(upload.get());
        upload.get().findViewById(R.id.btn_set).performClick();
        sheet().findViewById(R.id.radio_type_contact).performClick();
        // Same sequence for the upload page, once a video has been chosen and the sheet switched
        // to contacts.
        upload.recreate();
        shadowOf(upload.get()).callOnActivityResult(DarkContactSelectActivity.REQUEST_CONTACTS, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("contacts", picked));
        // One number covers both pages, as each was answered with the same single contact.
        assertNull(ThemeManager.getThemeByPhoneNumber("13800000001"));
    }

    /** Answers the picker the page opened (request 1) with the clip; the preview takes its place. */
    private void pickVideo(Activity page) {
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // Both pages start their video picker with request code 1; any other code fails here.
        assertEquals(1, pick.requestCode);
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("video_path", clip));
        // Idling runs the work the result queued, so the preview is in place before the caller
        // presses btn_set.
        shadowOf(getMainLooper()).idle();
    }

    private static Dialog sheet() {
        // Returns whatever dialog was shown last in the process, so it must be called right after
        // the action that opens or changes the sheet.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirmSheet() {
        // btn_sure applies whatever the sheet's radio buttons hold at the moment of the click.
        sheet().findViewById(R.id.btn_sure).performClick();
    }
}
