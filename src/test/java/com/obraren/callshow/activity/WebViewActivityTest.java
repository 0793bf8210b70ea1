/*
 * Tests the web page screen opened through the app's navigator: the URL and extra headers it asks
 * its WebView to load are captured right after create, then load() fetches that URL over real HTTP
 * and reports the title, progress or connection error to the screen's chrome and view clients. The
 * tests check the loading dialog, the title, the failure view and its retry, the bridge's close
 * call, and that the container and the three listed bridge pages refuse mixed content.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.jsbridge.JsBridge;
import com.obraren.callshow.util.ActivityNavigator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView fetches nothing, so load() plays the engine: it fetches what the screen
 * asked to load, with the headers it gave, and reports the title or the error to the screen's clients.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * A JUnit rule holding the test server whose base URL the page URLs are built on.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * What onCreate asked the WebView to load, captured by open() and fetched again by load().
     */
    private String pageUrl;
    /**
     * Headers given with that load; load() sets each one on its own request so the server receives
     * them too.
     */
    private Map<String, String> pageHeaders;

    @Test
    public void pageFromTheServerLoadsWithItsTitle() throws Exception {
        String url = server.getServer().getBaseUrl() + "/media/help.html";
        WebViewActivity activity = open(url);
        assertEquals(url, pageUrl);
        // The extra headers include phead, whose JSON carries a versionCode of 1051.
        assertTrue(pageHeaders.get("phead").contains("\"versionCode\":1051"));
        // The loading dialog is up after resume, before anything has been fetched.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        load(activity);
        assertEquals("常见问题", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Once the title and 100% progress reach the clients, the title shows and the dialog is
        // gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.load_fail_view).getVisibility());

        ((JsBridge) shadowWebView(activity).getJavascriptInterface("CALLSHOWBridge")).closePage();
        // closePage is a bridge call; the page is finishing only after the main looper runs what
        // it posted.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failingPageShowsTheRetryViewAndRetryLoadsAgain() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port and closing the socket leaves nothing listening there,
        // so the fetch in load() is refused and reported as ERROR_CONNECT.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closedPort + "/page.html";
        WebViewActivity activity = open(url);
        load(activity);
        View failView = activity.findViewById(R.id.load_fail_view);
        assertEquals(View.VISIBLE, failView.getVisibility());

        ((WebView) activity.findViewById(R.id.web_view)).loadUrl("about:blank");
        // The blank load just before makes the URL check below show that retry reloads the
        // original page, not a URL left over from open().
        activity.findViewById(R.id.btn_load_fail_retry).performClick();
        assertEquals(View.GONE, failView.getVisibility());
        assertEquals(url, shadowWebView(activity).getLastLoadedUrl());
    }

    /** Each page hands its script bridge to what it loads: an https page takes no plain-http content, and the rules page itself comes over https. */
    @Test
    public void pagesWithTheBridgeLoadNoPlainHttpContent() {
        WebViewActivity container = open(server.getServer().getBaseUrl() + "/media/help.html");
        // The container screen is checked with the same rule as the three pages below.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) container.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        for (Class<? extends Activity> page : Arrays.asList(PrivacyPolicyActivity.class, ServiceListActivity.class, WithdrawalRulesActivity.class)) {
            // Each page runs its full lifecycle, so whatever it loads on start is recorded by its
            // shadow.
            WebView view = Robolectric.buildActivity(page).setup().get().findViewById(R.id.web_view);
            assertEquals(page.getSimpleName(), WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
            // The URL is the failure message, so a failing check names the plain-http address.
            assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith("https://"));
        }
    }

    /** Starts the screen as the app does; the page it asks for is kept before onResume runs its page-show script. */
    private WebViewActivity open(String url) {
        // Goes through the navigator so the intent carries the extras the app sets; the intent is
        // then taken from the application's started list.
        ActivityNavigator.openWebPage(RuntimeEnvironment.getApplication(), url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).create();
        // Read straight after create, since the later lifecycle steps load other content and would
        // replace the shadow's last URL and headers.
        pageUrl = shadowWebView(controller.get()).getLastLoadedUrl();
        pageHeaders = shadowWebView(controller.get()).getLastAdditionalHttpHeaders();
        return controller.start().resume().visible().get();
    }

    private static ShadowWebView shadowWebView(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    private void load(WebViewActivity activity) {
        WebView view = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(view);
        // Uses the captured URL, not the shadow's last one, which resume has changed by now.
        String url = pageUrl;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> header : pageHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Dot does not match a newline, so only a title on one line is found; a page without
            // one skips the title callback but still reports progress.
            Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
            if (title.find()) {
                shadow.getWebChromeClient().onReceivedTitle(view, title.group(1));
            }
            // Progress 100 tells the screen the page has finished loading.
            shadow.getWebChromeClient().onProgressChanged(view, 100);
        } catch (IOException e) {
            // Any IOException, the refused connection included, becomes a connect error on the
            // screen's WebViewClient with the failing URL.
            shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.getMessage(), url);
        }
        // Runs whatever the clients posted to the main thread, so the views are updated before the
        // caller checks them.
        ShadowLooper.idleMainLooper();
    }
}
