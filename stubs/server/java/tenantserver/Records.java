/*
 * Stand-in for the tenant's device-management server: what each tenant keeps for its devices.
 * App records pushed by data sync (and pulled back in sequence batches), data sources, asset and
 * package files, record locks, user-list preferences, the app catalogue and app state, announcements, fonts and uploaded device logs.
 */
package tenantserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import tenantserver.Tenants.Session;
import tenantserver.TenantServer.Reply;
import tenantserver.TenantServer.Req;

public final class Records {
    /** Most docs one pull-meta batch lists. */
    public static final int BATCH_SIZE = 100;

    /** A synced document: an app record, an asset record or a data-source document. */
    static final class Doc {
        final String id, kind;
        final String json;
        final long seq;
        final boolean deleted;

        Doc(String id, String kind, String json, long seq, boolean deleted) {
            this.id = id;
            this.kind = kind;
            this.json = json;
            this.seq = seq;
            this.deleted = deleted;
        }
    }

    private final Tenants tenants;
    private final AtomicLong sequence = new AtomicLong();
    /** "tenantId/appId/envId" (data sources: "tenantId/appId") -> doc id -> latest doc. */
    private final Map<String, Map<String, Doc>> docs = new ConcurrentHashMap<>();
    private final Map<String, String> locks = new ConcurrentHashMap<>();
    /** Record key -> when its lock ends (epoch ms). */
    private final Map<String, Long> lockEnds = new ConcurrentHashMap<>();
    /** How long a check-out holds the record's lock (seconds). */
    public volatile long lockSeconds = 3 * 3600;
    private final Map<String, Map<String, JsonObject>> userPreferences = new ConcurrentHashMap<>();
    /** Tenant name -> its app catalogue entries and announcements, as seeded. */
    public final Map<String, List<JsonObject>> apps = new ConcurrentHashMap<>(), announcements = new ConcurrentHashMap<>();
    /** Device id -> the log archives it uploaded. */
    public final Map<String, List<byte[]>> deviceLogs = new ConcurrentHashMap<>();
    /** Packages, assets and fonts served under files/; -Dtenantserver.files names the folder. */
    public final Path filesDir;

    Records(Tenants tenants) {
        this.tenants = tenants;
        try {
            String dir = System.getProperty("tenantserver.files");
            filesDir = dir != null ? Files.createDirectories(Path.of(dir)) : Files.createTempDirectory("tenantserver");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seeding (tests, other stand-ins) ----

    public void addApp(String tenantName, JsonObject app) {
        apps.computeIfAbsent(tenantName, k -> new CopyOnWriteArrayList<>()).add(app);
    }

    public void addAnnouncement(String tenantName, JsonObject announcement) {
        announcements.computeIfAbsent(tenantName, k -> new CopyOnWriteArrayList<>()).add(announcement);
    }

    public void addDataSourceDoc(String tenantName, String appId, String docId, String docType, JsonObject document) {
        store(tenants.tenants.get(tenantName).id + "/" + appId, docId, docType, document.toString(), false);
    }

    /** An app record or asset record (kind appData or assetData) as if another device had pushed it. */
    public void addAppDoc(String tenantName, String appId, String envId, String docId, String kind, JsonObject document) {
        store(tenants.tenants.get(tenantName).id + "/" + appId + "/" + envId, docId, kind, document.toString(), false);
    }

    public void putFile(String path, byte[] bytes) throws IOException {
        Path p = file(path);
        Files.createDirectories(p.getParent());
        Files.write(p, bytes);
    }

    public Path file(String path) {
        Path p = filesDir.resolve(path).normalize();
        if (!p.startsWith(filesDir)) {
            throw new IllegalArgumentException(path);
        }
        return p;
    }

    /** The app record with this id as last pushed, or null. */
    public String record(String tenantName, String appId, String envId, String recordId) {
        Doc d = docs.getOrDefault(tenants.tenants.get(tenantName).id + "/" + appId + "/" + envId, Map.of()).get(recordId);
        return d == null || d.deleted ? null : d.json;
    }

    private void store(String key, String id, String kind, String json, boolean deleted) {
        docs.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
                .put(id, new Doc(id, kind, json, sequence.incrementAndGet(), deleted));
    }

    // ---- helpers ----

    /** A member looked up ignoring case, since the app's models mix camelCase and PascalCase. */
    static JsonElement get(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                return e.getValue();
            }
        }
        return null;
    }

    static String text(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = get(o, k);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return "";
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray ids(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String appKey(Req r, JsonObject b) {
        return r.session.tenant.id + "/" + text(b, "appId") + "/" + text(b, "environmentId", "envId");
    }

    /** Whether the tenant's catalogue lists the app at another version than the one the device syncs. */
    private boolean outdated(Req r) {
        JsonObject app = apps.getOrDefault(r.session.tenant.name, List.of()).stream()
                .filter(a -> text(a, "AppId", "Id").equals(text(r.json(), "appId"))
                        && (text(a, "EnvironmentId").isEmpty() || text(a, "EnvironmentId").equals(text(r.json(), "environmentId"))))
                .findFirst().orElse(null);
        String version = app == null ? "" : text(app, "Version", "AppVersion");
        return !version.isEmpty() && !text(r.json(), "appVersion").isEmpty() && !version.equals(text(r.json(), "appVersion"));
    }

    /** The sync API's refusal of an app version that must be updated first (error 701). */
    private static JsonObject appUpdateRequired() {
        JsonObject error = new JsonObject();
        error.addProperty("Code", 701);
        error.addProperty("StatusCode", "400");
        error.addProperty("Message", "App update required");
        JsonObject o = new JsonObject();
        o.addProperty("isSuccessful", false);
        o.add("error", error);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** {isSuccessful, error, data}: the sync API's reply frame. */
    private static JsonObject syncReply(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccessful", true);
        o.add("error", JsonNull.INSTANCE);
        o.add("data", data);
        return o;
    }

    // ---- endpoints ----

    void register(TenantServer s) {
        new Workflow().register(s);
        s.secured("POST", "push", this::push);
        s.secured("POST", "pullAppData", r -> outdated(r) ? appUpdateRequired() : pullMeta(appKey(r, r.json()), text(r.json(), "lastBatch")));
        s.secured("POST", "pullAppDataDocJson(?:/(appData|assetData))?", r -> pullDocs(appKey(r, r.json()), ids(r.json(), "docIds")));
        s.secured("POST", "pullAppResources", this::pullResources);
        s.secured("POST", "pullDatasourceDocJson", this::pullDataSourceDocs);
        s.secured("POST", "(?:Preview/)?getAssetPresignedUrl", this::presignedUrls);
        // served with the type its name tells, as S3 keeps an upload's type
        s.open("GET", "files/(.+)", r -> Files.isRegularFile(file(r.group(1)))
                ? new Reply(200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(r.group(1)), "application/octet-stream"),
                Files.readAllBytes(file(r.group(1)))) : Reply.status(404, "no file " + r.group(1)));
        s.open("PUT", "files/(.+)", r -> {
            putFile(r.group(1), r.raw);
            return null;
        });
        s.secured("POST", "lockDocs/(checkout|checkin)", this::lock);
        s.secured(null, "DeviceSettings/GetServerDateTime", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("date", Instant.now().toString());
            return o;
        });
        s.secured(null, "device/userPreference", this::userPreference);
        s.secured(null, "Sync/GetApps", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("IsSuccessful", true);
            o.add("Data", catalogue(r));
            return o;
        });
        s.secured(null, "Sync/GetAppVersionStatus/([^/]+)/([^/]+)", this::appState);
        s.secured("POST", "Sync/GetAppMetaInfo", this::appMetaInfo);
        s.secured(null, "GetAppAnnouncements?ForDevice", this::announcements);
        s.secured(null, "device/apps/fontFaces", this::fonts);
        s.secured("GET", "device/apps/accessTypes", this::accessTypes);
        // The log upload is sent without the auth header (setRequireAuth(false)).
        s.open("POST", "Sync/PostDeviceLogs", this::deviceLogs);
    }

    /** SyncPayload {appId, environmentId, recordsData {appRecords, assetRecords}} -> PushResponse. */
    private Object push(Req r) {
        JsonObject b = r.json();
        String key = appKey(r, b);
        JsonObject data = object(b, "recordsData");
        for (String kind : new String[]{"appData", "assetData"}) {
            JsonObject records = object(data, kind.equals("appData") ? "appRecords" : "assetRecords");
            for (Map.Entry<String, JsonElement> e : records.entrySet()) {
                JsonObject rec = e.getValue().getAsJsonObject();
                store(key, e.getKey(), kind, rec.toString(), "delete".equalsIgnoreCase(text(rec, "pendingOperation")));
            }
        }
        return syncReply(JsonNull.INSTANCE);
    }

    /**
     * Docs changed after the lastBatch marker, in sequence order. One batch holds one run of the
     * same kind (appData, assetData, or deletions with action "delete"); nextMarker is the last
     * sequence it holds and hasMore tells whether later changes remain.
     */
    private Object pullMeta(String key, String lastBatch) {
        long after = lastBatch.matches("\\d+") ? Long.parseLong(lastBatch) : 0;
        List<Doc> changed = docs.getOrDefault(key, Map.of()).values().stream()
                .filter(d -> d.seq > after).sorted(Comparator.comparingLong(d -> d.seq)).collect(Collectors.toList());
        List<Doc> batch = new ArrayList<>();
        for (Doc d : changed) {
            if (batch.size() == BATCH_SIZE || !batch.isEmpty()
                    && (!batch.get(0).kind.equals(d.kind) || batch.get(0).deleted != d.deleted)) {
                break;
            }
            batch.add(d);
        }
        boolean deletions = !batch.isEmpty() && batch.get(0).deleted;
        JsonObject data = metaBatch(batch, batch.isEmpty() ? lastBatch : String.valueOf(batch.get(batch.size() - 1).seq),
                batch.size() < changed.size(), deletions ? "delete" : batch.isEmpty() ? "appData" : batch.get(0).kind);
        data.addProperty("action", deletions ? "delete" : "update");
        return syncReply(data);
    }

    private static JsonObject metaBatch(List<Doc> batch, String nextMarker, boolean hasMore, String batchType) {
        JsonArray list = new JsonArray();
        for (Doc d : batch) {
            JsonObject e = new JsonObject();
            e.addProperty("docId", d.id);
            e.addProperty("id", d.id);
            e.addProperty("docType", d.kind);
            e.addProperty("sequence", String.valueOf(d.seq));
            list.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("docs", list);
        data.addProperty("nextMarker", nextMarker);
        data.addProperty("hasMore", hasMore);
        data.addProperty("batchType", batchType);
        return data;
    }

    /** DocumentResponse: each asked-for doc as a JSON string, or its id under deletedDocs. */
    private Object pullDocs(String key, JsonArray docIds) {
        Map<String, Doc> stored = docs.getOrDefault(key, Map.of());
        JsonArray active = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (JsonElement id : docIds) {
            Doc d = stored.get(id.getAsString());
            if (d == null || d.deleted) {
                deleted.add(id);
                continue;
            }
            JsonObject e = new JsonObject();
            e.addProperty("documentJson", d.json);
            e.addProperty("sequence", String.valueOf(d.seq));
            e.addProperty("revision", d.seq + "-" + Integer.toHexString(d.json.hashCode()));
            active.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("activeDocs", active);
        data.add("deletedDocs", deleted);
        return syncReply(data);
    }

    /** PullDataSourceMetaRequest {apps [{appId, pullBatchId}]} -> appResources per app. */
    private Object pullResources(Req r) {
        JsonObject resources = new JsonObject();
        for (JsonElement a : ids(r.json(), "apps")) {
            String appId = text(a.getAsJsonObject(), "appId");
            String marker = text(a.getAsJsonObject(), "pullBatchId");
            JsonObject meta = ((JsonObject) pullMeta(r.session.tenant.id + "/" + appId, marker)).getAsJsonObject("data");
            meta.remove("action");
            resources.add(appId, meta);
        }
        JsonObject data = new JsonObject();
        data.add("appResources", resources);
        return syncReply(data);
    }

    /** DataSourceDocsRequest {docIds} -> {documents, deletedDocs} across the tenant's apps. */
    private Object pullDataSourceDocs(Req r) {
        String prefix = r.session.tenant.id + "/";
        JsonArray documents = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (JsonElement id : ids(r.json(), "docIds")) {
            Map.Entry<String, Map<String, Doc>> app = docs.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)
                    && e.getKey().indexOf('/', prefix.length()) < 0 && e.getValue().containsKey(id.getAsString())
                    && !e.getValue().get(id.getAsString()).deleted).findFirst().orElse(null);
            if (app == null) {
                deleted.add(id);
            } else {
                // Each document names the app it belongs to (appInfo), as the app saves it per app.
                JsonObject document = JsonParser.parseString(app.getValue().get(id.getAsString()).json).getAsJsonObject();
                if (get(document, "appInfo") == null) {
                    JsonObject appInfo = new JsonObject();
                    appInfo.addProperty("appId", app.getKey().substring(prefix.length()));
                    document.add("appInfo", appInfo);
                }
                documents.add(document);
            }
        }
        JsonObject data = new JsonObject();
        data.add("documents", documents);
        data.add("deletedDocs", deleted);
        return syncReply(data);
    }

    /** {appId, envId, docIds} -> [{docId, url, noDownloadRequired}] under files/app_assets/. */
    private Object presignedUrls(Req r) {
        JsonObject b = r.json();
        JsonArray list = new JsonArray();
        for (JsonElement id : ids(b, "docIds")) {
            String path = "app_assets/tenant_" + r.session.tenant.id + "/app_" + text(b, "appId") + "/" + id.getAsString();
            JsonObject e = new JsonObject();
            e.addProperty("docId", id.getAsString());
            e.addProperty("url", r.base() + "files/" + path);
            e.addProperty("noDownloadRequired", !Files.isRegularFile(file(path)));
            list.add(e);
        }
        return syncReply(list);
    }

    /**
     * Check-out takes the record's lock for lockSeconds unless another owner holds it; check-in frees it.
     * A refused one is answered with code 709 and, as error, the seconds left of the other owner's lock.
     */
    private Object lock(Req r) {
        JsonObject b = r.json();
        String key = r.session.tenant.id + "/" + text(b, "appId") + "/" + text(b, "environmentId") + "/" + text(b, "recordId");
        String owner = text(b, "lockOwner");
        if (owner.isEmpty()) {
            owner = r.session.device.id;
        }
        long now = System.currentTimeMillis();
        long end = lockEnds.getOrDefault(key, 0L);
        String holder = end > now ? locks.get(key) : null;
        boolean ok = holder == null || holder.equals(owner);
        if (ok && r.group(1).equalsIgnoreCase("checkout")) {
            locks.put(key, owner);
            lockEnds.put(key, now + lockSeconds * 1000);
        } else if (ok) {
            locks.remove(key);
            lockEnds.remove(key);
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", ok);
        if (!ok) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 709);
            error.addProperty("error", String.valueOf((end - now) / 1000));
            error.addProperty("message", "The record is checked out by " + holder);
            o.add("error", error);
        }
        return o;
    }

    /** POST [UserListPreferenceItem {key, ...}] replaces items by key; GET lists them. */
    private Object userPreference(Req r) {
        Session s = r.session;
        String who = s.tenant.id + "/" + (s.user != null ? "u" + s.user.id : "d" + s.device.id);
        Map<String, JsonObject> prefs = userPreferences.computeIfAbsent(who, k -> new ConcurrentHashMap<>());
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        if ("POST".equalsIgnoreCase(r.method)) {
            JsonElement body = r.jsonAny();
            if (body != null && body.isJsonArray()) {
                body.getAsJsonArray().forEach(e -> prefs.put(text(e.getAsJsonObject(), "key"), e.getAsJsonObject()));
            }
        } else {
            JsonArray list = new JsonArray();
            prefs.values().forEach(list::add);
            o.add("data", list);
        }
        return o;
    }

    /**
     * The MC lockdown app's meta info: {App {AppID, EnvironmentID}} -> {Data: the tenant's catalogue
     * app of that app and environment guid, Error: null}, or Error 494 when the tenant has none.
     */
    private Object appMetaInfo(Req r) {
        if ("5".equals(r.query.get("appType"))) {
            return startupApp(r);
        }
        JsonObject wanted = r.json().getAsJsonObject("App");
        JsonObject o = new JsonObject();
        for (JsonElement e : catalogue(r)) {
            JsonObject app = e.getAsJsonObject();
            if (text(app, "AppGuid").equals(text(wanted, "AppID")) && text(app, "EnvironmentGuid").equals(text(wanted, "EnvironmentID"))) {
                o.add("Data", app);
                o.add("Error", JsonNull.INSTANCE);
                return o;
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("Code", 494);
        error.addProperty("Message", "App not found");
        o.add("Error", error);
        return o;
    }

    /**
     * The startup app's meta info (appType 5): {AppInfo: the device's startup app, if any} ->
     * StartupResponse {IsSuccess, Data {Mode, AppInfo, IsError}}. The tenant's catalogue app seeded
     * with "StartupApp": true is the one it names: Mode 1 (install, then open) or 3 when it is Paused;
     * with none named, 4 (removed) when the device reports one, else 0.
     */
    private Object startupApp(Req r) {
        JsonElement reported = get(r.json(), "AppInfo");
        boolean hasOne = reported != null && reported.isJsonObject() && !text(reported.getAsJsonObject(), "AppId").matches("0?");
        JsonObject data = new JsonObject();
        data.addProperty("Mode", hasOne ? 4 : 0);
        for (JsonElement e : catalogue(r)) {
            JsonObject app = e.getAsJsonObject();
            if (get(app, "StartupApp") != null && get(app, "StartupApp").getAsBoolean()) {
                data.addProperty("Mode", "Paused".equals(text(app, "Status")) ? 3 : 1);
                data.add("AppInfo", app);
                break;
            }
        }
        data.addProperty("IsError", false);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", true);
        o.add("Data", data);
        return o;
    }

    /** The calling tenant's seeded apps; one naming a PackagePath under files/ gets its DownloadUrl. */
    private JsonArray catalogue(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject app : apps.getOrDefault(r.session.tenant.name, List.of())) {
            JsonObject copy = app.deepCopy();
            String pkg = text(app, "PackagePath");
            if (!pkg.isEmpty()) {
                copy.addProperty("DownloadUrl", r.base() + "files/" + pkg);
            }
            list.add(copy);
        }
        return list;
    }

    /** {IsSuccessful, Data: [{AppId, Elements}]}: the seeded apps' Elements (EntityId, DataGenyId, EntityType, AccessType). */
    private Object accessTypes(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject app : apps.getOrDefault(r.session.tenant.name, List.of())) {
            JsonElement elements = get(app, "Elements");
            if (elements != null && elements.isJsonArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("AppId", text(app, "AppId", "Id"));
                o.add("Elements", elements.deepCopy());
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccessful", true);
        o.add("Data", list);
        return o;
    }

    /** AppStateResponse: Deleted when the tenant no longer has the app, else its Status (Active). */
    private Object appState(Req r) {
        JsonObject app = apps.getOrDefault(r.session.tenant.name, List.of()).stream()
                .filter(a -> text(a, "AppId", "Id").equals(r.group(1))).findFirst().orElse(null);
        String status = app == null ? "Deleted" : !text(app, "Status").isEmpty() ? text(app, "Status")
                : text(app, "Version", "AppVersion").equals(r.group(2)) ? "Active" : "Updated";
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.add("Error", JsonNull.INSTANCE);
        o.addProperty("IsStorageLimitExceeded", false);
        return o;
    }

    /** Announcements of the tenant (for the body's appId when given), newest first. */
    private Object announcements(Req r) {
        String appId = text(r.json(), "appId");
        String id = text(r.json(), "announcementId", "id");
        String lastUpdated = text(r.json(), "lastUpdated");
        List<JsonObject> list = new ArrayList<>(announcements.getOrDefault(r.session.tenant.name, List.of()));
        java.util.Collections.reverse(list);
        list.removeIf(a -> !appId.isEmpty() && !text(a, "appId").isEmpty() && !text(a, "appId").equals(appId)
                || !id.isEmpty() && !text(a, "announcementId", "id").equals(id)
                // a list request names the last modified time it holds: only those modified since come back
                || id.isEmpty() && !lastUpdated.isEmpty() && text(a, "modifiedTime").compareTo(lastUpdated) <= 0);
        // Each announcement comes back as the requesting device's copy.
        String deviceId = text(r.json(), "deviceId");
        list.replaceAll(a -> { JsonObject copy = a.deepCopy(); copy.addProperty("deviceId", deviceId); return copy; });
        if (r.match.group(0).endsWith("AnnouncementsForDevice")) {
            JsonArray all = new JsonArray();
            list.forEach(all::add);
            return all;
        }
        return list.isEmpty() ? Reply.status(200, "") : list.get(0);
    }

    /** FontDetailsRequest -> CustomFontPresignedURLResponse; files under files/fonts/<tenant>/. */
    private Object fonts(Req r) {
        JsonElement body = r.jsonAny();
        JsonArray requested = body == null ? new JsonArray() : body.isJsonArray() ? body.getAsJsonArray()
                : body.getAsJsonObject().entrySet().stream().map(Map.Entry::getValue).filter(JsonElement::isJsonArray)
                .map(JsonElement::getAsJsonArray).findFirst().orElse(new JsonArray());
        JsonArray faces = new JsonArray();
        for (JsonElement e : requested) {
            String fileName = text(e.getAsJsonObject(), "fileName", "fontFileName");
            String path = "fonts/" + r.session.tenant.id + "/" + fileName;
            JsonObject f = new JsonObject();
            f.addProperty("fileName", fileName);
            f.addProperty("path", r.base() + "files/" + path);
            f.addProperty("status", Files.isRegularFile(file(path)) ? 1 : 0);
            JsonArray files = new JsonArray();
            files.add(f);
            JsonObject face = new JsonObject();
            face.addProperty("id", text(e.getAsJsonObject(), "fontName", "name"));
            face.addProperty("fontWeight", 400);
            face.addProperty("timeStamp", Instant.now().toString());
            face.add("fontFiles", files);
            faces.add(face);
        }
        JsonObject data = new JsonObject();
        data.add("fontFaces", faces);
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.add("errorDetails", JsonNull.INSTANCE);
        o.add("data", data);
        return o;
    }

    /** A multipart upload of one file part; kept per device (bearer token or DeviceId header). */
    private Object deviceLogs(Req r) {
        Session s = r.token() == null ? null : tenants.session(r.token());
        Tenants.Device d = s != null && s.device != null ? s.device : tenants.device(r.header("DeviceId"));
        String who = d != null ? d.id : "unknown";
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n");
        int end = body.lastIndexOf("\r\n--");
        byte[] part = start < 0 || end <= start ? r.raw
                : body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        deviceLogs.computeIfAbsent(who, k -> new CopyOnWriteArrayList<>()).add(part);
        return Tenants.agentReply(true, 200, null);
    }
}
