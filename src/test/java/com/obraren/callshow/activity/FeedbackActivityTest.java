/*
 * Drives FeedbackActivity under Robolectric against the local server that ServerRule runs, filling
 * the content and contact fields through fill and then pressing submit. The first test attaches an
 * image by answering the picture list's pick request with a file Uri. It then reads the first line
 * the server appended to feedback.jsonl in its state directory. The other tests check two cases: a
 * blank contact stops at a toast and writes nothing, and an unreachable API base leaves the
 * activity open after a failure toast.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obraren.callshow.LocalServer;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * JUnit makes a new test-class instance for every test, so each test gets its own activity,
     * already created, started and resumed by setup().
     */
    private final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

    @Test
    public void textContactAndPickedImageReachTheServer() throws Exception {
        // The image is copied into the server's state directory so the picker can be answered with
        // a plain file: Uri. REPLACE_EXISTING keeps a leftover copy from a previous run from
        // making the copy throw.
        File image = new File(server.getStateDir(), "picked.jpg");
        Files.copy(new File("stubs/server/media/cover_red.jpg").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        fill("来电时没有声音", "13800000000");
        // Idling lets the RecyclerView lay out its cells; without it,
        // findViewHolderForAdapterPosition(0) finds no holder and the click below throws.
        ShadowLooper.idleMainLooper();
        RecyclerView pictures = activity.findViewById(R.id.rcy_pic);
        // The cell at position 0 is the one whose click starts a picker for result, checked by the
        // ACTION_PICK assertion that follows.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the recorded pick request with RESULT_OK and the file Uri is how the image
        // enters the form before submit.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        activity.findViewById(R.id.tv_submit).performClick();
        // The submit completes after a delay, so the test polls until the activity is finishing,
        // which marks success here, instead of idling once.
        LocalServer.waitFor(activity::isFinishing);

        assertEquals("\u53cd\u9988\u6210\u529f", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JsonParser.parseString(Files.readAllLines(new File(server.getStateDir(), "feedback.jsonl").toPath()).get(0)).getAsJsonObject();
        assertEquals("来电时没有声音", sent.get("content").getAsString());
        assertEquals("13800000000", sent.get("contact").getAsString());
        String url = sent.getAsJsonArray("images").get(0).getAsString();
        // The image reaches the server as a URL under its own /media/uploads/ path, not as the
        // local file path; the URL doubles as the failure message.
        assertTrue(url, url.startsWith(server.getServer().getBaseUrl() + "/media/uploads/"));
    }

    @Test
    public void noContactOnlyAsksForIt() {
        fill("来电时没有声音", "");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("\u8bf7\u8f93\u5165\u60a8\u7684\u8054\u7cfb\u65b9\u5f0f", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No request reached the server, so the feedback log in the state directory was never
        // created.
        assertFalse(new File(server.getStateDir(), "feedback.jsonl").exists());
    }

    @Test
    public void withTheServerDownTheFormStaysToBeSentAgain() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the submit request fails to
        // connect.
        System.setProperty(ServerRule.API_BASE, "http://127.0.0.1:1");
        fill("来电时没有声音", "13800000000");
        activity.findViewById(R.id.tv_submit).performClick();
        // The failure toast shows up after a delay, so the test waits for that exact text rather
        // than reading the latest toast once.
        LocalServer.waitFor(() -> "\u63d0\u4ea4\u5931\u8d25".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /**
     * Sets both fields at once; tests pass an empty string as the contact to reach the
     * missing-contact check.
     */
    private void fill(String content, String contact) {
        ((EditText) activity.findViewById(R.id.edt_content)).setText(content);
        ((EditText) activity.findViewById(R.id.edt_contact)).setText(contact);
    }
}
