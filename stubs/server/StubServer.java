// Stands in for the app's backend (the /apph/... server under parameter SERVER, which can't be
// had): a plain JDK HTTP server on 127.0.0.1 that serves the endpoints the app calls, in the shapes
// the app's code parses, answering from the data held by Store (seeded from seed.json).
// Start: new StubServer(port).start() ... stop(), or java server.StubServer PORT.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One request: path, its parameters (query, form or JSON body fields), headers, body. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> p = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";
        public JsonObject json;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String k) {
            return get(k, "");
        }

        public String get(String k, String def) {
            String v = p.get(k);
            return v == null ? def : v;
        }

        /** A parameter that holds JSON text (data=, json=), or the JSON body; empty when none. */
        public JsonObject obj(String k) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) {
                try {
                    JsonElement e = JsonParser.parseString(v);
                    if (e.isJsonObject()) return e.getAsJsonObject();
                } catch (Exception ignored) {
                }
            }
            return json != null ? json : new JsonObject();
        }
    }

    /** An answer other than JSON (PDF, image, text). */
    public static final class Raw {
        final int code;
        final String type;
        final byte[] bytes;

        public Raw(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final Gson GSON = new Gson();

    private final int port;
    public final Store store;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefix = new LinkedHashMap<>();
    private HttpServer http;
    private ServerSocket front;
    private ExecutorService pool;

    public StubServer(int port) {
        this(port, new Store());
    }

    public StubServer(int port, Store store) {
        this.port = port;
        this.store = store;
        new Endpoints(this, store).register();
    }

    void on(String path, Handler h) {
        exact.put(path, h);
    }

    void onPrefix(String path, Handler h) {
        prefix.put(path, h);
    }

    public int getPort() {
        return front != null ? front.getLocalPort() : port;
    }

    /**
     * Binds 127.0.0.1:port. The JDK server sits behind a small relay on that port, which
     * percent-encodes what the app puts raw in its query strings (JSON in data=, spaces): the
     * device's HTTP stack encodes those, the JVM's sends them as they are and the JDK server
     * refuses such a request line.
     */
    public synchronized StubServer start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, lo);
        pool.execute(this::acceptLoop);
        return this;
    }

    public synchronized void stop() {
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
        }
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        front = null;
        http = null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = new StubServer(port).start();
        System.out.println("Stub server on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    // ---- relay ----

    private void acceptLoop() {
        ServerSocket ss = front;
        while (ss != null && !ss.isClosed()) {
            try {
                Socket c = ss.accept();
                try {
                    pool.execute(() -> relay(c));
                } catch (java.util.concurrent.RejectedExecutionException stopped) {
                    // accepted while stop() ran: closed, so the app's request fails now, not at its read timeout
                    c.close();
                    return;
                }
            } catch (IOException e) {
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') line.write(b);
            if (line.size() == 0) return;
            OutputStream bo = back.getOutputStream();
            // One request per connection: the relay asks the JDK server to close after answering.
            bo.write((fixRequestLine(line.toString(StandardCharsets.ISO_8859_1.name()).trim()) + "\r\nConnection: close\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            bo.flush();
            Thread up = new Thread(() -> pipe(in, bo));
            up.setDaemon(true);
            up.start();
            pipe(back.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** "GET /a?x={"b": 1} HTTP/1.1" becomes "GET /a?x=%7B%22b%22:%201%7D HTTP/1.1". */
    static String fixRequestLine(String l) {
        int s1 = l.indexOf(' '), s2 = l.lastIndexOf(' ');
        if (s1 < 0 || s2 <= s1) return l;
        String target = l.substring(s1 + 1, s2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char ch = target.charAt(i);
            boolean pctOk = ch == '%' && i + 2 < target.length() && isHex(target.charAt(i + 1)) && isHex(target.charAt(i + 2));
            if (ch <= 0x20 || ch >= 0x7f || "\"<>\\^`{|}[]".indexOf(ch) >= 0 || (ch == '%' && !pctOk)) {
                // the line was read a byte a char: each char is one byte of the client's UTF-8
                sb.append('%').append(String.format("%02X", ch & 0xff));
            } else {
                sb.append(ch);
            }
        }
        return l.substring(0, s1 + 1) + sb + l.substring(s2);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req r = parse(ex);
            Handler h = exact.get(r.path);
            if (h == null) {
                String best = null;
                for (String pre : prefix.keySet())
                    if (r.path.startsWith(pre) && (best == null || pre.length() > best.length())) best = pre;
                if (best != null) h = prefix.get(best);
            }
            if (h == null) {
                code = 404;
                out = error("no such endpoint: " + r.path);
            } else {
                synchronized (store) {
                    out = h.handle(r);
                }
            }
        } catch (Exception e) {
            code = 500;
            out = error(e.toString());
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            code = ((Raw) out).code;
            type = ((Raw) out).type;
            bytes = ((Raw) out).bytes;
        } else {
            String s = out instanceof String ? (String) out : GSON.toJson(out instanceof JsonElement ? out : GSON.toJsonTree(out));
            bytes = s.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", "0");
        o.addProperty("msj", msg);
        o.addProperty("mje", msg);
        return o;
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet())
            if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        r.body = new String(body, StandardCharsets.UTF_8);
        String t = r.body.trim();
        String ctype = r.headers.getOrDefault("content-type", "");
        if (t.startsWith("{") || ctype.contains("json")) {
            try {
                JsonElement e = JsonParser.parseString(t);
                if (e.isJsonObject()) {
                    r.json = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> f : r.json.entrySet())
                        r.p.putIfAbsent(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
                }
            } catch (Exception ignored) {
            }
        } else if (!t.isEmpty() && !ctype.startsWith("multipart")) {
            form(t, r.p);
        }
        // Auth tokens set as headers count as the authorization parameter.
        if (!r.p.containsKey("authorization") && r.headers.containsKey("authorization"))
            r.p.put("authorization", r.headers.get("authorization"));
        return r;
    }

    private static void form(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            into.put(dec(k), dec(v));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
