package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import preferences.AppSharedPreferences;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/** Logging out of a tenant from the catalogue's menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueLogoutTest {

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
    public void anIdentityProviderUserLogsOutOnTheServerAndOfTheTenant() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        signInAtTheProvider(deviceId, "alice", "secret");
        AppSharedPreferences preferences = TenantLogin.get(AppSharedPreferences.class);
        String userToken = preferences.getUserAccessToken(deviceId);
        DeviceIdStore store = TenantLogin.get(DeviceIdStore.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity screen = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.catalogueGridView));

        shadowOf(screen).clickMenuItem(R.id.action_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();

        TenantLogin.waitUntil(() -> !store.getDeviceIdFlag(deviceId));
        assertEquals(401, status(server.baseUrl() + "agentUsers/userInfo", userToken)); // v1/device/logout ended it
        assertNull(preferences.getUserAccessToken(deviceId));
        assertFalse(preferences.isIdpLogin(deviceId));
        TenantLogin.waitUntil(() -> screen.findViewById(R.id.catalogueGridView) == null); // its page is the login page again
    }

    /** The identity-provider sign-in as IDPLoginActivity runs it, the user posting the provider's form. */
    static void signInAtTheProvider(String deviceId, String user, String password) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IDPLoginActivity.class).putExtra("deviceId", deviceId)
                .putExtra("appId", 7).putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", "env7")
                .putExtra("INTENT_EXTRA_PARENT", "APP_SOURCE_WITHIN_BUSINESS_APP");
        IDPLoginActivity activity = Robolectric.buildActivity(IDPLoginActivity.class, start).setup().get();
        WebView page = activity.findViewById(R.id.loginWebView);
        String loginUrl = shadowOf(page).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password + "&codeChallenge="
                    + URLEncoder.encode(Uri.parse(loginUrl).getQueryParameter("codeChallenge"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(page).getWebViewClient().onPageStarted(page, c.getHeaderField("Location"), null);
        TenantLogin.waitUntil(activity::isFinishing);
    }

    private static int status(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }
}
