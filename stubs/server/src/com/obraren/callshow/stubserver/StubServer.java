// Stand-in for the app's server (the /callshow-account/api endpoints, image upload and media files), on 127.0.0.1 only.
package com.obraren.callshow.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's API from a data file (see stubs/server/data.json), keeps likes, use counts and
 * device records in memory, stores feedback and uploads in the state folder and serves media files.
 * Every API answer is HTTP 200 with the envelope {code, msg, data}; code 200 is success.
 *
 * Run alone: --data stubs/server/data.json --media stubs/server/media --state DIR [--port N] [--filter true|false]
 */
public class StubServer {

    private static final String API = "/callshow-account/api";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject mData;
    private final File mMedia;
    private final File mState;
    private final File mUploads;
    private Boolean mFilter;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;

    /** Per device: "channel" (the first one seen) and "pushStatus". */
    private final Map<String, JsonObject> mDevices = new HashMap<>();
    /** Per theme id: the devices that like it. */
    private final Map<String, Set<String>> mLikes = new HashMap<>();
    private final Map<String, Integer> mLikeCounts = new HashMap<>();
    private final Map<String, Integer> mUseCounts = new HashMap<>();
    private final Set<String> mTokens = new HashSet<>();

    public StubServer(File data, File media, File state) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mMedia = media;
        mState = state;
        mUploads = new File(state, "uploads");
        mUploads.mkdirs();
        for (JsonElement t : mData.getAsJsonArray("themes")) {
            JsonObject theme = t.getAsJsonObject();
            mLikeCounts.put(theme.get("id").getAsString(), theme.get("likeCount").getAsInt());
        }
    }

    /** The review flag common_filter answers; null = from the data file. */
    public synchronized void setFilter(Boolean filter) {
        mFilter = filter;
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        int bound = mServer.getAddress().getPort();
        mBaseUrl = "http://127.0.0.1:" + bound;
        return bound;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i + 1].isEmpty()) {
                opt.put(args[i], args[i + 1]);
            }
        }
        StubServer server = new StubServer(new File(opt.getOrDefault("--data", "stubs/server/data.json")),
                new File(opt.getOrDefault("--media", "stubs/server/media")),
                new File(opt.getOrDefault("--state", "target/stub-server-state")));
        if (opt.containsKey("--filter")) {
            server.setFilter(Boolean.parseBoolean(opt.get("--filter")));
        }
        server.start(Integer.parseInt(opt.getOrDefault("--port", "0")));
        System.out.println("listening on " + server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveFile(ex, path.substring("/media/".length()));
                return;
            }
            JsonObject answer;
            try {
                answer = path.equals("/upload") ? upload(ex) : api(path, readParams(ex));
            } catch (BadParam e) {
                answer = envelope(400, e.getMessage(), null);
            }
            byte[] body = GSON.toJson(absolute(answer)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** One API call: params hold the JSON body (or query) with its phead. */
    private synchronized JsonObject api(String path, JsonObject params) throws IOException {
        JsonObject phead = params.has("phead") && params.get("phead").isJsonObject()
                ? params.getAsJsonObject("phead") : new JsonObject();
        String device = text(phead, "deviceId");
        JsonObject data = new JsonObject();
        switch (path) {
            case API + "/user/setDeviceInfo":
                JsonObject record = device == null ? null : deviceRecord(device);
                if (record != null && !record.has("channel")) {
                    record.add("channel", phead.has("channel") ? phead.get("channel") : JsonNull.INSTANCE);
                }
                data.add("originalChannel", record == null ? JsonNull.INSTANCE : record.get("channel"));
                break;
            case API + "/common_filter":
                String type = required(params, "type");
                JsonObject filters = mData.getAsJsonObject("commonFilter");
                data.addProperty("filter", mFilter != null ? mFilter
                        : filters.has(type) && filters.get(type).getAsBoolean());
                break;
            case API + "/feature/config":
                JsonObject pop = new JsonObject();
                pop.add("pop", mData.get("newUserRedEnvelopePop"));
                data.add("newUserRedEnvelopePop", pop);
                JsonObject excitation = new JsonObject();
                excitation.add("recommendProtocol", mData.get("recommendProtocol"));
                data.add("adModuleExcitationDto", excitation);
                break;
            case API + "/app/tab/list":
                String tabType = required(params, "tabType");
                if (tabType.equals("1")) {
                    data.add("tabList", mData.get("mainTabs"));
                } else if (tabType.equals("2")) {
                    JsonArray tabs = new JsonArray();
                    for (JsonElement c : mData.getAsJsonArray("categories")) {
                        JsonObject tab = c.getAsJsonObject().deepCopy();
                        JsonObject redirect = new JsonObject();
                        redirect.add("refClassifyid", tab.remove("refClassifyid"));
                        tab.add("redirectDto", redirect);
                        tabs.add(tab);
                    }
                    data.add("mainTab", tabs);
                } else {
                    throw new BadParam("tabType must be 1 or 2");
                }
                break;
            case API + "/banner/list":
                data.add("bannerConfigs", mData.get("bannerConfigs"));
                break;
            case API + "/banner/fprbFloatWindow":
                data = mData.getAsJsonObject("floatWindow");
                break;
            case API + "/feature/roi_channel":
                data.add("roiChannel", mData.get("roiChannel"));
                break;
            case API + "/sys/app/update":
                JsonObject update = mData.getAsJsonObject("update").deepCopy();
                int latest = update.remove("versionCode").getAsInt();
                String current = text(phead, "versionCode");
                data.addProperty("updateFlag", current != null && latest > number(current, "versionCode"));
                data.add("config", update);
                break;
            case API + "/user/updatePushStatus":
                int pushStatus = number(required(params, "pushStatus"), "pushStatus");
                if (pushStatus != 0 && pushStatus != 1) {
                    throw new BadParam("pushStatus must be 0 or 1");
                }
                deviceRecord(String.valueOf(device)).addProperty("pushStatus", pushStatus);
                data = null;
                break;
            case API + "/user/logout":
                mDevices.remove(String.valueOf(device));
                data = null;
                break;
            case API + "/user/feedback":
                data = null;
                feedback(device, params);
                break;
            case API + "/sys/qiniuToken":
                String token = UUID.randomUUID().toString();
                mTokens.add(token);
                data.addProperty("token", token);
                data.addProperty("uploadUrl", mBaseUrl + "/upload");
                data.addProperty("domain", mBaseUrl + "/media/uploads");
                break;
            case API + "/app/material/detail":
                String detailId = required(params, "id");
                JsonObject theme = findTheme(detailId);
                if (theme == null) {
                    return envelope(404, "no theme " + detailId, null);
                }
                data = themeFor(theme, device);
                break;
            case API + "/app/material/addlikeorusecount":
                String id = required(params, "templateId");
                int action = number(required(params, "actionType"), "actionType");
                if (findTheme(id) == null) {
                    return envelope(404, "no theme " + id, null);
                }
                if (action == 1) {
                    Set<String> likers = mLikes.computeIfAbsent(id, k -> new HashSet<>());
                    boolean liked = !likers.remove(String.valueOf(device));
                    if (liked) {
                        likers.add(String.valueOf(device));
                    }
                    mLikeCounts.merge(id, liked ? 1 : -1, Integer::sum);
                } else if (action == 2) {
                    mUseCounts.merge(id, 1, Integer::sum);
                } else {
                    throw new BadParam("actionType must be 1 or 2");
                }
                data.addProperty("likeCount", mLikeCounts.get(id));
                data.addProperty("useCount", mUseCounts.getOrDefault(id, 0));
                break;
            case API + "/video/point/info":
                data = mData.getAsJsonObject("signIn");
                break;
            case API + "/app/material/materialclassifylist":
                data = themePage(params, device);
                break;
            case API + "/app/permission/script":
                return envelope(200, "ok", new JsonArray());
            default:
                return envelope(404, "no such path " + path, null);
        }
        return envelope(200, "ok", data);
    }

    /** Themes of a category (or the recommend feed), one page, with hasNext. */
    private JsonObject themePage(JsonObject params, String device) {
        int page = number(required(params, "page"), "page");
        String size = text(params, "pageSize");
        int pageSize = size == null ? 10 : number(size, "pageSize");
        String classifyId = text(params, "classifyId");
        JsonArray all = mData.getAsJsonArray("themes");
        boolean anyRecommend = false;
        for (JsonElement t : all) {
            anyRecommend |= t.getAsJsonObject().has("recommend") && t.getAsJsonObject().get("recommend").getAsBoolean();
        }
        if (page < 1 || pageSize < 1) {
            throw new BadParam("page and pageSize start at 1");
        }
        JsonArray list = new JsonArray();
        int total = 0;
        for (JsonElement t : all) {
            JsonObject theme = t.getAsJsonObject();
            boolean in = classifyId != null
                    ? theme.getAsJsonArray("classifyIds").contains(new JsonPrimitive(classifyId))
                    : !anyRecommend || theme.has("recommend") && theme.get("recommend").getAsBoolean();
            if (in) {
                if (total >= (page - 1) * pageSize && total < page * pageSize) {
                    list.add(themeFor(theme, device));
                }
                total++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasNext", page * pageSize < total);
        return data;
    }

    /** A theme as the app reads it: the data file's fields with the current counts and this device's like. */
    private JsonObject themeFor(JsonObject theme, String device) {
        JsonObject out = theme.deepCopy();
        out.remove("classifyIds");
        out.remove("recommend");
        String id = theme.get("id").getAsString();
        out.addProperty("likeCount", mLikeCounts.get(id));
        out.addProperty("useCount", mUseCounts.getOrDefault(id, 0));
        out.addProperty("isLike", mLikes.getOrDefault(id, Set.of()).contains(String.valueOf(device)));
        return out;
    }

    private JsonObject findTheme(String id) {
        for (JsonElement t : mData.getAsJsonArray("themes")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject deviceRecord(String device) {
        return mDevices.computeIfAbsent(device, k -> new JsonObject());
    }

    /** Contact, and content or images, are required; a valid one is appended to feedback.jsonl. */
    private void feedback(String device, JsonObject params) throws IOException {
        String contact = text(params, "contact");
        if (contact == null || contact.isEmpty()) {
            throw new BadParam("contact required");
        }
        String content = text(params, "content");
        JsonElement images = params.has("images") && params.get("images").isJsonArray()
                ? params.get("images") : new JsonArray();
        if ((content == null || content.isEmpty()) && images.getAsJsonArray().isEmpty()) {
            throw new BadParam("content or images required");
        }
        JsonObject row = new JsonObject();
        row.addProperty("deviceId", device);
        row.addProperty("content", content);
        row.add("images", images);
        row.addProperty("contact", contact);
        row.addProperty("time", System.currentTimeMillis());
        Files.write(new File(mState, "feedback.jsonl").toPath(),
                (GSON.toJson(row) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** A multipart form with "token" (from qiniuToken) and "file"; stored under uploads/, answered with its key. */
    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            throw new BadParam("multipart file required");
        }
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String token = null;
        String fileName = null;
        String file = null;
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (name.group(1).equals("token")) {
                token = value;
            } else if (name.group(1).equals("file")) {
                file = value;
                fileName = filename.find() ? filename.group(1) : "";
            }
        }
        if (token == null) {
            throw new BadParam("token required");
        }
        if (file == null) {
            throw new BadParam("file required");
        }
        synchronized (this) {
            if (!mTokens.contains(token)) {
                return envelope(401, "token invalid", null);
            }
        }
        int dot = fileName.lastIndexOf('.');
        String key = UUID.randomUUID().toString().substring(0, 8) + (dot < 0 ? "" : fileName.substring(dot));
        Files.write(new File(mUploads, key).toPath(), file.getBytes(StandardCharsets.ISO_8859_1));
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        return envelope(200, "ok", data);
    }

    /** /media/NAME from the media folder, /media/uploads/KEY from the state folder; honours one Range. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = name.startsWith("uploads/") ? new File(mUploads, name.substring(8)) : new File(mMedia, name);
        if (name.contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
        if (partial) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] bytes = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        ex.sendResponseHeaders(partial ? 206 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp4": return "video/mp4";
            case "m4a": return "audio/mp4";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }

    /** The JSON body (POST) merged with the query; phead may also come as a JSON header or query value. */
    private static JsonObject readParams(HttpExchange ex) throws IOException {
        JsonObject params = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        }
        String header = ex.getRequestHeaders().getFirst("phead");
        if (!params.has("phead") && header != null) {
            params.addProperty("phead", header);
        }
        if (params.has("phead") && params.get("phead").isJsonPrimitive()) {
            params.add("phead", JsonParser.parseString(params.get("phead").getAsString()));
        }
        return params;
    }

    /** A param as text (a JSON number or string); null when absent or null. */
    private static String text(JsonObject params, String name) {
        JsonElement e = params.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String required(JsonObject params, String name) {
        String value = text(params, name);
        if (value == null) {
            throw new BadParam(name + " required");
        }
        return value;
    }

    private static int number(String value, String name) {
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new BadParam(name + " must be a number");
        }
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        env.add("data", data == null ? JsonNull.INSTANCE : data);
        return env;
    }

    /** A copy with every "/media/..." string made absolute on this server's base. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(mBaseUrl + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(absolute(x)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> out.add(x.getKey(), absolute(x.getValue())));
            return out;
        }
        return e;
    }

    /** A missing or wrong parameter: answered with code 400 and this message. */
    private static class BadParam extends RuntimeException {
        BadParam(String msg) {
            super(msg);
        }
    }
}
