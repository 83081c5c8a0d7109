/*
 * Stand-in server program (not the real servers): one local HTTP server that answers for the hosts the
 * code talks to, chosen by the request's Host header. The code's URLs stay as written; the JVM's
 * http.proxyHost / http.proxyPort properties (see useAsProxy and README) send their requests here.
 *   update.example      -> UpdateService   (the upgrade SDK's update server)
 *   feedback.example    -> FeedbackService (the feedback SDK's server)
 *   static.app.example  -> ApiService      (the app's API and static files)
 *   static.example      -> ApiService      (web resources CacheWebViewClient caches)
 * Start on its own: mvn -q test-compile exec:java (see README).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One stand-in host. */
    public interface Service {
        void handle(HttpExchange exchange, String path) throws IOException;
    }

    private final UpdateService update = new UpdateService();
    private final FeedbackService feedback = new FeedbackService();
    public final ApiService api = new ApiService();
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) host = exchange.getRequestURI().getHost();
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                String path = exchange.getRequestURI().getPath();
                Service service = host.equals("update.example") ? update
                        : host.equals("feedback.example") ? feedback
                        : host.equals("static.app.example") || host.equals("static.example") ? api : null;
                if (service == null) send(exchange, 404, "text/plain", "unknown host " + host);
                else service.handle(exchange, path);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy (HttpURLConnection, and the OkGo stand-in) at this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- helpers for the services ----

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query parameters and, for a url-encoded form body, its fields. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Sends a file of the data folder, or 404 when there is no such file. */
    public static void sendFile(HttpExchange exchange, String name, String type) throws IOException {
        byte[] data = name.contains("..") ? null : resource(name);
        if (data == null) send(exchange, 404, "text/plain", "no such file " + name);
        else send(exchange, 200, type, data);
    }

    /** A file from the data folder (stubs/data, on the class path), or null. */
    public static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            if (in == null) return null;
            return in.readAllBytes();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = start(port);
        System.out.println("stand-in server on 127.0.0.1:" + server.port()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
    }
}
