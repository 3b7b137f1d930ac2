/*
 * Stand-in for the tenant's device-management server: its accounts. The tenants, their users and
 * enrolled devices, and the tokens it issues (sessions), with the methods that seed them and the
 * check that admits a request by its bearer token; Accounts answers the endpoints over them.
 */
package tenantserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tenantserver.TenantServer.Reply;
import tenantserver.TenantServer.Req;

public final class Tenants {
    /** AuthTypeId values of getAuthType; they are dialogs.UserAuthType's toInt() values. */
    public static final int AUTH_NOT_ENROLLED = 0;
    public static final int AUTH_NORMAL = 1;
    public static final int AUTH_AZURE_AD = 2;
    public static final int AUTH_ENROLLMENT_ID = 3;

    /** The only deployment this server is; its auth and enrolment URLs are this server. */
    public static final String DEPLOYMENT_ID = "local";

    public static final class Tenant {
        public final int id;
        public final String guid = UUID.randomUUID().toString();
        public final String name;
        public final String enrollmentId;
        /** Null when enrolling with the enrolment id needs no password. */
        public volatile String enrollmentPassword;
        public volatile boolean mcManaged, skipOnboarding, licensed = true;
        public volatile boolean pinEnabled, pinMandatory;
        public volatile int pinLength = 4;
        /** The tenant's support address (Email of the connect answer's settings); null: it names none. */
        public volatile String email;
        /** The name of the tenant's portal (PortalName of the connect answer's settings); its own name unless set. */
        public volatile String portalName;
        /** 0 = no limit on enrolled devices. */
        public volatile int maxDevices;
        /** Requests whose BuildVersion header is below this get 484 (upgrade required). */
        public volatile long minBuildVersion;
        public volatile String agentApiVersions = "1,2";
        public final Map<String, User> users = new ConcurrentHashMap<>();
        public final Map<String, Device> devices = new ConcurrentHashMap<>();
        /** The tenant's user groups (sys id -> name) that device/groupList/getGroups searches. */
        public final Map<String, String> groups = new ConcurrentHashMap<>();

        Tenant(int id, String name, String enrollmentId) {
            this.id = id;
            this.name = name;
            this.enrollmentId = enrollmentId;
            this.portalName = name;
        }
    }

    public static final class User {
        public final int id;
        public final String sysId = UUID.randomUUID().toString();
        public final Tenant tenant;
        public final String name;
        public volatile String password, email, firstName, lastName;
        public volatile int authType;
        /** Seeded role lists that agentUsers/userInfo returns. */
        public final JsonArray appRoles = new JsonArray(), environmentRoles = new JsonArray();
        public final AtomicInteger passwordResets = new AtomicInteger();

        User(int id, Tenant tenant, String name, String password, int authType) {
            this.id = id;
            this.tenant = tenant;
            this.name = name;
            this.password = password;
            this.authType = authType;
            this.email = name.contains("@") ? name : name + "@" + tenant.name.replaceAll("\\W", "").toLowerCase() + ".test";
            this.firstName = name;
            this.lastName = "";
        }
    }

    public static final class Device {
        public final String id = UUID.randomUUID().toString();
        public final Tenant tenant;
        /** The id the app sent when it enrolled (DeviceId in the register body), if any. */
        public final String clientId;
        public volatile String name;
        public volatile User user;
        public volatile boolean blocked, pinResetRequested;
        public volatile String notificationId;
        /** What the device reported: device detail, MC instance and apps info updates. */
        public final JsonObject details = new JsonObject();

        Device(Tenant tenant, String clientId, String name) {
            this.tenant = tenant;
            this.clientId = clientId;
            this.name = name;
        }
    }

    /**
     * One issued access token and its refresh token. A device token names the device's user if it
     * enrolled with one; a user token (userToken) comes from the identity-provider sign-in.
     */
    public static final class Session {
        public final String token, refreshToken;
        public final Tenant tenant;
        public final Device device;
        public final User user;
        public final boolean userToken;
        volatile long expiresAt;
        volatile boolean revoked;

        Session(String token, String refreshToken, Tenant tenant, Device device, User user, boolean userToken, long expiresAt) {
            this.token = token;
            this.refreshToken = refreshToken;
            this.tenant = tenant;
            this.device = device;
            this.user = user;
            this.userToken = userToken;
            this.expiresAt = expiresAt;
        }

        boolean live() {
            return !revoked && System.currentTimeMillis() < expiresAt;
        }
    }

    static final class IdpCode {
        final User user;
        final String challenge;

        IdpCode(User user, String challenge) {
            this.user = user;
            this.challenge = challenge;
        }
    }

    public final Map<String, Tenant> tenants = new ConcurrentHashMap<>();
    /** Deployments at other servers (id -> base URL ending with '/') that GET deployments lists after this one. */
    public final Map<String, String> otherDeployments = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Session> byRefresh = new ConcurrentHashMap<>();
    final Map<String, Device> accessCodes = new ConcurrentHashMap<>();
    final Map<String, IdpCode> idpCodes = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    public volatile long tokenLifetimeMillis = 3_600_000L;

    // ---- seeding and inspection (tests, main) ----

    public Tenant addTenant(String name, String enrollmentId) {
        Tenant t = new Tenant(ids.incrementAndGet(), name, enrollmentId);
        tenants.put(name, t);
        return t;
    }

    public User addUser(String tenantName, String userName, String password, int authType) {
        Tenant t = tenants.get(tenantName);
        User u = new User(ids.incrementAndGet(), t, userName, password, authType);
        t.users.put(userName.toLowerCase(), u);
        return u;
    }

    public Device device(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        for (Tenant t : tenants.values()) {
            Device d = t.devices.get(deviceId);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** Makes every token issued so far expire, so the next call with one gets 401. */
    public void expireTokens() {
        sessions.values().forEach(s -> s.expiresAt = 0);
    }

    public void requestPinReset(String deviceId) {
        device(deviceId).pinResetRequested = true;
    }

    /** The server side deletes the device (not the app's unenrolment, which ends its tokens): its requests then get 481. */
    public void deleteDevice(String deviceId) {
        Device d = device(deviceId);
        d.tenant.devices.remove(d.id);
    }

    /** The session a token was issued for, live or not. */
    Session session(String token) {
        return sessions.get(token);
    }

    /** 401 without a live token, 481 for a deleted device, 480 for a blocked one, 484 below the tenant's build. */
    Reply admit(Req r) {
        String token = r.token();
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.live()) {
            return Reply.status(401, "token missing, unknown or expired");
        }
        if (s.device != null && !s.tenant.devices.containsKey(s.device.id)) {
            return Reply.status(481, "device deleted");
        }
        if (s.device != null && s.device.blocked) {
            return Reply.status(480, "device blocked");
        }
        if (buildTooOld(r, s.tenant)) {
            return Reply.status(484, "agent upgrade required");
        }
        r.session = s;
        return null;
    }

    /** BuildVersion: "<version>.<build>" as NetworkHelperImpl sends it (its build after a space), or the build alone. */
    static boolean buildTooOld(Req r, Tenant t) {
        String build = r.header("BuildVersion");
        build = build == null ? null : build.substring(build.lastIndexOf('.') + 1).trim();
        return t.minBuildVersion > 0 && build != null && build.matches("\\d+") && Long.parseLong(build) < t.minBuildVersion;
    }

    Tenant tenantByEnrollmentId(String id) {
        for (Tenant t : tenants.values()) {
            if (t.enrollmentId != null && t.enrollmentId.equalsIgnoreCase(id)) {
                return t;
            }
        }
        return null;
    }

    User userByName(String nameOrEmail) {
        for (Tenant t : tenants.values()) {
            for (User u : t.users.values()) {
                if (u.name.equalsIgnoreCase(nameOrEmail) || u.email.equalsIgnoreCase(nameOrEmail)) {
                    return u;
                }
            }
        }
        return null;
    }

    Session issue(Tenant t, Device d, User u, boolean userToken) {
        JsonObject claims = new JsonObject();
        claims.addProperty("IsLicensedMcDevice", t.licensed);
        claims.addProperty("IsMcManaged", t.mcManaged);
        claims.addProperty("AgentApiVersions", t.agentApiVersions);
        claims.addProperty("TenantId", t.id);
        claims.addProperty("DeviceId", d == null ? null : d.id);
        claims.addProperty("UserId", u == null ? null : u.id);
        claims.addProperty("jti", UUID.randomUUID().toString());
        Base64.Encoder b64 = Base64.getEncoder();
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        Session s = new Session(token, "rt-" + UUID.randomUUID(), t, d, u, userToken,
                System.currentTimeMillis() + tokenLifetimeMillis);
        sessions.put(s.token, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    /** Revokes the old session and issues its successor for the same tenant, device and user. */
    Session renew(Session old) {
        old.revoked = true;
        byRefresh.remove(old.refreshToken);
        return issue(old.tenant, old.device, old.user, old.userToken);
    }

    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) {
                return e.getAsString();
            }
        }
        return "";
    }

    static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    // ---- endpoints ----

    /** {IsSuccess, StatusCode, Message[], ErrorDetails}, the agent API's reply frame. */
    static JsonObject agentReply(boolean ok, int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", ok);
        o.addProperty("StatusCode", code);
        o.add("Message", error == null ? new JsonArray() : array(error));
        o.addProperty("ErrorDetails", error);
        return o;
    }

}
