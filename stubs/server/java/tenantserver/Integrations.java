/*
 * Stand-in for the tenant's device-management server: what a web app reaches through the app's
 * NetworkHelperPlugin (doHttpPost) and what the app's S3 uploads ask for. The real server proxies
 * the REST data calls to an outside system that the tenant configures, runs reports over it and
 * proxies Blockly requests; here the tenant's REST data is kept by this server (rows per tenant),
 * reports are computed over those rows, and the proxies really forward. getAwsToken hands out the
 * Cognito developer-identity token that the S3 transfers (stubs/java/com/amazonaws) carry.
 */
package tenantserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tenantserver.TenantServer.Reply;
import tenantserver.TenantServer.Req;

final class Integrations {
    /** tenant id -> row id -> row of the tenant's REST data. */
    private final Map<Integer, Map<String, JsonObject>> restData = new ConcurrentHashMap<>();
    private final AtomicInteger nextRowId = new AtomicInteger(1);

    void register(TenantServer s) {
        s.secured("GET", "getAwsToken", this::awsToken);
        s.secured(null, "ExternalRestApi/(Get|Create|Patch|Delete)RestApiData", this::restApiData);
        s.secured(null, "ReportAgent/(DataJson|DataGrouped)", this::report);
        s.secured("POST", "agentProxy/BlocklyProxy|restapi", this::proxy);
    }

    /** app.aws.ApiResponse whose Data is the CognitoToken {Token, IdentityId, ExpirationTime} as JSON text. */
    private Object awsToken(Req r) {
        JsonObject token = new JsonObject();
        token.addProperty("Token", UUID.randomUUID().toString());
        token.addProperty("IdentityId", "us-east-1:" + (r.session.device != null ? r.session.device.id : r.session.tenant.guid));
        token.addProperty("ExpirationTime", Instant.now().plusSeconds(3600).toString());
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccessful", true);
        o.addProperty("Data", token.toString());
        return o;
    }

    /**
     * Create: the body is a row, kept under its id (one is given when it has none) and answered.
     * Patch: the body's fields are merged into the row with its id. Delete: the row with the body's
     * id is removed. Get: all rows.
     */
    private Object restApiData(Req r) {
        Map<String, JsonObject> rows = restData.computeIfAbsent(r.session.tenant.id, k -> new ConcurrentHashMap<>());
        JsonObject body = r.json();
        String id = Records.text(body, "id");
        switch (r.group(1)) {
            case "Create":
                JsonObject row = body.deepCopy();
                if (id.isEmpty()) {
                    id = String.valueOf(nextRowId.getAndIncrement());
                    row.addProperty("id", id);
                }
                rows.put(id, row);
                return row;
            case "Patch":
                JsonObject known = rows.get(id);
                if (known == null) {
                    return Reply.status(404, "no row " + id);
                }
                body.entrySet().forEach(e -> known.add(e.getKey(), e.getValue()));
                return known;
            case "Delete":
                return rows.remove(id) != null ? body : Reply.status(404, "no row " + id);
            default:
                JsonArray all = new JsonArray();
                rows.values().forEach(all::add);
                return all;
        }
    }

    /**
     * Reports over the tenant's REST data. DataJson: the rows whose fields equal every field of the
     * body's filter object. DataGrouped: those rows counted by the value of the body's groupBy field,
     * [{key, count}] in key order.
     */
    private Object report(Req r) {
        JsonObject body = r.json();
        JsonObject filter = Records.object(body, "filter");
        JsonArray rows = new JsonArray();
        for (JsonObject row : restData.getOrDefault(r.session.tenant.id, Map.of()).values()) {
            if (filter.entrySet().stream().allMatch(e -> e.getValue().equals(row.get(e.getKey())))) {
                rows.add(row);
            }
        }
        if (r.group(1).equals("DataJson")) {
            return rows;
        }
        String groupBy = Records.text(body, "groupBy");
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonElement row : rows) {
            counts.merge(Records.text(row.getAsJsonObject(), groupBy), 1, Integer::sum);
        }
        JsonArray groups = new JsonArray();
        counts.forEach((key, count) -> {
            JsonObject g = new JsonObject();
            g.addProperty("key", key);
            g.addProperty("count", count);
            groups.add(g);
        });
        return groups;
    }

    /** {url, method, headers, body}: sends that request and answers with its status and body. */
    private Object proxy(Req r) throws Exception {
        JsonObject b = r.json();
        String method = Records.text(b, "method");
        HttpURLConnection c = (HttpURLConnection) new URL(Records.text(b, "url")).openConnection();
        c.setRequestMethod(method.isEmpty() ? "GET" : method.toUpperCase());
        Records.object(b, "headers").entrySet().forEach(e -> c.setRequestProperty(e.getKey(), e.getValue().getAsString()));
        JsonElement sent = Records.get(b, "body");
        if (sent != null && !sent.isJsonNull()) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write((sent.isJsonPrimitive() ? sent.getAsString() : sent.toString()).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] answer = in == null ? new byte[0] : in.readAllBytes();
            String type = c.getContentType();
            return new Reply(status, type == null ? "application/octet-stream" : type, answer);
        }
    }
}
