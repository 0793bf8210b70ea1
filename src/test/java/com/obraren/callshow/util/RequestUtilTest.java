/*
 * Tests RequestUtil.request against an in-process JDK HttpServer on loopback, which the
 * "callshow.api.base" property points the client to. The handler records each request body and
 * picks its reply by path: status 500 for /http500, a non-JSON body for /garbage, and otherwise a
 * code 201 JSON whose data has filter set. Callbacks land in lists that await fills by running the
 * main looper.
 */
package com.obraren.callshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.annimon.stream.Optional;
import com.obraren.callshow.bean.CommonFilter;
import com.blankj.utilcode.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contract every screen rests on: one JSON POST with phead, one callback on the main thread,
 * Optional.empty() on any failure, the bean even when code != 200.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestUtilTest {

    private HttpServer server;
    /**
     * Written on the server's thread, then read by the test after await has waited for the
     * callback.
     */
    private String lastBody;

    @Before
    public void setUp() throws Exception {
        // The utilcode helpers need the application before any request runs.
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastBody = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            int status = path.endsWith("/http500") ? 500 : 200;
            byte[] reply = (path.endsWith("/garbage") ? "<html>" : "{\"code\":201,\"msg\":\"x\",\"data\":{\"filter\":true}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("callshow.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so later test classes do not inherit this server's address.
        System.clearProperty("callshow.api.base");
    }

    @Test
    public void postsJsonWithPheadAndCallsBackOnceOnMainEvenForAFailureCode() throws Exception {
        List<Optional<CommonFilter>> results = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        RequestUtil.request("/callshow-account/api/common_filter", CommonFilter.class, map -> {
            map.put("type", 3);
            map.put("images", Arrays.asList("a", "b"));
        }, r -> {
            results.add(r);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        await(results);

        assertEquals(1, results.size());
        assertTrue(onMain.get(0));
        CommonFilter bean = results.get(0).get();
        // Code 201 makes the bean a failure, but the bean is still delivered with its data.
        assertTrue(bean.isFailure());
        assertTrue(bean.getData().isFilter());
        JSONObject body = new JSONObject(lastBody);
        assertEquals(3, body.getInt("type"));
        assertEquals("b", body.getJSONArray("images").getString(1));
        assertFalse(body.getJSONObject("phead").getString("channel").isEmpty());
        assertEquals(1051, body.getJSONObject("phead").getInt("versionCode"));
    }

    @Test
    public void httpErrorParseErrorAndNoServerGiveEmpty() throws Exception {
        List<Optional<CommonFilter>> results = new ArrayList<>();
        // A null parameter filler is allowed; the body then still carries phead.
        RequestUtil.request("/http500", CommonFilter.class, null, results::add);
        RequestUtil.request("/garbage", CommonFilter.class, null, results::add);
        await(results, 2);
        // With the server stopped the third request cannot connect, which is the no-server case.
        server.stop(0);
        RequestUtil.request("/gone", CommonFilter.class, null, results::add);
        await(results, 3);

        for (Optional<CommonFilter> r : results) {
            assertNull(r.orElse(null));
        }
    }

    private static void await(List<?> results) throws InterruptedException {
        await(results, 1);
    }

    private static void await(List<?> results, int count) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds.
        for (int i = 0; i < 250 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more sleep and idle after the count is reached lets a second callback land, so the
        // exact-count assert can catch it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, results.size());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
