package com.obraren.callshow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obraren.callshow.stubserver.StubServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.rules.ExternalResource;

/**
 * Starts the app's server stand-in (stubs/server) on a free port with the shipped data and media and a
 * fresh state folder under target/, and points the app's API setting (system property callshow.api.base)
 * at it; stops it and clears the setting afterwards.
 */
public class ServerRule extends ExternalResource {

    public static final String API_BASE = "callshow.api.base";

    private StubServer mServer;
    private File mState;

    @Override
    protected void before() throws Throwable {
        File target = new File("target");
        target.mkdirs();
        mState = Files.createTempDirectory(target.toPath(), "server-state").toFile();
        mServer = new StubServer(new File("stubs/server/data.json"), new File("stubs/server/media"), mState);
        mServer.start(0);
        System.setProperty(API_BASE, mServer.getBaseUrl());
    }

    @Override
    protected void after() {
        mServer.stop();
        System.clearProperty(API_BASE);
    }

    /**
     * Restarts the server on a copy of the data file whose top-level entries are replaced by
     * those of {@code changes} (a JSON object; Gson's lenient form, e.g. {update:{forceUpdate:1}}).
     */
    public void restartWith(String changes) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(new File("stubs/server/data.json").toPath()))
                .getAsJsonObject();
        JsonParser.parseString(changes).getAsJsonObject().entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        File file = new File(mState, "data.json");
        Files.writeString(file.toPath(), data.toString());
        mServer.stop();
        mServer = new StubServer(file, new File("stubs/server/media"), mState);
        mServer.start(0);
        System.setProperty(API_BASE, mServer.getBaseUrl());
    }

    /** The running server (setFilter, getBaseUrl). */
    public StubServer getServer() {
        return mServer;
    }

    /** The server's state folder: feedback.jsonl and uploads/. */
    public File getStateDir() {
        return mState;
    }

    /** The theme's like count as the server has it now. */
    public int likeCount(String id) {
        try (InputStream in = new URL(mServer.getBaseUrl() + "/callshow-account/api/app/material/detail?id=" + id).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data").get("likeCount").getAsInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
