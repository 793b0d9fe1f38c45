package backend;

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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (all of its fixed hosts), JDK only. Not the real service: it does the
 * real work over its own data so that the app's jobs can run on this machine. The app reaches it when
 * the setting {@code mytv.backend} (see README) is set: its HTTP client then sends every request for
 * the code's hosts here, with the original host in the header {@code X-Original-Host}. Each part of the
 * backend registers its routes by host and path prefix.
 * Run by hand: {@code java -cp target/test-classes backend.Backend [port]}.
 */
public final class Backend implements AutoCloseable {
    /** One route's answer. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    /** A request as the handlers see it, with the helpers to answer it. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String host;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        private byte[] body;

        Request(HttpExchange exchange, String host) {
            this.exchange = exchange;
            this.host = host;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    body = out.toByteArray();
                }
            }
            return body;
        }

        /** The url-encoded form of a POST body. */
        public Map<String, String> form() throws IOException {
            return parseForm(new String(body(), StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void json(int status, String json) throws IOException {
            send(status, "application/json; charset=utf-8", json);
        }
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final CopyOnWriteArrayList<Route> routes = new CopyOnWriteArrayList<>();

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Routes requests for {@code host} (null: any host) whose path starts with {@code prefix}. */
    public Backend route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's setting {@code mytv.backend}. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
        if (host == null) {
            host = "";
        }
        Request request = new Request(exchange, host);
        try {
            Route best = null;
            for (Route route : routes) {
                if ((route.host == null || route.host.equalsIgnoreCase(request.host))
                        && request.path.startsWith(route.prefix)
                        && (best == null || route.prefix.length() > best.prefix.length()
                            || (best.host == null && route.host != null))) {
                    best = route;
                }
            }
            if (best == null) {
                request.send(404, "text/plain", "no route for " + host + request.path);
            } else {
                best.handler.handle(request);
            }
        } catch (RuntimeException | IOException e) {
            System.err.println("backend: " + host + request.path + ": " + e);
            try {
                request.send(500, "text/plain", String.valueOf(e));
            } catch (IOException ignored) {
                // the answer had begun
            }
        } finally {
            exchange.close();
        }
    }

    public static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
