/*
 * Stand-in for the tenant's device-management server (stubs/, not part of the app).
 *
 * The real server, which enrols devices into tenants, signs users in, hands out tokens, serves
 * each tenant's apps and keeps the data the apps sync, can't be had here. This is a small plain
 * HTTP server on 127.0.0.1 that answers the endpoints the app's network code calls, with answers
 * built from each request and from what it was sent before (tenants, users and apps seeded through
 * the tenants and records fields, devices it enrolled, tokens it issued, records pushed to it).
 * State lives in memory; files (packages, assets, fonts) in a folder. Every base URL it hands out
 * (deployment, ApiServerUri, DataSynApiUri, AgentApiUri) is http://127.0.0.1:<port>/, so routes
 * match the path alone. Accounts, Records, Workflow and Integrations hold the endpoints.
 *
 * Start: new TenantServer().start(port) (0 picks a free port), stop(); or from a shell:
 * java -cp <classes>:gson-2.10.1.jar tenantserver.TenantServer [port] [tenant:NAME:ENROLLMENT_ID]
 * [user:TENANT:NAME:PASSWORD:AUTH_TYPE_ID] ...; the port also comes from -Dtenantserver.port,
 * default 8765.
 */
package tenantserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TenantServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String PORT_PROPERTY = "tenantserver.port";

    /** Tenants, users, devices and tokens; seed them through this object. */
    public final Tenants tenants = new Tenants();
    /** Synced records, workflow items, files, logs and the other per-tenant stores. */
    public final Records records = new Records(tenants);

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    public TenantServer() {
        new Accounts(tenants).register(this);
        records.register(this);
        new Integrations().register(this);
    }

    public synchronized TenantServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The URL every base-URL setting of the app points at; it ends with '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        TenantServer server = new TenantServer();
        for (String arg : args) {
            String[] p = arg.split(":");
            if (arg.matches("\\d+")) {
                port = Integer.parseInt(arg);
            } else if (p[0].equals("tenant") && p.length == 3) {
                server.tenants.addTenant(p[1], p[2]);
            } else if (p[0].equals("user") && p.length == 5) {
                server.tenants.addUser(p[1], p[2], p[3], Integer.parseInt(p[4]));
            } else {
                throw new IllegalArgumentException("unknown argument " + arg);
            }
        }
        server.start(port);
        System.out.println("tenant server stand-in on " + server.baseUrl());
    }

    // ---- routing ----

    /** What a route does with a request. The result is sent as described in {@link #send}. */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean needsSession;
        final Handler handler;

        Route(String method, String regex, boolean needsSession, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    /** A route anyone may call; method null matches any method. */
    void open(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, false, handler));
    }

    /** A route that needs a live token in the Authorization header (401 otherwise). */
    void secured(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, true, handler));
    }

    /** A reply with its own status code, content type or headers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: its path match, query, headers, body and the session its token names. */
    static final class Req {
        final String method;
        final Matcher match;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final byte[] raw;
        Tenants.Session session;

        Req(HttpExchange ex, Matcher match, byte[] raw) {
            this.method = ex.getRequestMethod();
            this.match = match;
            this.headers = ex.getRequestHeaders();
            this.raw = raw;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
        }

        String group(int i) {
            return match.group(i);
        }

        String body() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty or non-object body gives an empty object. */
        JsonObject json() {
            JsonElement e = jsonAny();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        JsonElement jsonAny() {
            try {
                return raw.length == 0 ? null : JsonParser.parseString(body());
            } catch (RuntimeException e) {
                return null;
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The bearer token of the Authorization header, or null. */
        String token() {
            String auth = header("Authorization");
            if (auth == null || auth.isBlank()) {
                return null;
            }
            return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth.trim();
        }

        /** This server's own base URL as the caller reached it, ending with '/'. */
        String base() {
            String host = header("Host");
            return "http://" + (host == null ? "127.0.0.1" : host) + "/";
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] raw = ex.getRequestBody().readAllBytes();
            // The app joins base URLs and paths with and without '/', so "//" counts as one.
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
            Object result = Reply.status(404, "no such endpoint: " + path);
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if ((route.method == null || route.method.equalsIgnoreCase(ex.getRequestMethod())) && m.matches()) {
                    Req req = new Req(ex, m, raw);
                    Reply refused = route.needsSession ? tenants.admit(req) : null;
                    result = refused != null ? refused : route.handler.handle(req);
                    break;
                }
            }
            send(ex, result);
        } catch (Exception e) {
            send(ex, Reply.status(500, String.valueOf(e)));
        }
    }

    /** JSON for a JsonElement, HTML for a String, raw bytes for byte[], "" for null. */
    private static void send(HttpExchange ex, Object result) throws IOException {
        Reply reply;
        if (result instanceof Reply) {
            reply = (Reply) result;
        } else if (result instanceof JsonElement) {
            reply = new Reply(200, "application/json; charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
        } else if (result instanceof String) {
            reply = new Reply(200, "text/html; charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
        } else if (result instanceof byte[]) {
            reply = new Reply(200, "application/octet-stream", (byte[]) result);
        } else {
            reply = new Reply(200, "application/json; charset=UTF-8", new byte[0]);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }
}
