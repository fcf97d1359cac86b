// Backend stand-in for the app's servers (content, remote settings, filters, social, image upload, cross-promotion), which no run may reach: one HTTP server on 127.0.0.1 that keeps its state in memory, seeded from stubs/backend/data.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app reaches each of its servers at {@code http://127.0.0.1:PORT/<server host>/<path>} (see
 * the app's api.BackendUrls), so the first path segment names the server and the rest is the
 * path the app asked for. Every server also serves the seed files under /files/NAME.
 * <p>
 * Start: {@code BackendServer.start(0)} (any free port; {@link #url()} tells which) and
 * {@link #stop()}, or {@code main [port]} (default {@value #DEFAULT_PORT}).
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 8077;

    /** A handler of one method and path. */
    interface Route {
        Reply handle(Req request) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, Route> prefixes = new ConcurrentHashMap<String, Route>();

    private BackendServer(int port) throws IOException {
        ContentRoutes content = new ContentRoutes();
        content.register(this);
        new SocialRoutes(content).register(this);
        prefix("GET", "/files/", content::seedFile);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0: any free port), with the seed state. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** "http://127.0.0.1:PORT": the value for the app's setting calvanix.backend. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    void prefix(String method, String pathPrefix, Route route) {
        prefixes.put(method + " " + pathPrefix, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req request = new Req(exchange);
            reply = dispatch(request);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        for (String[] header : reply.headers) {
            exchange.getResponseHeaders().add(header[0], header[1]);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply dispatch(Req request) throws Exception {
        String key = request.method + " " + request.path;
        Route route = routes.get(key);
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                if (key.startsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
        }
        if (route == null) {
            return Reply.status(404, "no route for " + key + " on " + request.host);
        }
        return route.handle(request);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = start(port);
        System.out.println("backend stand-in at " + backend.url()
                + " (the app's setting: -Dcalvanix.backend=" + backend.url() + ")");
        Thread.currentThread().join();
    }
}
