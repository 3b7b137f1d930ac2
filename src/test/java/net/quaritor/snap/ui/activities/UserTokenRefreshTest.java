package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import access.AccessType;
import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.NetworkRequest;
import app.network.NetworkRequestReferer;
import app.network.NetworkResponse;

import net.quaritor.snap.module.idplogin.AccessTokenUpdater;
import net.quaritor.snap.module.tokenmanager.AccessTokenRouter;
import net.quaritor.snap.module.tokenmanager.TokenCallback;
import net.quaritor.snap.utils.NetworkAuthorizationHelper;
import net.quaritor.snap.utils.NetworkCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import preferences.AppSharedPreferences;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/** An identity-provider user's token is renewed with the user's refresh token, also once the device was enrolled again. */
@RunWith(RobolectricTestRunner.class)
public class UserTokenRefreshTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        server.tenants.addTenant("Acme", "ENR-ACME");
        server.tenants.addUser("Acme", "alice", "secret", Tenants.AUTH_NORMAL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUsersTokenIsRenewedAfterTheDeviceWasEnrolledAgain() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        TenantLogin.signInAtTheProvider(deviceId, "alice", "secret");
        String userToken = TenantLogin.get(AppSharedPreferences.class).getUserAccessToken(deviceId);
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(deviceId);
        NetworkRequestReferer referer = new NetworkRequestReferer();
        referer.setRequest(request);
        AtomicReference<String> result = new AtomicReference<>();
        TenantLogin.get(AccessTokenRouter.class).reEnroll(referer, callback(result)); // as when the device's token refresh gets 401
        TenantLogin.waitUntil(() -> result.get() != null);
        result.set(null);

        TenantLogin.get(AccessTokenUpdater.class).updateAccessToken(deviceId, 7, "env7", callback(result));

        TenantLogin.waitUntil(() -> result.get() != null);
        assertEquals(TenantLogin.get(AppSharedPreferences.class).getUserAccessToken(deviceId), result.get());
        assertNotEquals(userToken, result.get());
    }

    @Test
    public void aUserRequestRefusedForItsExpiredTokenIsSentAgainWithARenewedOne() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        TenantLogin.signInAtTheProvider(deviceId, "alice", "secret");
        String userToken = TenantLogin.get(AppSharedPreferences.class).getUserAccessToken(deviceId);
        server.tenants.expireTokens();
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(deviceId);
        request.setAuthType(AuthType.User);
        request.setEnvironmentConfig(new EnvironmentConfig(7, "env7", "", "", AccessType.Public));
        request.setUrl(TenantLogin.get(AppSharedPreferences.class).getBaseUrl(deviceId) + "agentUsers/userInfo");
        AtomicReference<String> reply = new AtomicReference<>();
        NetworkRequestReferer referer = new NetworkRequestReferer();
        referer.setRequest(request);
        referer.setCallback(new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                reply.set(response.getBody());
            }

            @Override
            public void onFailure(NetworkResponse response) {
                reply.set("failed " + response.getStatusCode());
            }
        });

        // The request's 401 as NetworkHelperImpl hands it on (without its connection: the JVM's hides the Authorization header sent).
        TenantLogin.get(NetworkAuthorizationHelper.class).handleTokenExpiry(referer);

        TenantLogin.waitUntil(() -> reply.get() != null);
        assertTrue(reply.get(), reply.get().contains("\"isSuccess\":true"));
        assertNotEquals(userToken, TenantLogin.get(AppSharedPreferences.class).getUserAccessToken(deviceId));
    }

    private static TokenCallback callback(AtomicReference<String> result) {
        return new TokenCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken) {
                result.set(accessToken);
            }

            @Override
            public void onError(int error) {
                result.set("error " + error);
            }
        };
    }
}
