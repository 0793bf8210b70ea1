/*
 * Downloads a video theme from a LocalServer serving the bundled /theme.mp4, applies it with the
 * ringtone flag set, and checks the outcome. Because Robolectric's MediaExtractor cannot parse the
 * file, audio and video tracks are registered for the download path first. The test then requires
 * a true callback on the main looper, the new current theme id, a downloaded file the size of the
 * resource, non-empty separate video and audio files, and a default ringtone URI.
 */
package com.obraren.callshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.os.Looper;

import com.obraren.callshow.LocalServer;
import com.obraren.callshow.base.bean.ThemeData;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void setsDownloadedVideoThemeAsCallShow() throws Exception {
        byte[] mp4;
        try (InputStream in = getClass().getResourceAsStream("/theme.mp4")) {
            // getResourceAsStream gives null for a missing resource, so a missing /theme.mp4 fails
            // here with a NullPointerException.
            mp4 = in.readAllBytes();
        }
        // Robolectric's MediaExtractor parses no container: it serves the tracks registered for a
        // path, so the downloaded file's video and AAC tracks are registered here.
        DataSource download = DataSource.toDataSource(ThemeManager.getCurrentVideoWithAudioPath());
        // Tracks are keyed by path, so they are registered before the download, at the path where
        // ThemeManager will write the file.
        ShadowMediaExtractor.addTrack(download, MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[]{1, 2});
        ShadowMediaExtractor.addTrack(download, MediaFormat.createVideoFormat("video/avc", 32, 32), new byte[]{3, 4, 5});
        // Every request gets the whole mp4, and try-with-resources closes the server even when an
        // assertion fails.
        try (LocalServer server = new LocalServer(request -> mp4)) {
            ThemeData theme = new ThemeData();
            theme.setId("job1");
            theme.setTitle("雨");
            theme.setType(ThemeData.TYPE_VIDEO);
            theme.setVideoUrl(server.url("/media/theme.mp4"));
            AtomicReference<Boolean> result = new AtomicReference<>();
            Context context = RuntimeEnvironment.getApplication();
            // With true passed here, the test expects a default ringtone to be set at the end.
            ThemeManager.applyThemeWithRingtone(context, theme, true, ok -> {
                // The callback must be delivered on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result.set(ok);
            });
            // Blocks until the callback has stored its result.
            LocalServer.waitFor(() -> result.get() != null);

            assertTrue(result.get());
            assertEquals("job1", ThemeManager.getCurrentTheme().getId());
            // The combined video-and-audio file must hold exactly the downloaded bytes, judged by
            // length.
            assertEquals(mp4.length, new File(ThemeManager.getCurrentVideoWithAudioPath()).length());
            assertTrue(new File(ThemeManager.getCurrentVideoPath()).length() > 0);
            assertTrue(new File(ThemeManager.getSavedAudioPath()).length() > 0);
            // A default ringtone URI must exist after the apply.
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        }
    }
}
