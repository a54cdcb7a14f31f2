// Stands in for the endpoint verifier, the outside server that dialogs.ServerConfigDialog asks
// (its BASE_URL_V2 + "/verif/endpoint") whether a server address typed by the user is one of the
// app's backends; that server can't be had. A plain JDK HTTP server on 127.0.0.1 that answers
// from what it can check itself: whether the address given answers the app's login path
// ("/apph/login/app") in the app's shape (a JSON object with "res"). It can't check the password
// of the test mode (the vendor's), so it ignores it.
// The start and the tests point the verifier's address at it with the JVM's proxy settings
// (http.proxyHost/http.proxyPort: start.Screens.startServer); any other outside address sent
// there is answered 404.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class EndpointVerifier {
    private final int port;
    private HttpServer http;

    public EndpointVerifier(int port) {
        this.port = port;
    }

    public synchronized EndpointVerifier start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 20);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "endpoint-verifier");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public int getPort() {
        return http != null ? http.getAddress().getPort() : port;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /**
     * POST /verif/endpoint?authorization=..&endpoint=ADDRESS&password=..: res "1" when ADDRESS
     * answers the app's login path, else "0" ("2" for a test address, "http://test.host").
     */
    private void serve(HttpExchange ex) throws IOException {
        int code = 404;
        StubServer.Req r = StubServer.parse(ex);
        JsonObject out;
        if ("/verif/endpoint".equals(r.path)) {
            String endpoint = r.get("endpoint").trim();
            code = 200;
            out = new JsonObject();
            out.addProperty("res", answersLogin(endpoint) ? "1" : endpoint.contains("://test.") ? "2" : "0");
        } else {
            out = StubServer.error("no such endpoint: " + r.path);
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Whether ADDRESS/apph/login/app answers 200 with a JSON object that carries "res". */
    static boolean answersLogin(String endpoint) {
        if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) return false;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(endpoint.replaceAll("/+$", "") + "/apph/login/app").openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try {
                if (c.getResponseCode() != 200) return false;
                try (InputStream in = c.getInputStream()) {
                    return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().has("res");
                }
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
