/*
 * Checks the video picker against a media provider held in this class, where videos inserted
 * through the content resolver land in an in-memory SQLite table that the picker's query reads
 * back. One test fills the table, waits for the list, opens the preview page from the first row,
 * and hands the preview's OK result back to the picker, which must finish with that row's path.
 * The other leaves the table empty and follows the empty state's button to the main screen.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.LocalServer;
import com.obraren.callshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J36: the picker lists the phone's videos (newest first) and hands the previewed one back; with no
 * videos it shows the empty state and its 去首页.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSelectActivityTest {

    /** The phone's media provider as far as the picker reads it: a table of videos. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Created in onCreate; every query and insert the provider receives goes to its one video
         * table, whatever the URI says.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns addVideo writes exist here, so a query projecting any other column
            // fails against this table.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, duration INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("video", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id from insert is appended to the caller's URI, so an insert into the
            // external video URI returns that URI plus the new id.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registers the provider under the media authority, so the app's resolver calls on
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void listsTheVideosAndReturnsThePreviewedOne() throws Exception {
        addVideo("/sdcard/DCIM/old.mp4", 5_000, 100);
        // Added later (200 against 100), so newest-first order puts new.mp4 in row 0; its 65,000
        // ms is 1 minute 5 seconds, shown as 01:05.
        addVideo("/sdcard/DCIM/new.mp4", 65_000, 200);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rcy_video);
        // The rows appear only after the picker's query has run and the adapter has bound them, so
        // the test waits for both before checking.
        LocalServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, picker.findViewById(R.id.no_data_view).getVisibility());
        assertEquals("01:05", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_duration)).getText().toString());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoRecordFinishActivity.class.getName(), open.getComponent().getClassName());
        VideoRecordFinishActivity preview = Robolectric.buildActivity(VideoRecordFinishActivity.class, open).setup().get();
        preview.findViewById(R.id.btn_use).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // Robolectric passes no results between activities by itself; this hands the preview's
        // result intent to the picker as the reply to the intent it started.
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(picker.isFinishing());
        // The picker's own result carries the chosen path under video_path, the newest video's
        // path here.
        assertEquals("/sdcard/DCIM/new.mp4", shadowOf(picker).getResultIntent().getStringExtra("video_path"));
    }

    @Test
    public void withoutVideosShowsTheEmptyStateAndGoesHome() throws Exception {
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        View empty = picker.findViewById(R.id.no_data_view);
        LocalServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无可用视频，去首页看看吧", ((TextView) picker.findViewById(R.id.tv_empty_tips)).getText().toString());

        picker.findViewById(R.id.btn_go_redord).performClick();
        Intent home = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing tab extra fails this check instead of
        // passing.
        assertEquals(7, home.getIntExtra("tab", 0));
        assertTrue(picker.isFinishing());
    }

    private static void addVideo(String path, long durationMs, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
