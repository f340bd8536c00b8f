// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1:18080 only.
 * GET/POST /schools                         the school directory
 * POST     /school/{code}/comm/login        login; the whole reply text becomes the session key
 * POST     /school/{code}/comm/busService   service calls, dispatched by the "code" field to a Command
 */
public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    private static StubServer instance;

    private final Map<String, Command> commands = new HashMap<>();
    /** codes served without a session (e.g. the password reset from the login screen) */
    private final java.util.Set<String> openCodes = new java.util.HashSet<>();
    /**
     * school code -> school record (schoolName, cityName, schoolCode, id, introduceIsOpean, appKey).
     * appKey is the school's fixed key: the app sends it with a userId where it has no session
     * (the caller-ID popup, replies from a pushed message).
     */
    private final Map<String, JSONObject> schools = new LinkedHashMap<>();
    /** school code -> its data (tables, "accounts" among them). */
    private final Map<String, Store> stores = new HashMap<>();
    /** issued key text -> {school code, account id}. Kept over reset: the seed gives the same accounts. */
    private final Map<String, String[]> keys = new HashMap<>();
    private HttpServer http;

    private StubServer() {
        Commands.registerAll(this);
        load();
    }

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            StubServer s = new StubServer();
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            // Each Robolectric sandbox loads this class anew: stop the copy another sandbox started.
            Object previous = System.getProperties().get("stubserver.http");
            if (previous instanceof HttpServer) {
                ((HttpServer) previous).stop(0);
            }
            s.http = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
            System.getProperties().put("stubserver.http", s.http);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            instance = s;
        }
        return instance;
    }

    /** Re-seeds all data from seed.json (starting the server if needed). */
    public static synchronized void reset() throws IOException {
        StubServer s = start();
        synchronized (s) {
            s.load();
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in school server on " + BASE_URL);
    }

    /** Adds or replaces the command for a 4-digit service code. */
    public synchronized void register(String code, Command c) {
        commands.put(code, c);
    }

    /** Like register, for a command that callers may use without logging in. */
    public synchronized void registerOpen(String code, Command c) {
        commands.put(code, c);
        openCodes.add(code);
    }

    /** One school's data (null for an unknown code). */
    public synchronized Store store(String schoolCode) {
        return stores.get(schoolCode);
    }

    private void load() {
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("/stubserver/seed.json not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
        schools.clear();
        stores.clear();
        for (Object o : seed.getJSONArray("schools")) {
            JSONObject school = (JSONObject) o;
            String code = school.getString("schoolCode");
            Store store = new Store();
            JSONObject tables = school.getJSONObject("tables");
            if (tables != null) {
                for (String name : tables.keySet()) {
                    for (Object row : tables.getJSONArray(name)) store.table(name).add((JSONObject) row);
                }
            }
            for (Object acc : school.getJSONArray("accounts")) store.table("accounts").add((JSONObject) acc);
            JSONObject info = new JSONObject(true);
            for (String f : new String[] {"schoolName", "cityName", "schoolCode", "id", "introduceIsOpean", "appKey"}) {
                info.put(f, school.get(f));
            }
            schools.put(code, info);
            stores.put(code, store);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = readForm(ex);
            String[] parts = ex.getRequestURI().getPath().split("/");
            // "/schools" -> ["", "schools"]; "/school/1001/comm/login" -> ["", "school", "1001", "comm", "login"]
            if (ImageFiles.serve(ex, parts, this)) return;
            String page = parts.length == 3 && parts[1].equals("pages") ? page(parts[2]) : null;
            int status;
            String reply;
            synchronized (this) {
                if (parts.length == 2 && parts[1].equals("schools")) {
                    status = 200;
                    reply = directory();
                } else if (parts.length == 5 && parts[1].equals("school") && parts[3].equals("comm")
                        && stores.containsKey(parts[2]) && parts[4].equals("login")) {
                    status = 200;
                    reply = login(parts[2], form);
                } else if (parts.length == 5 && parts[1].equals("school") && parts[3].equals("comm")
                        && stores.containsKey(parts[2]) && parts[4].equals("busService")) {
                    String[] r = service(parts[2], form);
                    status = Integer.parseInt(r[0]);
                    reply = r[1];
                } else if (page != null) {
                    status = 200;
                    reply = page;
                } else {
                    status = 404;
                    reply = "";
                }
            }
            send(ex, status, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "服务器错误：" + e);
        }
    }

    /** A static page from /stubserver/pages/ (null if there is none). */
    private static String page(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/pages/" + name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String directory() {
        JSONArray list = new JSONArray();
        for (JSONObject s : schools.values()) {
            JSONObject o = new JSONObject(true);
            o.put("schoolName", s.get("schoolName"));
            o.put("cityName", s.get("cityName"));
            o.put("schoolCode", s.get("schoolCode"));
            o.put("schoolUrl", BASE_URL + "/school/" + s.getString("schoolCode"));
            o.put("introduceIsOpean", s.get("introduceIsOpean"));
            list.add(o);
        }
        return list.toJSONString();
    }

    private String login(String school, Map<String, String> form) {
        String user = form.get("username");
        String sent = form.get("password");
        JSONObject account = null;
        for (JSONObject a : stores.get(school).table("accounts")) {
            if (a.getString("userName") != null && a.getString("userName").equals(user)) account = a;
        }
        JSONObject reply = new JSONObject(true);
        if (account == null || sent == null || !passwordMatches(sent, account.getString("password"))) {
            reply.put("errorCode", "1");
            reply.put("errorMsg", "用户名或密码错误");
            return reply.toJSONString();
        }
        JSONObject info = new JSONObject(true);
        info.putAll(account);
        info.remove("password");
        reply.put("errorCode", "0");
        reply.put("errorMsg", info.toJSONString());
        String text = reply.toJSONString();
        keys.put(text, new String[] {school, account.getString("id")});
        return text;
    }

    /** The app sends md5(password) for passwords shorter than 22 chars, else the password itself. */
    private static boolean passwordMatches(String sent, String stored) {
        if (stored == null) return false;
        if (sent.equalsIgnoreCase(md5(stored))) return true;
        return sent.length() >= 22 && sent.equals(stored);
    }

    /** Returns {http status, reply text}. */
    private String[] service(String school, Map<String, String> form) throws Exception {
        String[] session = form.get("key") == null ? null : keys.get(form.get("key"));
        Store store = stores.get(school);
        JSONObject caller = session == null || !session[0].equals(school) ? null : store.find("accounts", session[1]);
        if (caller == null && form.get("key") != null && form.get("key").equals(schools.get(school).getString("appKey"))) {
            caller = store.find("accounts", form.get("userId"));
        }
        if (caller == null && !openCodes.contains(form.get("code"))) return new String[] {"401", ""};
        Command c = commands.get(form.get("code"));
        if (c == null) return new String[] {"404", ""};
        return new String[] {"200", c.handle(new Request(form, caller, store))};
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseInto(form, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        parseInto(form, buf.toString(StandardCharsets.UTF_8));
        return form;
    }

    private static void parseInto(Map<String, String> form, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String t = text.trim();
        boolean json = t.startsWith("{") || t.startsWith("[");
        boolean html = t.startsWith("<");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : html ? "text/html" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
