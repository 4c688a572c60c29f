// Stand-in for the SDK's platform server, which can't be had here: keeps accounts in memory
// and answers the SDK's actions for real.
// Run alone: java stubs/server/PlatformServer.java [port]   (default 8790, binds 127.0.0.1)
// In tests:  PlatformServer s = PlatformServer.start(port); ... s.stop();
// Requests are served concurrently but handled one at a time under the instance's lock; the public
// collections are synchronized wrappers (hold the server's lock to iterate them while it runs).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlatformServer {
    public final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, List<Map<String, String>>> popups = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Set<String> blocked = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, Integer> vipCounts = Collections.synchronizedMap(new HashMap<>());
    public final List<String> words = Collections.synchronizedList(new ArrayList<>(List.of("badword", "darn")));
    public volatile String wordsVersion = "1";
    /** The purchase tokens pay-verify has seen; it refuses these. */
    public final Set<String> purchaseTokens = Collections.synchronizedSet(new HashSet<>());

    private static final String APP_KEY = "demo-key";
    private static final String APP_SECURITY = "demo-secret";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> byEmail = new HashMap<>();
    private final Map<String, String> byDevice = new HashMap<>();
    private final Map<String, String> byThird = new HashMap<>();
    private long nextId = 100001;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;

    private static final class Account {
        String id, email = "", password = "", token = "", thirdType;
    }

    /** Thrown by handlers to answer with a non-200 resultCode. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        defaults();
    }

    public static PlatformServer start(int port) throws IOException {
        PlatformServer server = new PlatformServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return base;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        PlatformServer server = start(port);
        System.out.println("PlatformServer listening on " + server.base());
        Thread.currentThread().join();
    }

    private void defaults() {
        String[][] values = {
            {"isOpenTPPDiscount", "1"}, {"isOpenChangePay", "0"}, {"trackingOpenVersion", "2"},
            {"googleWebClientId", "web-client-id"}, {"googleId", "google-app-id"}, {"FBid", "fb-app-id"},
            {"naverId", ""}, {"ShowHuaweiLoginOnly", "0"}, {"isOpenHwLogin", "1"}, {"isHideGuestLogin", "0"},
            {"backCancelDialogEnable", "1"}, {"isShowCustomerService", "1"}, {"krAccountCenterEnable", "1"},
            {"isOpenAccountDelete", "1"}, {"agreementHtml", ""}, {"CSAMessageWord", base + "words-info"},
            {"CSAMessageReport", base + "words-report"}, {"google_btn_text", "Player"},
            {"productIds", "gem_small,gem_large"}, {"cafeUrl", base + "page/cafe"},
            {"feedbackUrl", base + "page/feedback"}, {"vipCustomerServiceUrl", base + "page/vip"},
            {"tppMallUrl", base + "page/tpp-mall"},
        };
        for (String[] kv : values) {
            config.put(kv[0], kv[1]);
        }
        popups.put("1", new ArrayList<>(List.of(Map.of("popType", "notice", "message", "Welcome to the game"),
                Map.of("popType", "event", "message", "Double rewards this weekend"))));
        popups.put("10", new ArrayList<>(List.of(Map.of("popType", "notice", "message", "You reached level 10"))));
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("page/")) {
                String name = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                send(ex, "text/html; charset=utf-8", "<!doctype html><html><head><meta charset=\"utf-8\"><title>"
                        + name + "</title></head><body><h1>" + name + "</h1></body></html>");
                return;
            }
            if (path.equals("words.json")) {
                send(ex, JSON_TYPE, json(List.copyOf(words)));
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String message = "ok";
            Object data;
            try {
                synchronized (this) {
                    data = handle(path, parseBody(text));
                }
            } catch (Failure f) {
                code = f.code;
                message = f.getMessage();
                data = map();
            }
            send(ex, JSON_TYPE, json(map("resultCode", code, "message", message, "data", data)));
        }
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBody(String text) throws Failure {
        try {
            Object value = text.isBlank() ? map() : new JsonReader(text).document();
            if (value instanceof Map) {
                return (Map<String, Object>) value;
            }
        } catch (RuntimeException e) {
            throw new Failure(400, "Invalid JSON body: " + e.getMessage());
        }
        throw new Failure(400, "Body must be a JSON object");
    }

    // ---- actions ----

    private Object handle(String action, Map<String, Object> b) throws Failure {
        switch (action) {
            case "init":
                return new LinkedHashMap<>(config);
            case "guest":
                return linked(byDevice, need(b, "deviceId"), "guest");
            case "register": {
                String email = email(b);
                String password = need(b, "password");
                if (byEmail.containsKey(email)) {
                    throw new Failure(409, "Email is already registered");
                }
                Account a = create("email");
                a.email = email;
                a.password = password;
                byEmail.put(email, a.id);
                return login(a, true);
            }
            case "login": {
                Account a = accounts.get(byEmail.get(email(b)));
                if (a == null || !a.password.equals(need(b, "password"))) {
                    throw new Failure(401, "Wrong email or password");
                }
                a.thirdType = "email";
                return login(a, false);
            }
            case "upgrade": {
                Account a = authed(b);
                String email = email(b);
                String password = need(b, "password");
                String owner = byEmail.get(email);
                if (owner != null && !owner.equals(a.id)) {
                    throw new Failure(409, "Email is already registered");
                }
                byEmail.remove(a.email);
                a.email = email;
                a.password = password;
                a.thirdType = "email";
                byEmail.put(email, a.id);
                return user(a, false);
            }
            case "token":
                return user(authed(b), false);
            case "third": {
                String type = need(b, "thirdType");
                String key = !str(b, "id").isEmpty() ? str(b, "id")
                        : !str(b, "idToken").isEmpty() ? str(b, "idToken") : str(b, "token");
                if (key.isEmpty()) {
                    throw new Failure(400, "Missing id, idToken and token");
                }
                return linked(byThird, type + ":" + key, type);
            }
            case "password-reset-request":
                if (!byEmail.containsKey(email(b))) {
                    throw new Failure(404, "No account with that email");
                }
                return map();
            case "account-center":
            case "delete-account":
                return map("url", base + "page/" + action + "?accountId=" + encode(authed(b).id));
            case "pay-verify":
                if (!purchaseTokens.add(need(b, "purchaseToken"))) {
                    throw new Failure(409, "Purchase token already used");
                }
                return map();
            case "tpp-url":
                return map("url", base + "page/tpp?accountId=" + encode(str(b, "accountId"))
                        + "&level=" + encode(str(b, "level")));
            case "event":
                events.add(b);
                return map();
            case "popup": {
                String type = str(b, "popType");
                List<Object> list = new ArrayList<>();
                for (Map<String, String> p : popups.getOrDefault(str(b, "level"), List.of())) {
                    if (type.isEmpty() || type.equals(p.get("popType"))) {
                        list.add(map("popType", p.get("popType"), "message", p.get("message")));
                    }
                }
                return map("popups", list);
            }
            case "odm":
                return map("block", blocked.contains(str(b, "accountId")));
            case "vip-message":
                return map("count", vipCounts.getOrDefault(str(b, "accountId"), 0));
            case "translate":
                if (!APP_KEY.equals(str(b, "appKey")) || !APP_SECURITY.equals(str(b, "appSecurity"))) {
                    throw new Failure(401, "Wrong appKey or appSecurity");
                }
                return map("text", "[" + str(b, "language") + "] " + str(b, "content"));
            case "words-info":
                return map("url", base + "words.json", "version", wordsVersion);
            case "words-report": {
                String content = str(b, "content").toLowerCase(Locale.ROOT);
                boolean hit = words.stream().anyMatch(w -> !w.isEmpty() && content.contains(w.toLowerCase(Locale.ROOT)));
                return map("disable", hit ? 1 : 0);
            }
            default:
                throw new Failure(404, "Unknown action: " + action);
        }
    }

    private Account create(String thirdType) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.thirdType = thirdType;
        accounts.put(a.id, a);
        return a;
    }

    /** Logs into the account linked to key (a device or third-party id), making it on first use. */
    private Map<String, Object> linked(Map<String, String> links, String key, String thirdType) {
        String id = links.get(key);
        Account a = id == null ? create(thirdType) : accounts.get(id);
        links.put(key, a.id);
        a.thirdType = thirdType;
        return login(a, id == null);
    }

    private Map<String, Object> login(Account a, boolean created) {
        a.token = String.format("%032x", new BigInteger(128, RANDOM));
        return user(a, created);
    }

    private static Map<String, Object> user(Account a, boolean created) {
        return map("accountId", a.id, "token", a.token, "email", a.email,
                "isRegister", created ? 1 : 0, "thirdType", a.thirdType);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return m;
    }

    private Account authed(Map<String, Object> b) throws Failure {
        Account a = accounts.get(str(b, "accountId"));
        if (a == null || a.token.isEmpty() || !a.token.equals(str(b, "token"))) {
            throw new Failure(401, "Invalid accountId or token");
        }
        return a;
    }

    private static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        return v == null ? "" : v instanceof String ? (String) v : json(v); // 100003 -> "100003"
    }

    private static String need(Map<String, Object> b, String key) throws Failure {
        String v = str(b, key);
        if (v.isEmpty()) {
            throw new Failure(400, "Missing " + key);
        }
        return v;
    }

    private static String email(Map<String, Object> b) throws Failure {
        return need(b, "email").toLowerCase(Locale.ROOT);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- minimal JSON ----

    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                int k = "\"\\\n\r\t".indexOf(c);
                if (k >= 0) {
                    sb.append('\\').append("\"\\nrt".charAt(k));
                } else {
                    sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            sb.append('"');
        } else if (v instanceof Map || v instanceof Iterable) {
            boolean isMap = v instanceof Map;
            sb.append(isMap ? '{' : '[');
            int n = 0;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (Iterable<?>) v) {
                sb.append(n++ > 0 ? "," : "");
                if (isMap) {
                    write(sb, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    sb.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                write(sb, o);
            }
            sb.append(isMap ? '}' : ']');
        } else if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
            sb.append(((Double) v).longValue());
        } else {
            sb.append(v); // Number, Boolean or null
        }
    }

    /** Recursive-descent reader; numbers come back as Double. Throws IllegalArgumentException. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object document() {
            Object v = value();
            if (peek() != 0) {
                throw error("trailing characters");
            }
            return v;
        }

        private Object value() {
            char c = peek();
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                i++;
                for (int n = 0; peek() != close; n++) {
                    if (n > 0) {
                        expect(',');
                    }
                    if (c == '[') {
                        list.add(value());
                        continue;
                    }
                    if (peek() != '"') {
                        throw error("expected key");
                    }
                    String key = string();
                    expect(':');
                    m.put(key, value());
                }
                i++;
                return c == '{' ? m : list;
            }
            if (c == '"') {
                return string();
            }
            for (String lit : new String[] {"true", "false", "null"}) {
                if (s.startsWith(lit, i)) {
                    i += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.parseDouble(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error(start == s.length() ? "unexpected end" : "unexpected character");
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                } else if (c != '\\') {
                    sb.append(c);
                } else if (i < s.length() && s.charAt(i) == 'u' && i + 5 <= s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else if (i < s.length()) {
                    char e = s.charAt(i++);
                    int k = "nrtbf".indexOf(e);
                    sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
                }
            }
            throw error("unterminated string");
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i < s.length() ? s.charAt(i) : 0;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }
    }
}
