package net.quaritor.snap.module.tokenmanager;

import static org.junit.Assert.assertEquals;

import app.network.NetworkRequest;
import app.network.NetworkRequestReferer;
import app.network.NetworkResponse;

import net.quaritor.snap.ui.activities.TenantLogin;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import preferences.AppSharedPreferences;
import tenantserver.TenantServer;

/**
 * An expired device token: the token manager enrols the device again with its stored credentials
 * (AccessTokenRouter.reEnroll, as NetworkAuthorizationHelperImpl does when the token refresh gets 401) and the request is
 * retried with the new token.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        server.tenants.addTenant("Acme", "ENR-ACME");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anExpiredDeviceTokenIsRenewedAndTheRequestRetried() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        AppSharedPreferences preferences = TenantLogin.get(AppSharedPreferences.class);
        server.tenants.expireTokens();
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(deviceId);
        request.setUrl(preferences.getBaseUrl(deviceId) + "DeviceSettings/resetPinStatus");
        NetworkRequestReferer referer = new NetworkRequestReferer();
        referer.setRequest(request);
        AtomicReference<String> reply = new AtomicReference<>();
        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                reply.set(response.getBody());
            }

            @Override
            public void onFailure(NetworkResponse response) {
                reply.set("failed " + response.getStatusCode());
            }
        };
        TenantLogin.get(NetworkHelper.class).get(request, callback);
        assertEquals("failed 401", reply.getAndSet(null));

        TenantLogin.get(AccessTokenRouter.class).reEnroll(referer, new TokenCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken) {
                TenantLogin.get(NetworkHelper.class).performRequest(request, callback);
            }

            @Override
            public void onError(int error) {
                reply.set("re-enrolment failed " + error);
            }
        });

        TenantLogin.waitUntil(() -> reply.get() != null);
        assertEquals("{\"IsSuccess\":true,\"StatusCode\":200,\"Message\":[],\"ErrorDetails\":null,\"IsPinReset\":false}", reply.get());
    }
}
