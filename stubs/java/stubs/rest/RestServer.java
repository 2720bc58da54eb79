// Stand-in for the app's REST server: a plain in-memory HTTP server for testing here, not the real cloud.
package stubs.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the endpoints the app calls from one JSON state (users, visiophones, subscriptions,
 * tokens) loaded from a seed file. Every visiophone starts on the unpaid basic plan; only
 * setPlan, or binding a key that a test added, changes that.
 */
public class RestServer {
    static final String BASIC_PLAN = "basic";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    static final Gson GSON = new Gson();

    interface Handler { JsonObject run(Call c); }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static class Route {
        final String method; final Pattern path; final boolean auth; final Handler handler;
        Route(String method, Pattern path, boolean auth, Handler handler) {
            this.method = method; this.path = path; this.auth = auth; this.handler = handler;
        }
    }

    /** One request: the caller (null on open routes), path values, query and JSON body. */
    static class Call {
        final RestServer s; final JsonObject user; final String token; final List<String> args;
        final Map<String, String> query; final JsonObject body;
        Call(RestServer s, JsonObject user, String token, List<String> args, Map<String, String> query, JsonObject body) {
            this.s = s; this.user = user; this.token = token; this.args = args; this.query = query; this.body = body;
        }
        String arg(int i) { return args.get(i); }
        String str(String key) { return RestServer.str(body, key); }
        String userId() { return RestServer.str(user, "_id"); }

        /** The visiophone of the first path value; the caller must be one of its members. */
        JsonObject visio() {
            JsonObject v = s.visio(arg(0));
            if (v == null) throw new Fail(404, "Visiophone not found.");
            if (s.member(v, userId()) == null) throw new Fail(403, "Not a member of this visiophone.");
            return v;
        }

        JsonObject adminVisio() {
            JsonObject v = visio();
            if (!s.member(v, userId()).get("isAdmin").getAsBoolean()) throw new Fail(403, "Admin rights required.");
            return v;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final File mediaDir;
    private JsonObject db;
    /** Purchase keys not yet bound, with their plans: none until a test adds one. */
    final Map<String, String> subscriptionKeys = new HashMap<>();
    /** The paths of deleted events' pictures and videos, which are gone with them (404). */
    private final Set<String> goneMedia = ConcurrentHashMap.newKeySet();

    private RestServer(int port, String seedPath) throws IOException {
        File seed = new File(seedPath == null ? "stubs/rest-seed.json" : seedPath);
        mediaDir = new File(seed.getAbsoluteFile().getParentFile(), "media");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        try (Reader r = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            load(JsonParser.parseReader(r).getAsJsonObject());
        }
        Routes.install(this);
        HistoryRoutes.install(this);
        CallRoutes.install(this);
        WebPages.install(http);
    }

    public static RestServer start(int port, String seedPath) {
        try {
            RestServer s = new RestServer(port, seedPath);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() { http.stop(0); }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /** For tests only: puts a visiophone on a plan; any plan but the basic one grants every permission. */
    public synchronized void setPlan(String vuid, String planId) {
        JsonObject sub = subscription(vuid);
        if (sub == null) throw new IllegalArgumentException("unknown visiophone " + vuid);
        boolean paid = !BASIC_PLAN.equalsIgnoreCase(planId);
        sub.addProperty("plan", planId);
        sub.addProperty("plan_id", planId);
        sub.addProperty("label", planId);
        sub.addProperty("startsAt", now());
        sub.addProperty("updatedAt", now());
        for (String p : new String[]{"4g", "qrcode", "insurance_1", "insurance_2", "answering_machine", "recording_7d", "recording_24h"})
            sub.addProperty("permission_" + p, paid);
    }

    /** For tests only: a purchase's key, which puts one visiophone on that plan and is then used up. */
    public synchronized void addSubscriptionKey(String key, String planId) { subscriptionKeys.put(key, planId); }

    /** A copy of everything the server holds (users, visiophones, subscriptions, tokens, platforms). */
    public synchronized JsonObject state() { return db.deepCopy(); }

    public static void main(String[] args) {
        RestServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("REST stand-in listening on " + s.url());
    }

    // ---- state ----

    private void load(JsonObject seed) {
        db = (JsonObject) expand(seed);
        db.add("tokens", new JsonObject());
        db.add("subscriptions", new JsonObject());
        for (JsonElement e : visiophones()) {
            JsonObject v = e.getAsJsonObject();
            withDefaults(v);
            basicSubscription(str(v, "_id"), v.remove("subscriptionAddress"));
        }
    }

    /** Seed shorthands: "media/…" strings become URLs of this server, "ageMinutes" becomes createdAt,
     *  "xAgeMinutes" becomes x, both as now less that many minutes. */
    private JsonElement expand(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media/"))
            return new JsonPrimitive(url() + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(expand(x));
            return out;
        }
        if (!e.isJsonObject()) return e;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            String key = x.getKey();
            String date = key.endsWith("geMinutes") ? DATE.format(Instant.now().minusSeconds(60 * x.getValue().getAsLong())) : null;
            if (key.equals("ageMinutes")) {
                out.addProperty("createdAt", date);
                out.addProperty("updatedAt", date);
            } else if (key.endsWith("AgeMinutes")) out.addProperty(key.substring(0, key.length() - 10), date);
            else out.add(key, expand(x.getValue()));
        }
        return out;
    }

    /** Fills what a visiophone lacks from the seed's "visiophoneDefaults", with fresh dry contact ids. */
    void withDefaults(JsonObject v) {
        for (Map.Entry<String, JsonElement> d : db.getAsJsonObject("visiophoneDefaults").entrySet()) {
            if (v.has(d.getKey())) continue;
            JsonElement value = d.getValue().deepCopy();
            if (d.getKey().equals("dryContacts"))
                for (JsonElement dc : value.getAsJsonArray()) dc.getAsJsonObject().addProperty("_id", newId());
            v.add(d.getKey(), value);
        }
        for (String k : new String[]{"members", "invitations", "contacts", "zones", "virtualkeys", "notifications"}) arr(v, k);
    }

    JsonObject basicSubscription(String vuid, JsonElement address) {
        JsonObject sub = new JsonObject();
        sub.addProperty("subid", newId());
        sub.addProperty("vuid", vuid);
        sub.addProperty("createdAt", now());
        sub.addProperty("updatedAt", now());
        if (address != null) sub.add("address", address);
        db.getAsJsonObject("subscriptions").add(vuid, sub);
        setPlan(vuid, BASIC_PLAN);
        return sub;
    }

    /** An event's picture and video go with it. */
    void mediaGone(JsonObject event) {
        JsonObject d = event.getAsJsonObject("detail");
        for (String key : new String[]{"url", "download"})
            if (d != null && str(d, key) != null) goneMedia.add(URI.create(str(d, key)).getPath());
    }

    JsonObject subscription(String vuid) { return db.getAsJsonObject("subscriptions").getAsJsonObject(vuid); }

    JsonObject visio(String vuid) { return find(arr(db, "visiophones"), "_id", vuid); }

    JsonObject user(String id) { return find(arr(db, "users"), "_id", id); }

    JsonObject userByEmail(String email) {
        for (JsonElement e : arr(db, "users"))
            if (email != null && email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) return e.getAsJsonObject();
        return null;
    }

    JsonObject member(JsonObject v, String userId) { return find(arr(v, "members"), "userId", userId); }

    JsonObject tokens() { return db.getAsJsonObject("tokens"); }

    JsonArray visiophones() { return arr(db, "visiophones"); }

    JsonArray users() { return arr(db, "users"); }

    JsonObject platforms() { return db.getAsJsonObject("platforms"); }

    // ---- helpers ----

    static String now() { return DATE.format(Instant.now()); }

    static Instant time(String date) { return DATE.parse(date, Instant::from); }

    static String newId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 24); }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a)
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static JsonObject byId(JsonArray a, String id, String what) {
        JsonObject o = find(a, "_id", id);
        if (o == null) throw new Fail(404, what + " not found.");
        return o;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    /** Copies from src the fields that the client's model class cls declares (public, inherited too). */
    static JsonObject pick(JsonObject src, Class<?> cls) {
        JsonObject out = new JsonObject();
        merge(out, src, cls);
        return out;
    }

    static void merge(JsonObject dst, JsonObject src, Class<?> cls) {
        for (Field f : cls.getFields())
            if (!Modifier.isStatic(f.getModifiers()) && src.has(f.getName())) dst.add(f.getName(), src.get(f.getName()).deepCopy());
    }

    // ---- HTTP ----

    void route(String spec, boolean auth, Handler h) {
        String[] parts = spec.split(" ", 2);
        routes.add(new Route(parts[0], Pattern.compile(parts[1].replaceAll("\\{[^/]+}", "([^/]+)")), auth, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (path.startsWith("/media/") && ex.getRequestMethod().equals("GET") && !(path.endsWith(".mp4") && rawQuery != null && rawQuery.contains("room="))) {
            if (goneMedia.contains(path)) {
                reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            boolean video = path.endsWith(".mp4");
            File f = new File(mediaDir, video ? "placeholder.mp4" : "placeholder.png");
            reply(ex, 200, video ? "video/mp4" : "image/png", Files.readAllBytes(f.toPath()));
            return;
        }
        int code = 200;
        JsonObject out;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonElement body = raw.length == 0 ? null : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            synchronized (this) {
                out = dispatch(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("x-access-token"),
                        query(ex.getRequestURI().getRawQuery()), body instanceof JsonObject ? (JsonObject) body : new JsonObject());
            }
            if (out == null) out = new JsonObject();
            if (!out.has("success")) out.addProperty("success", true);
        } catch (Fail f) {
            code = f.code;
            out = obj("success", false, "error", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = obj("success", false, "error", String.valueOf(e));
        }
        reply(ex, code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject dispatch(String method, String path, String token, Map<String, String> query, JsonObject body) {
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!r.method.equals(method) || !m.matches()) continue;
            List<String> args = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) args.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
            JsonObject user = null;
            if (r.auth) {
                String userId = token == null ? null : str(tokens(), token);
                if (userId == null) throw new Fail(401, "Invalid or missing token.");
                user = user(userId);
                if (user == null) throw new Fail(404, "User not found.");
            }
            return r.handler.run(new Call(this, user, token, args, query, body));
        }
        throw new Fail(404, "No such endpoint.");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
