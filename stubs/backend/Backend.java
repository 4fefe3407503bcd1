package backend;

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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTP server on loopback that keeps its state in
 * memory while it runs. Each part of the app registers the routes its jobs call (see the *Routes classes beside
 * this one). {@link #start()} takes a free port and points the app at it through api.request.BackendSetting.
 */
public final class Backend {

    /** Answers one request with the text the app reads. */
    public interface Route {
        String answer(Request request) throws Exception;
    }

    /** Answers one request with bytes, such as an image; null answers "not found". */
    public interface BytesRoute {
        byte[] answer(Request request) throws Exception;
    }

    /** One request: its path, and its query and form parameters together (form values win). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String contentType;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.contentType = contentType;
            this.body = body;
        }

        public String param(String key) {
            return params.get(key);
        }
    }

    /** The backend setting as it stood before the stand-in first set it (the test JVM's, or none). */
    private static final String PRESET = System.getProperty(api.request.BackendSetting.PROPERTY);

    private static Backend current;
    private static int lastPort = presetPort(0);

    private HttpServer server;
    private final int port;
    private final Map<String, BytesRoute> routes = new ConcurrentHashMap<>();

    private Backend(int port) throws IOException {
        server = serve(port);
        this.port = server.getAddress().getPort();
        // Set before the routes register, so that the socket ports they map (mapPort) are kept.
        System.setProperty(api.request.BackendSetting.PROPERTY, "127.0.0.1:" + port());
        Routes.registerAll(this);
        server.start();
    }

    /**
     * Starts a fresh stand-in on a free loopback port and sets the app's backend setting to it. A restart keeps
     * the port of the last one, since the app reads some of its addresses once.
     */
    public static synchronized Backend start() throws IOException {
        try {
            return start(lastPort);
        } catch (java.net.BindException e) {
            return start(0);
        }
    }

    /** As {@link #start()}, on the given loopback port (0 takes a free one). */
    public static synchronized Backend start(int port) throws IOException {
        stop();
        current = new Backend(port);
        lastPort = current.port();
        return current;
    }

    private HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        return server;
    }

    /** Takes the stand-in out of reach, as a backend that is down: its port refuses connections; its state stays. */
    public synchronized void down() {
        server.stop(0);
    }

    /** Serves again after {@link #down()}, on the same port, with the same state and routes. */
    public synchronized void up() throws IOException {
        server = serve(port);
        server.start();
    }

    public static synchronized Backend current() {
        return current;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            Routes.stopAll(current);
            current = null;
        }
    }

    /** The port that the preset setting gives for a code's socket port (0: its HTTP port); 0 when it gives none. */
    static int presetPort(int codePort) {
        if (PRESET == null || PRESET.trim().isEmpty()) {
            return 0;
        }
        for (String pair : PRESET.trim().split(",")) {
            String[] parts = codePort == 0 ? pair.split(":") : pair.split("=");
            if (parts.length == 2 && (codePort == 0 || parts[0].trim().equals(String.valueOf(codePort)))) {
                return Integer.parseInt(parts[1].trim());
            }
        }
        return 0;
    }

    public int port() {
        return port;
    }

    /** Adds a socket port to the setting: the code's port {@code codePort} is served at {@code port} here. */
    public void mapPort(int codePort, int port) {
        String key = api.request.BackendSetting.PROPERTY;
        System.setProperty(key, System.getProperty(key) + "," + codePort + "=" + port);
    }

    /** A path such as "/login" answers that path and the paths below it ("/account" answers "/account/7"). */
    public void route(String path, Route route) {
        routes.put(path, request -> {
            String text = route.answer(request);
            QueueRoutes.sent(request.param("verify"), request.params.values(), text);
            return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        });
    }

    /** As {@link #route}, for answers in bytes. */
    public void routeBytes(String path, BytesRoute route) {
        routes.put(path, route);
    }

    /** Runs the stand-in alone: {@code java backend.Backend [port]}; it serves until the process ends. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at http://127.0.0.1:" + backend.port() + "; point the app at it with -D"
                + api.request.BackendSetting.PROPERTY + "=" + System.getProperty(api.request.BackendSetting.PROPERTY));
    }

    private BytesRoute find(String path) {
        for (String p = path; !p.isEmpty(); p = p.substring(0, Math.max(0, p.lastIndexOf('/')))) {
            BytesRoute route = routes.get(p);
            if (route != null) {
                return route;
            }
        }
        return routes.get("/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath();
            BytesRoute route = find(path);
            answer = route == null ? null : route.answer(new Request(exchange.getRequestMethod(), path, params, contentType, body));
            if (answer == null) {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
