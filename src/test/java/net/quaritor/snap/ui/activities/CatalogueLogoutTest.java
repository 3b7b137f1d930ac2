/*
 * Enrols a device in a tenant whose user signs in at the identity provider, then logs out from the
 * catalogue's menu. The test keeps the user's access token from before the logout to show the
 * server no longer accepts it. After the logout it checks the device flag, the stored token, the
 * IdP login mark and which page the catalogue shows.
 */
package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;

import net.quaritor.snap.testing.Await;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import preferences.AppSharedPreferences;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/** Logging out of a tenant from the catalogue's menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueLogoutTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        // One tenant with an enrolment code and one normal-auth user with a password, set up
        // before each test.
        server = TenantLogin.startServer();
        server.tenants.addTenant("Acme", "ENR-ACME");
        server.tenants.addUser("Acme", "alice", "secret", Tenants.AUTH_NORMAL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anIdentityProviderUserLogsOutOnTheServerAndOfTheTenant() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        TenantLogin.signInAtTheProvider(deviceId, "alice", "secret");
        AppSharedPreferences preferences = TenantLogin.get(AppSharedPreferences.class);
        // Kept before the logout, because the preferences no longer hold it afterwards.
        String userToken = preferences.getUserAccessToken(deviceId);
        DeviceIdStore store = TenantLogin.get(DeviceIdStore.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity screen = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        TenantLogin.waitUntil(() -> screen.findViewById(R.id.catalogueGridView) != null); // its page is the tenant's catalogue

        shadowOf(screen).clickMenuItem(R.id.action_exit);
        // The logout only happens after its confirmation dialog is accepted.
        Await.dialog(Await.titled(screen.getString(R.string.dialog_logout_title))).findViewById(R.id.positiveBtn).performClick();

        // The device's flag in the store turns false once the logout completes.
        TenantLogin.waitUntil(() -> !store.getDeviceIdFlag(deviceId));
        assertEquals(401, status(server.baseUrl() + "agentUsers/userInfo", userToken)); // v1/device/logout ended it
        assertNull(preferences.getUserAccessToken(deviceId));
        assertFalse(preferences.isIdpLogin(deviceId));
        TenantLogin.waitUntil(() -> screen.findViewById(R.id.catalogueGridView) == null); // its page is the login page again
    }

    private static int status(String url, String token) throws Exception {
        // Sends a request carrying the given bearer token and returns only the HTTP status code,
        // not the body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }
}
