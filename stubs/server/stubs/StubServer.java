/*
 * Stand-in for the servers the app talks to (the team feed and the other hosts the code names), which can't be
 * had here: one local HTTP server on this machine. The app's hosts are settings (string resources, config)
 * pointed at http://localhost:PORT/. Each area registers its handlers in start(); documents come from stubs/data.
 * Tests and the README's start command start it; it keeps its state in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int PORT = 8765;
    public static final Path DATA = Paths.get("stubs", "data");
    /** A system property, set JVM-wide once a class loader's server serves the port. */
    private static final String RUNNING = "stubs.server.running";
    private static HttpServer server;

    private StubServer() {}

    /**
     * Starts the server once per JVM: where another class loader of this JVM already serves the port, that one
     * serves; where another process holds it (another run on this machine), this waits for it, two minutes at most.
     */
    public static synchronized void start() {
        if (server != null || Boolean.getBoolean(RUNNING)) return;
        for (long end = System.currentTimeMillis() + 120000; server == null; ) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("port " + PORT + " stays taken", e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.setExecutor(Executors.newCachedThreadPool());
        // areas register their handlers here
        server.createContext("/tms/", new TmsServer());
        server.createContext("/signon/", new SignOnServer());
        server.createContext("/snapbatch/", new SnapBatchServer());
        server.createContext("/quadatro/", new QuadatroServer());
        server.createContext("/feed/", new FeedServer());
        server.createContext("/smartlink/", new SmartLinkServer());
        server.createContext("/signon/member/", new MemberServer());
        server.createContext(KeepsakeServer.CONTEXT, new KeepsakeServer());
        server.createContext("/social/", new SocialServer());
        server.createContext("/push/", new PushServer());
        server.start();
        System.setProperty(RUNNING, "true");
    }

    public static byte[] data(String path) throws IOException {
        return Files.readAllBytes(DATA.resolve(path));
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    public static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
