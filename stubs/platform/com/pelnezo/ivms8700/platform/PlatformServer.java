package com.pelnezo.ivms8700.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the iVMS-8700 platform server (with its MAG and push endpoints), for tests and the start.
 * The real platform commands cameras, doors and alarm devices; this one keeps a small data set in memory
 * and answers the paths that constant/Constants.URL names, on 127.0.0.1 only.
 *
 * Settings (system properties, or arguments of main in the form key=value):
 * platform.port (0: any free port), platform.version ("2.6"), platform.id ("8700"),
 * platform.modules (the module list of the login answer; empty: all modules the version allows).
 */
public class PlatformServer {

    /** One HTTP call as the app sent it: query and form parameters merged, the raw body kept. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;
        public final byte[] raw;
        public final String contentType;
        public final PlatformServer server;

        Call(String method, String path, Map<String, String> params, byte[] raw, String contentType, PlatformServer server) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.contentType = contentType == null ? "" : contentType;
            this.server = server;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        /** The app asked for JSON (mimeType=json); otherwise it reads XML. */
        public boolean wantsJson() {
            return "json".equalsIgnoreCase(params.get("mimeType"));
        }

        /** The user of the session the call carries (sessionID), or null for an unknown session. */
        public String user() {
            return server.sessions.get(get("sessionID", ""));
        }
    }

    /** The answer to a call. */
    public static class Reply {
        public final int code;
        public final String type;
        public final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String type, String s) {
            return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    public final Map<String, String> settings = new HashMap<>();
    /** session id -> user name */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** syscode -> state of a resource the app changes (doors: 1 open, 2 closed, 3 always open, 4 always closed;
     * alarm devices: 1 armed, 2 disarmed) */
    public final Map<String, Integer> states = new ConcurrentHashMap<>();
    /** picture url -> bytes, served by getPic (other urls get a picture drawn for them) */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** per-server data of an area that other areas read (AlarmApi, MessageApi, VisitorApi), by the area's name */
    public final Map<String, Object> areas = new ConcurrentHashMap<>();
    /** listeners (push, talk) closed by stop() */
    public final java.util.List<java.io.Closeable> closeables = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;

    public PlatformServer(Map<String, String> settings) {
        this.settings.put("platform.port", "0");
        this.settings.put("platform.version", "2.6");
        this.settings.put("platform.id", "8700");
        this.settings.put("platform.modules", "");
        for (String key : this.settings.keySet().toArray(new String[0])) {
            String v = System.getProperty(key);
            if (v != null) {
                this.settings.put(key, v);
            }
        }
        this.settings.putAll(settings);
    }

    public String setting(String key) {
        return settings.get(key);
    }

    public double version() {
        return Double.parseDouble(settings.get("platform.version"));
    }

    /** Serves the given path ("/msp/login") with the route. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves the path for a logged-in session only; an unknown session answers 206 in the call's format. */
    public void routeSession(String path, Route route) {
        route(path, c -> c.user() == null ? expired(c) : route.handle(c));
    }

    public Set<String> paths() {
        return routes.keySet();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public PlatformServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host(), Integer.parseInt(settings.get("platform.port"))), 50);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        for (java.io.Closeable c : closeables) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(raw, StandardCharsets.UTF_8), params);
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Multipart.parse(raw, contentType, params);
            }
            Route route = routes.get(ex.getRequestURI().getPath());
            reply = route == null ? new Reply(404, "text/plain", new byte[0])
                    : route.handle(new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, raw, contentType, this));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- Shared answer helpers: envelopes {Status, Description, Params} in JSON and XML, paging ----

    /** JSON answer; params is a Map, List, array, String, Number, Boolean or null. */
    public static Reply json(int status, String description, Object params) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", status);
        m.put("Description", description);
        m.put("Params", params);
        return Reply.text("application/json;charset=UTF-8", toJson(m));
    }

    /** XML answer; paramsXml is the inner XML of Params (null: no Params element). */
    public static Reply xml(int status, String description, String paramsXml) {
        return Reply.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Status>" + status
                + "</Status><Description>" + esc(description) + "</Description>"
                + (paramsXml == null ? "" : "<Params>" + paramsXml + "</Params>") + "</Response>");
    }

    /** The answer to a call with an unknown session (206), in the format the call expects. */
    public static Reply expired(Call c) {
        return c.wantsJson() ? json(206, "session expired", null) : xml(206, "session expired", null);
    }

    /** MAG answer: the MagMessage envelope of the command with its Status and Params (inner XML). */
    public static Reply mag(int command, int status, String paramsXml) {
        return Reply.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MagMessage><Version>0.1</Version>"
                + "<Sequence>1</Sequence><CommandType>1</CommandType><Command>" + command + "</Command><Status>" + status
                + "</Status><Params>" + paramsXml + "</Params></MagMessage>");
    }

    /** Opens a TCP listener on this host (port 0: any free port); each connection is handled on its own thread. */
    public int listen(int port, java.util.function.Consumer<java.net.Socket> handler) throws IOException {
        java.net.ServerSocket server = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName(host()));
        closeables.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    java.net.Socket socket = server.accept();
                    closeables.add(socket);
                    Thread t = new Thread(() -> handler.accept(socket), "platform-tcp");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "platform-listen");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** A LinkedHashMap of key, value, key, value... */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** XML elements <key>value</key> of key, value pairs (values escaped, null: left out). */
    public static String tags(Object... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                b.append('<').append(kv[i]).append('>').append(esc(String.valueOf(kv[i + 1]))).append("</").append(kv[i]).append('>');
            }
        }
        return b.toString();
    }

    /** Page curPage (from 1) of numPerPage items. */
    public static <T> java.util.List<T> page(java.util.List<T> all, int curPage, int numPerPage) {
        int from = Math.max(0, (curPage - 1) * numPerPage);
        return from >= all.size() ? new java.util.ArrayList<T>() : new java.util.ArrayList<T>(all.subList(from, Math.min(all.size(), from + numPerPage)));
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String toJson(Object o) {
        if (o == null) {
            return "null";
        } else if (o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        } else if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return b.append('}').toString();
        } else if (o instanceof Iterable || o instanceof Object[]) {
            StringBuilder b = new StringBuilder("[");
            for (Object x : o instanceof Object[] ? java.util.Arrays.asList((Object[]) o) : (Iterable<?>) o) {
                b.append(b.length() > 1 ? "," : "").append(toJson(x));
            }
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> settings = new HashMap<>();
        for (String a : args) {
            int eq = a.indexOf('=');
            settings.put(a.substring(0, eq), a.substring(eq + 1));
        }
        PlatformServer server = Platform.create(settings).start();
        System.out.println("iVMS-8700 platform stand-in on " + server.host() + ":" + server.port());
        Thread.currentThread().join();
    }
}
