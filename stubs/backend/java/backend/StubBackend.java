package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in backend (not the real server): a plain HTTP server on a loopback port with in-memory
 * state. App API calls ({@code api.php?map=NAME}) are routed by their map name, other calls by
 * path. Each {@link Module} listed in META-INF/services/backend.Module registers its handlers.
 * Replies of the app API are {@code {ec, em, data}}: 200 ok, 305 re-login, 400 error.
 */
public final class StubBackend {

    /** A handler computes a reply from the request and the backend's state. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One area of the backend; registers its handlers on start. */
    public interface Module {
        void register(StubBackend backend);
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Handler> maps = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();
    public final State state = new State();

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        for (Module m : ServiceLoader.load(Module.class, StubBackend.class.getClassLoader())) {
            m.register(this);
        }
    }

    /** Starts on a free loopback port and points the app at it (system property stub.server). */
    public static StubBackend start() throws IOException {
        StubBackend b = new StubBackend(0);
        b.server.start();
        System.setProperty("stub.server", b.url());
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (url().equals(System.getProperty("stub.server"))) {
            System.clearProperty("stub.server");
        }
    }

    /** Registers the handler of an app API call {@code api.php?map=name}. */
    public void map(String name, Handler h) {
        maps.put(name, h);
    }

    /** Registers the handler of every request whose path starts with the prefix. */
    public void path(String prefix, Handler h) {
        paths.put(prefix, h);
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(),
                    readAll(ex.getRequestBody()), state);
            Handler h = null;
            String map = req.query("map");
            if (map != null) {
                h = maps.get(map);
            }
            if (h == null) {
                String best = null;
                for (String p : paths.keySet()) {
                    if (req.path.startsWith(p) && (best == null || p.length() > best.length())) {
                        best = p;
                    }
                }
                if (best != null) h = paths.get(best);
            }
            if (h == null) {
                status = 404;
                reply = Reply.error(404, "unknown call " + (map != null ? map : req.path));
            } else {
                reply = h.handle(req);
            }
        } catch (Reply.Fail f) {
            reply = Reply.error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Reply.error(400, String.valueOf(e));
        }
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            type = "application/octet-stream";
        } else if (reply instanceof String) {
            body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the backend alone until killed: {@code java backend.StubBackend [port]}. */
    public static void main(String[] args) throws Exception {
        StubBackend b = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        b.server.start();
        log("listening on " + b.url());
        Thread.currentThread().join();
    }

    static JsonObject obj() {
        return new JsonObject();
    }
}
