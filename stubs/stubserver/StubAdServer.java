/*
 * Stand-in for the ad servers (config, reports, the Lm pull, the native-feed config): one small
 * HTTP server on 127.0.0.1 that answers each path with the body a test or the example gave it,
 * keeps every request it receives, and adds a Date header to every answer.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubAdServer {

    /** One request as the server received it. */
    public static final class Hit {
        public final String method;
        /** The path without its leading "/", e.g. "adx/v1/reportAdx". */
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Hit(String method, String path, String query, Map<String, List<String>> headers,
                byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final Set<String> cut = ConcurrentHashMap.newKeySet();

    private StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static StubAdServer start() throws IOException {
        StubAdServer s = new StubAdServer();
        s.server.start();
        return s;
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers {@code path} (no leading "/") with {@code body}. */
    public StubAdServer answer(String path, String body) {
        return answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public StubAdServer answer(String path, byte[] body) {
        answers.put(path, body);
        return this;
    }

    /**
     * Answers {@code path} with {@code body} when the posted JSON's "adType" is {@code adType};
     * takes precedence over the plain answer for that path.
     */
    public StubAdServer answer(String path, int adType, String body) {
        return answer(path + "#" + adType, body);
    }

    /** Stops answering {@code path}: it gets a 404 from now on. */
    public StubAdServer forget(String path) {
        answers.keySet().removeIf(k -> k.equals(path) || k.startsWith(path + "#"));
        return this;
    }

    /** Breaks off the next answer for {@code path} halfway through, as a dropped link does. */
    public StubAdServer cut(String path) {
        cut.add(path);
        return this;
    }

    public List<Hit> hits() {
        return new ArrayList<>(hits);
    }

    public List<Hit> hits(String path) {
        List<Hit> out = new ArrayList<>();
        for (Hit h : hits) {
            if (h.path.equals(path)) {
                out.add(h);
            }
        }
        return out;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath().substring(1);
        hits.add(new Hit(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                new ConcurrentHashMap<>(ex.getRequestHeaders()), body));
        byte[] answer = null;
        try {
            int adType = new JSONObject(new String(body, StandardCharsets.UTF_8)).getInt("adType");
            answer = answers.get(path + "#" + adType);
        } catch (Exception notTyped) {
            // not a typed config request
        }
        if (answer == null) {
            answer = answers.get(path);
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().add("Date", http.format(new Date()));
        if (answer == null) {
            ex.sendResponseHeaders(path.isEmpty() ? 200 : 404, -1);
        } else if (cut.remove(path)) {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(answer, 0, answer.length / 2);
            ex.getResponseBody().flush();
            throw new IOException("cut off " + path);
        } else {
            ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
