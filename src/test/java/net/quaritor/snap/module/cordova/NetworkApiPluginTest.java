package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetworkApiPluginTest {

    private final WebAppHost host = WebAppHost.open();
    private final HttpServer server = startServer();

    /** Answers 201 with the method, the Authorization header and the body; 404 under /missing. */
    private static HttpServer startServer() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
                byte[] reply = (missing ? "no such record" : exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                        + " " + body).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(missing ? 404 : 201, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            server.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void invokeApiSendsTheRequestAndAnswersWithTheBodyOrTheError() throws Exception {
        String args = new JSONArray().put(new JSONObject().put("url", url("/orders")).put("type", "POST").put("data", "{\"qty\":2}")
                .put("username", "a").put("password", "b")).toString();
        PluginResult ok = host.await(host.exec("NetworkApiPlugin", "invokeApi", args));
        assertEquals(ok.getMessage(), PluginResult.Status.OK.ordinal(), ok.getStatus());
        JSONObject answer = new JSONObject(ok.getMessage());
        assertEquals("201", answer.getString("statusCode"));
        assertEquals("POST Basic YTpi {\"qty\":2}", answer.getString("data"));

        String missing = new JSONArray().put(new JSONObject().put("url", url("/missing/7")).put("type", "GET")).toString();
        PluginResult error = host.await(host.exec("NetworkApiPlugin", "invokeApiLocal", missing));
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        JSONObject details = new JSONObject(error.getMessage());
        assertEquals("404", details.getString("statusCode"));
        assertEquals("no such record", details.getString("textStatus"));
    }

    @Test
    public void invokeApiWithDataButNoTypeSendsTheDataAsAPost() throws Exception {
        String args = new JSONArray().put(new JSONObject().put("url", url("/orders")).put("data", "{\"qty\":3}")).toString();
        PluginResult ok = host.await(host.exec("NetworkApiPlugin", "invokeApi", args));
        assertEquals(ok.getMessage(), PluginResult.Status.OK.ordinal(), ok.getStatus());
        JSONObject answer = new JSONObject(ok.getMessage());
        assertEquals("201", answer.getString("statusCode"));
        assertEquals("POST null {\"qty\":3}", answer.getString("data"));
    }

    @Test
    public void tableRefreshListenersHearEachTableOfTheirApp() throws Exception {
        String listener = host.exec("NetworkApiPlugin", "listenForTableRefreshRequests", "[]");
        Await.until(() -> {
            NetworkApiPlugin.requestTableRefresh("orders",
                    CordovaUtils.Companion.getCallbackContextMapKey(WebAppHost.ENVIRONMENT_ID, String.valueOf(WebAppHost.APP_ID)));
            return host.last(listener) != null;
        });
        PluginResult refresh = host.last(listener);
        assertEquals("orders", refresh.getStrMessage());
        assertTrue(refresh.getKeepCallback());
    }
}
