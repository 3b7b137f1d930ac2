package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.network.NetworkRequest;
import app.network.NetworkRequestReferer;

import net.quaritor.snap.module.idplogin.AccessTokenUpdater;
import net.quaritor.snap.module.tokenmanager.AccessTokenRouter;
import net.quaritor.snap.module.tokenmanager.TokenCallback;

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
        TenantLogin.get(AccessTokenRouter.class).reEnroll(referer, callback(result)); // as on the device token's 401
        TenantLogin.waitUntil(() -> result.get() != null);
        result.set(null);

        TenantLogin.get(AccessTokenUpdater.class).updateAccessToken(deviceId, 7, "env7", callback(result));

        TenantLogin.waitUntil(() -> result.get() != null);
        assertEquals(TenantLogin.get(AppSharedPreferences.class).getUserAccessToken(deviceId), result.get());
        assertNotEquals(userToken, result.get());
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
