/*
 * Stand-in for the tenant's device-management server: its account endpoints. Enrolment (auth
 * type look-up, register, connect), password recovery, device and user token refresh, the
 * identity-provider login page and its PKCE code exchange, user details and logout, PIN reset,
 * unenrolment and the device-detail updates, over the state kept in Tenants.
 */
package tenantserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import tenantserver.Tenants.Device;
import tenantserver.Tenants.IdpCode;
import tenantserver.Tenants.Session;
import tenantserver.Tenants.Tenant;
import tenantserver.Tenants.User;
import tenantserver.TenantServer.Reply;
import tenantserver.TenantServer.Req;

final class Accounts {
    private final Tenants state;

    Accounts(Tenants state) {
        this.state = state;
    }

    void register(TenantServer s) {
        s.open("GET", "deployments", this::deployments);
        s.open("GET", "v1/enroll/agent/getAuthType", this::authType);
        s.open("POST", "v1/enroll/agent/register", this::registerDevice);
        s.open("POST", "v1/connect/login", this::connect);
        s.open("POST", "v1/mobileUser/forgotPassword", this::forgotPassword);
        s.open("POST", "refreshtoken", this::refreshDeviceToken);
        s.open("POST", "user/refreshToken", this::refreshUserToken);
        s.open(null, "login\\.html", this::loginPage);
        s.open("POST", "user/token", this::exchangeCode);
        s.secured(null, "agentUsers/userInfo", this::userInfo);
        s.secured("POST", "v1/device/logout", this::logout);
        s.secured(null, "resetPin/acknowledge", r -> {
            r.session.device.pinResetRequested = false;
            return Tenants.agentReply(true, 200, null);
        });
        s.secured(null, "DeviceSettings/resetPinStatus", r -> {
            JsonObject o = Tenants.agentReply(true, 200, null);
            o.addProperty("IsPinReset", r.session.device.pinResetRequested);
            return o;
        });
        s.secured(null, "Sync/UnenrollDevice", r -> {
            Device d = r.session.device;
            d.tenant.devices.remove(d.id);
            state.sessions.values().stream().filter(x -> x.device == d).forEach(x -> x.revoked = true);
            return Tenants.agentReply(true, 200, null);
        });
        s.secured("POST", "Sync/Device/UpdateNotificationDetails", r -> {
            r.session.device.notificationId = Tenants.str(r.json(), "NotificationId");
            return new JsonPrimitive(true);
        });
        s.secured("POST", "Sync/Device/UpdateDeviceDetail", r -> {
            r.json().entrySet().forEach(e -> r.session.device.details.add(e.getKey(), e.getValue()));
            return Tenants.agentReply(true, 200, null);
        });
        s.secured("POST", "sync/Device/McInstanceDetail", r -> {
            r.session.device.details.add("McInstance", r.json());
            JsonObject o = new JsonObject();
            o.addProperty("isSuccess", true);
            o.add("error", JsonNull.INSTANCE);
            return o;
        });
        s.secured("POST", "Sync/UpdateAppsInfo", r -> {
            JsonElement apps = r.jsonAny();
            r.session.device.details.add("AppsInfo", apps == null ? JsonNull.INSTANCE : apps);
            JsonObject o = new JsonObject();
            o.addProperty("IsSuccessful", true);
            return o;
        });
        s.secured(null, "device/userList/getActiveUsers", this::activeUsers);
        s.secured(null, "device/groupList/getGroups", this::groups);
    }

    /** [EnrollmentConfig]: deploymentId, authUrl, enrollmentUrl (the app appends "/v1/..."); this server's, then the others'. */
    private Object deployments(Req r) {
        Map<String, String> all = new LinkedHashMap<>();
        all.put(Tenants.DEPLOYMENT_ID, r.base());
        all.putAll(state.otherDeployments);
        JsonArray a = new JsonArray();
        all.forEach((id, base) -> {
            JsonObject d = new JsonObject();
            d.addProperty("deploymentId", id);
            d.addProperty("authUrl", base.substring(0, base.length() - 1));
            d.addProperty("enrollmentUrl", base.substring(0, base.length() - 1));
            a.add(d);
        });
        return a;
    }

    /** getAuthType?id= an enrolment id or a user name: how that id signs in. */
    private Object authType(Req r) {
        String id = r.query.getOrDefault("id", "");
        Tenant t = state.tenantByEnrollmentId(id);
        User u = t == null ? state.userByName(id) : null;
        JsonObject o = new JsonObject();
        o.addProperty("AuthTypeId", t != null ? Tenants.AUTH_ENROLLMENT_ID : u != null ? u.authType : Tenants.AUTH_NOT_ENROLLED);
        o.addProperty("EnrollmentPasswordRequired", t != null && t.enrollmentPassword != null);
        Tenant known = t != null ? t : u != null ? u.tenant : null;
        o.addProperty("IsMcManaged", known != null && known.mcManaged);
        o.addProperty("SkipOnBoardingScreen", known != null && known.skipOnboarding);
        return o;
    }

    /** agent.enrollment.EnrollResponse with its Error (model.ErrorResponse) on a refusal. */
    private static JsonObject enrollRefusal(int code, String message, Tenant t) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        error.addProperty("ErrorData", message);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", false);
        o.addProperty("StatusCode", code);
        o.add("Error", error);
        if (t != null) {
            o.addProperty("TenantName", t.name);
        }
        return o;
    }

    /**
     * Register a device (and its user) with UserName (an enrolment id or a user name) and
     * Password; answers an AccessCode that v1/connect/login turns into tokens. Codes: 101 wrong
     * password, 102 unknown id, 104 device limit, 480 blocked, 482 device of another user, 484
     * build too old.
     */
    private Object registerDevice(Req r) {
        JsonObject b = r.json();
        String name = Tenants.str(b, "UserName");
        String password = Tenants.str(b, "Password", "EnrollmentPassword");
        Tenant t = state.tenantByEnrollmentId(name);
        User u = null;
        if (t != null) {
            if (t.enrollmentPassword != null && !t.enrollmentPassword.equals(password)) {
                return enrollRefusal(101, "Invalid enrollment password", t);
            }
        } else {
            u = state.userByName(name);
            if (u == null) {
                return enrollRefusal(102, "Unknown enrollment id or user: " + name, null);
            }
            t = u.tenant;
            if (!u.password.equals(password)) {
                return enrollRefusal(101, "Invalid user name or password", t);
            }
        }
        if (Tenants.buildTooOld(r, t)) {
            return enrollRefusal(484, "Agent upgrade required", t);
        }
        String clientId = Tenants.str(b, "DeviceId", "DeviceUniqueId", "deviceId");
        Device d = null;
        for (Device known : t.devices.values()) {
            if (!clientId.isEmpty() && clientId.equals(known.clientId) || known.id.equals(clientId)) {
                d = known;
            }
        }
        if (d == null) {
            if (t.maxDevices > 0 && t.devices.size() >= t.maxDevices) {
                return enrollRefusal(104, "Enrollment limit reached", t);
            }
            String deviceName = Tenants.str(b, "DeviceName");
            d = new Device(t, clientId, deviceName.isEmpty() ? "Device " + (t.devices.size() + 1) : deviceName);
            t.devices.put(d.id, d);
        }
        if (d.blocked) {
            return enrollRefusal(480, "Device is blocked", t);
        }
        if (u != null && d.user != null && d.user != u) {
            return enrollRefusal(482, "Device is enrolled for another user", t);
        }
        if (u != null) {
            d.user = u;
        }
        String code = "ac-" + UUID.randomUUID();
        state.accessCodes.put(code, d);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", true);
        o.addProperty("StatusCode", 200);
        o.addProperty("AccessCode", code);
        o.addProperty("TenantName", t.name);
        o.addProperty("DeviceName", d.name);
        o.addProperty("AuthServerUri", r.base());
        return o;
    }

    /** grant_type device_code: the one-time AccessCode -> model.EnrollResponse with tokens. */
    private Object connect(Req r) {
        JsonObject b = r.json();
        Device d = "device_code".equals(Tenants.str(b, "grant_type")) ? state.accessCodes.remove(Tenants.str(b, "code")) : null;
        if (d == null) {
            return Tenants.agentReply(false, 401, "Unknown or used access code");
        }
        Tenant t = d.tenant;
        Session s = state.issue(t, d, d.user, false);
        String base = r.base();
        JsonObject cd = new JsonObject();
        cd.addProperty("Token", s.token);
        // Decoded, the refresh token is "refreshToken:device:clientSecret" (SnapUtils.splitRefreshToken).
        cd.addProperty("RefreshToken", Base64.getEncoder().encodeToString(
                (s.refreshToken + ":" + d.id + ":" + d.id.replace("-", "")).getBytes(StandardCharsets.UTF_8)));
        cd.addProperty("ApiServerUri", base);
        cd.addProperty("DataSynApiUri", base);
        cd.addProperty("AgentApiUri", base);
        cd.addProperty("TempBucketName", "tenant-" + t.id + "-temp");
        cd.addProperty("TenantIdentifier", t.guid);
        cd.addProperty("RegionName", "us-east-1");
        cd.addProperty("IdentityPoolId", "local:" + t.guid);
        cd.addProperty("DeveloperProviderName", "tenantserver");
        JsonObject pin = new JsonObject();
        pin.addProperty("PinEnabled", t.pinEnabled);
        pin.addProperty("PinLength", t.pinLength);
        pin.addProperty("PinMandatory", t.pinMandatory);
        JsonObject data = new JsonObject();
        data.add("ConnectDetails", cd);
        data.addProperty("DeviceName", d.name);
        data.add("PinSettings", pin);
        data.addProperty("SnapTenantGuid", t.guid);
        data.addProperty("TenantIdentifier", t.guid);
        data.addProperty("TenantId", t.id);
        data.addProperty("TenantName", t.name);
        data.addProperty("Email", t.email);
        data.addProperty("PortalName", t.portalName);
        data.addProperty("AndroidAppLink", base + "files/agent/android");
        data.addProperty("IosAppLink", base + "files/agent/ios");
        JsonObject o = Tenants.agentReply(true, 200, null);
        o.add("Data", data);
        return o;
    }

    /** EmailId of a user -> {IsSuccessful, Errors[]}; counts the user's reset requests. */
    private Object forgotPassword(Req r) {
        String email = Tenants.str(r.json(), "EmailId");
        User u = email.isEmpty() ? null : state.userByName(email);
        if (u != null) {
            u.passwordResets.incrementAndGet();
        }
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccessful", u != null);
        o.add("Errors", u != null ? new JsonArray() : Tenants.array("No account is registered with " + email));
        return o;
    }

    /** Device token refresh (TokenPair body); the device is the one the bearer token was issued to. */
    private Object refreshDeviceToken(Req r) {
        String token = r.token();
        Session old = token == null ? null : state.sessions.get(token);
        if (old == null || old.userToken || old.revoked || !old.tenant.devices.containsKey(old.device.id)) {
            return Tenants.agentReply(false, 401, "Unknown device token");
        }
        Session s = state.renew(old);
        JsonObject data = new JsonObject();
        data.addProperty("Token", s.token);
        data.addProperty("RefreshToken", s.refreshToken);
        data.addProperty("TokenType", "Bearer");
        data.addProperty("Expires", (int) (state.tokenLifetimeMillis / 1000));
        JsonObject o = Tenants.agentReply(true, 200, null);
        o.add("Data", data);
        return o;
    }

    /** User token refresh: RefreshToken of a user session -> TokenRefreshResponse. */
    private Object refreshUserToken(Req r) {
        Session old = state.byRefresh.get(Tenants.str(r.json(), "RefreshToken"));
        JsonObject o = new JsonObject();
        if (old == null || !old.userToken || old.revoked) {
            o.addProperty("IsSuccess", false);
            o.addProperty("StatusCode", 401);
            o.addProperty("Message", "Unknown refresh token");
            o.add("ErrorDetails", Tenants.array("Unknown refresh token"));
            return o;
        }
        Session s = state.renew(old);
        return tokenReply(s);
    }

    private static JsonObject tokenReply(Session s) {
        JsonObject data = new JsonObject();
        data.addProperty("Token", s.token);
        data.addProperty("RefreshToken", s.refreshToken);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", true);
        o.addProperty("StatusCode", 200);
        o.addProperty("Message", "");
        o.add("ErrorDetails", new JsonArray());
        o.add("Data", data);
        return o;
    }

    /**
     * The identity provider's sign-in page: GET shows a form; POST with a tenant user's
     * credentials redirects to sasso:cb?access_code=..., the URL IDPLoginActivity waits for.
     */
    private Object loginPage(Req r) {
        Map<String, String> form = new HashMap<>(r.query);
        if (r.raw.length > 0) {
            for (String pair : r.body().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String challenge = form.getOrDefault("codeChallenge", "");
        String error = "";
        if ("POST".equalsIgnoreCase(r.method)) {
            User u = state.userByName(form.getOrDefault("username", ""));
            if (u != null && u.password.equals(form.get("password"))) {
                String code = "idp-" + UUID.randomUUID();
                state.idpCodes.put(code, new IdpCode(u, challenge));
                Reply redirect = new Reply(302, "text/plain", new byte[0]);
                redirect.headers.put("Location", "sasso:cb?access_code=" + code);
                return redirect;
            }
            error = "<p id=\"error\">Invalid user name or password</p>";
        }
        return "<html><body><form method=\"post\" action=\"/login.html\">" + error
                + "<input type=\"hidden\" name=\"codeChallenge\" value=\"" + challenge.replace("\"", "") + "\">"
                + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    /** AccessCode + CodeVerifier; the challenge is Base64(hex(SHA-256(verifier))) as the app makes it. */
    private Object exchangeCode(Req r) throws Exception {
        JsonObject b = r.json();
        IdpCode c = state.idpCodes.remove(Tenants.str(b, "AccessCode"));
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(Tenants.str(b, "CodeVerifier").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : hash) {
            hex.append(String.format("%02x", x));
        }
        String expected = Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.US_ASCII));
        if (c == null || !expected.equals(c.challenge)) {
            return Tenants.agentReply(false, 401, "Invalid access code or code verifier");
        }
        Session device = r.token() == null ? null : state.sessions.get(r.token());
        Device d = device != null && device.tenant == c.user.tenant ? device.device : null;
        Session s = state.issue(c.user.tenant, d, c.user, true);
        // app.api.ApiResponse: the agent API's frame (Message[], ErrorDetails) with TokenInfo as Data.
        JsonObject data = new JsonObject();
        data.addProperty("Token", s.token);
        data.addProperty("RefreshToken", s.refreshToken);
        JsonObject o = Tenants.agentReply(true, 200, null);
        o.add("Data", data);
        return o;
    }

    /** BusinessUserDetailResponse for the user whose token calls. */
    private Object userInfo(Req r) {
        User u = r.session.user;
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", u != null);
        o.addProperty("statusCode", u != null ? 200 : 401);
        o.addProperty("message", u != null ? "" : "No user is signed in with this token");
        if (u != null) {
            JsonObject info = new JsonObject();
            info.addProperty("userId", u.id);
            info.addProperty("firstName", u.firstName);
            info.addProperty("lastName", u.lastName);
            info.addProperty("emailId", u.email);
            info.addProperty("sysId", u.sysId);
            JsonObject data = new JsonObject();
            data.add("userInfo", info);
            data.add("appsRoles", u.appRoles);
            data.add("appEnvironmentRoles", u.environmentRoles);
            o.add("data", data);
        }
        return o;
    }

    /** Signs out the user of the body's access token (or of the calling token). */
    private Object logout(Req r) {
        Session named = state.sessions.get(Tenants.str(r.json(), "AccessToken", "accessToken", "Token"));
        User u = named != null ? named.user : r.session.user;
        state.sessions.values().stream().filter(x -> x.userToken && x.user == u).forEach(x -> x.revoked = true);
        JsonObject data = new JsonObject();
        data.addProperty("isLoggedOut", u != null);
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", u != null);
        o.addProperty("statusCode", u != null ? 200 : 404);
        o.addProperty("message", u != null ? "" : "No signed-in user for this token");
        o.add("data", data);
        return o;
    }

    /** GroupListResponse: the calling tenant's groups whose name holds searchText, as Group. */
    private Object groups(Req r) {
        JsonObject body = r.json();
        String search = Tenants.str(body, "searchText").toLowerCase();
        JsonArray groups = new JsonArray();
        r.session.tenant.groups.forEach((sysId, name) -> {
            if (name.toLowerCase().contains(search)) {
                JsonObject g = new JsonObject();
                g.addProperty("groupName", name);
                g.addProperty("groupSysId", sysId);
                g.addProperty("groupInitials", name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
                groups.add(g);
            }
        });
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.addProperty("statusCode", 200);
        o.addProperty("message", "");
        o.add("data", groups);
        return o;
    }

    /** UserListResponse: the calling tenant's users as FormUserValue. */
    private Object activeUsers(Req r) {
        JsonArray users = new JsonArray();
        for (User u : r.session.tenant.users.values()) {
            JsonObject v = new JsonObject();
            v.addProperty("firstName", u.firstName);
            v.addProperty("lastName", u.lastName);
            v.addProperty("email", u.email);
            v.addProperty("userSysId", u.sysId);
            v.addProperty("userInitials", (u.firstName.isEmpty() ? "" : u.firstName.substring(0, 1))
                    + (u.lastName.isEmpty() ? "" : u.lastName.substring(0, 1)));
            users.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.addProperty("statusCode", 200);
        o.addProperty("message", "");
        o.add("data", users);
        return o;
    }
}
