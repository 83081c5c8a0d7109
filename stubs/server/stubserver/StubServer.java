/*
 * Stand-in server program (not the real servers): one local HTTP and HTTPS server that answers for the hosts
 * the code talks to, chosen by the request's Host header. The code's URLs stay as written; the JVM's
 * http(s).proxyHost / http(s).proxyPort properties (see useAsProxy and README) send their requests to its one
 * port, where an https request (CONNECT) is tunnelled to the TLS side, whose certificate (tls/stand-in.p12, for
 * the four hosts) the JVM is told to trust.
 *   update.example      -> UpdateService   (the upgrade SDK's update server, https only)
 *   feedback.example    -> FeedbackService (the feedback SDK's server, https only)
 *   static.app.example  -> ApiService      (the app's API and static files)
 *   static.example      -> ApiService      (web resources CacheWebViewClient caches)
 * Start on its own: mvn -q test-compile exec:java (see README).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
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
import java.security.KeyStore;
import java.security.Provider;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.conscrypt.Conscrypt;

public class StubServer {

    /** One stand-in host. */
    public interface Service {
        void handle(HttpExchange exchange, String path) throws IOException;
    }

    private final UpdateService update = new UpdateService();
    private final FeedbackService feedback = new FeedbackService();
    public final ApiService api = new ApiService();
    private static final char[] PASSWORD = "stand-in".toCharArray();
    /** TLS from Conscrypt, which Robolectric installs first: the JDK's own TLS fails to start beside it. */
    private static final Provider TLS_PROVIDER = Conscrypt.newProvider();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final KeyStore keyStore = keyStore();
    private final ServerSocket front;
    private final HttpServer server;
    private final HttpsServer tls;

    private StubServer(int port) throws Exception {
        HttpHandler handler = exchange -> {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) host = exchange.getRequestURI().getHost();
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                String path = exchange.getRequestURI().getPath();
                Service service = host.equals("update.example") ? update
                        : host.equals("feedback.example") ? feedback
                        : host.equals("static.app.example") || host.equals("static.example") ? api : null;
                if (service == null) send(exchange, 404, "text/plain", "unknown host " + host);
                else if (service != api && !(exchange instanceof HttpsExchange)) send(exchange, 403, "text/plain", "https only");
                else service.handle(exchange, path);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", handler);
        server.start();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX", TLS_PROVIDER);
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", TLS_PROVIDER);
        context.init(keys.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(context));
        tls.setExecutor(executor);
        tls.createContext("/", handler);
        tls.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    executor.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * Points the JVM's HTTP and HTTPS proxy (HttpURLConnection, and the OkGo stand-in) at this server, and has
     * HttpsURLConnection trust its certificate.
     */
    public StubServer useAsProxy() throws Exception {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", TLS_PROVIDER);
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS", TLS_PROVIDER);
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return this;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        tls.stop(0);
        executor.shutdownNow();
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("/tls/stand-in.p12")) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /**
     * One connection to the port, as a proxy gets it: CONNECT (an https request) becomes a tunnel to the TLS
     * side, any other request goes to the plain side, its bytes as they are.
     */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String first = line(in);
            boolean tunnel = first.startsWith("CONNECT ");
            int to = (tunnel ? tls : server).getAddress().getPort();
            try (Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), to)) {
                if (tunnel) {
                    while (!line(in).isEmpty()) {
                        // the CONNECT request's headers
                    }
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    backend.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                executor.execute(() -> copy(in, backend));
                copy(backend.getInputStream(), c);
            }
        } catch (IOException e) {
            // the client or the server side closed
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    private static void copy(InputStream in, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) to.getOutputStream().write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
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

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = start(port);
        System.out.println("stand-in server on 127.0.0.1:" + server.port()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port() + ")");
    }
}
