/*
 * Stand-in for the LSRC API server, which cannot be had here. It answers every call of the app's
 * api/API.java at its path and with its form fields: the penal code, crime families, commentaries
 * and the update serial come from stubs/lsrc-data.json, read at start; members, their question
 * threads and messages live in memory (seeded from the same file). Every member call checks the
 * username and password, and answers {"errors": true} when they, the thread or the message are
 * wrong. Start it with: mvn -q test-compile exec:java   (listens on 127.0.0.1:8765)
 */
package lsrcapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LsrcApiStub {
    public static final int PORT = 8765;
    public static final Path DATA = Paths.get("stubs", "lsrc-data.json");
    private static final List<String> MEMBER_CALLS = List.of("/fetch/user", "/thread/create", "/send-message", "/fetch/threads", "/fetch/messages");
    private static LsrcApiStub running;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, JsonObject> members = new HashMap<>();
    private final Map<Integer, JsonObject> threads = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("LSRC API stand-in listening on http://127.0.0.1:" + port);
    }

    /** Starts the stand-in once for this process and returns it. */
    public static synchronized LsrcApiStub start(int port) throws IOException {
        if (running == null) running = new LsrcApiStub(port);
        return running;
    }

    /** Stops the running stand-in, as a server that goes down. */
    public static synchronized void stop() {
        if (running != null) running.server.stop(0);
        running = null;
    }

    private LsrcApiStub(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, JsonObject.class);
        }
        for (JsonElement m : data.getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            members.put(member.get("username").getAsString(), member);
            for (JsonElement t : member.getAsJsonArray("threads")) {
                JsonObject thread = newThread(member, t.getAsJsonObject().get("topic").getAsString());
                for (JsonElement msg : t.getAsJsonObject().getAsJsonArray("messages")) {
                    JsonObject o = msg.getAsJsonObject();
                    addMessage(thread, member, o.get("from").getAsInt(), o.get("body").getAsString());
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonElement answer = answer(ex.getRequestURI().getPath(), form);
        byte[] out = (answer == null ? "{\"error\":\"not found\"}" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(String path, Map<String, String> f) {
        switch (path) {
            case "/fetch/penal-code": return data.get("parts");
            case "/fetch/crime-families": return data.get("crime_families");
            case "/fetch/commentaries": return data.get("commentaries");
            case "/fetch/db-update-date": return result(true, "datetime_serial", data.get("datetime_serial"));
            case "/create-member": return createMember(f);
        }
        if (!MEMBER_CALLS.contains(path)) return null;
        JsonObject member = members.get(f.get("username"));
        if (member == null || !member.get("password").getAsString().equals(f.get("password"))) {
            return result(false, null, null);
        }
        String text = f.get("message_body");
        JsonObject thread = f.containsKey("thread_id") ? threads.get(Integer.parseInt(f.get("thread_id"))) : null;
        boolean own = thread != null && thread.get("username").equals(member.get("username"));
        switch (path) {
            case "/fetch/user":
                return result(true, "user", publicUser(member));
            case "/thread/create":
                if (isEmpty(text) || isEmpty(f.get("topic"))) return result(false, null, null);
                thread = newThread(member, f.get("topic"));
                addMessage(thread, member, 0, text);
                return result(true, "thread_id", thread.get("id"));
            case "/send-message":
                if (!own || isEmpty(text)) return result(false, null, null);
                addMessage(thread, member, 0, text);
                return result(true, null, null);
            case "/fetch/threads":
                JsonArray list = new JsonArray();
                for (JsonObject t : threads.values()) {
                    if (!t.get("username").equals(member.get("username"))) continue;
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"id", "topic_dv", "status", "updated_at"}) row.add(k, t.get(k));
                    list.add(row);
                }
                return result(true, "threads", list);
            case "/fetch/messages":
                return own ? result(true, "messages", thread.get("messages")) : result(false, null, null);
        }
        return null;
    }

    private JsonObject createMember(Map<String, String> f) {
        String[] fields = {"name", "username", "email", "password"};
        for (String k : fields) if (isEmpty(f.get(k))) return result(false, null, null);
        if (members.containsKey(f.get("username")) || !f.get("password").equals(f.get("password_confirmation"))) {
            return result(false, null, null);
        }
        JsonObject member = new JsonObject();
        for (String k : fields) member.addProperty(k, f.get(k));
        members.put(f.get("username"), member);
        return result(true, null, null);
    }

    private JsonObject newThread(JsonObject member, String topic) {
        JsonObject t = new JsonObject();
        t.addProperty("id", threads.size() + 1);
        t.add("username", member.get("username"));
        t.addProperty("topic_dv", topic);
        t.add("messages", new JsonArray());
        threads.put(threads.size() + 1, t);
        return t;
    }

    /** from is 0 for the member and 1 for LSRC; the status tells who wrote last. */
    private void addMessage(JsonObject thread, JsonObject member, int from, String text) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        JsonObject m = new JsonObject();
        m.addProperty("body_dv", text);
        m.addProperty("from", from);
        m.addProperty("from_name", from == 0 ? member.get("name").getAsString() : "LSRC");
        m.add("from_user", from == 0 ? publicUser(member) : gson.toJsonTree(Map.of("name", "LSRC")));
        m.addProperty("created_at", now);
        thread.getAsJsonArray("messages").add(m);
        thread.addProperty("status", from == 0 ? "waiting_for_lsrc" : "waiting_for_member");
        thread.addProperty("updated_at", now);
    }

    private JsonObject publicUser(JsonObject member) {
        JsonObject u = new JsonObject();
        for (String k : new String[]{"name", "username", "email"}) u.add(k, member.get(k));
        return u;
    }

    private static JsonObject result(boolean ok, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("errors", !ok);
        if (key != null) o.add(key, value);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
