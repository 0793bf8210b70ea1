package com.obraren.callshow;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Test support: a throw-away HTTP server on 127.0.0.1 that answers every request with the bytes
 * the given function returns for (path, request body); it is also the app's API base while open.
 */
public final class LocalServer implements AutoCloseable {
    private final HttpServer server;

    public LocalServer(Function<String[], byte[]> answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> respond(exchange, answer));
        server.start();
        System.setProperty("callshow.api.base", url(""));
    }

    private static void respond(HttpExchange exchange, Function<String[], byte[]> answer) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.apply(new String[]{exchange.getRequestURI().getPath(), body});
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until done holds (background work posts its results there). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("callshow.api.base");
    }
}
