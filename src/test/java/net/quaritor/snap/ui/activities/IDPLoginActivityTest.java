/*
 * Runs identity-provider sign-in from end to end against a local tenant server. The device is
 * enrolled, and IDPLoginActivity is started with the device, app and environment extras. The URL
 * its WebView loaded is passed to TenantLogin.signIn with the user's credentials. The callback URL
 * that comes back is handed to the page's WebViewClient as a page start, after which the activity
 * must finish with LOGIN_COMPLETE and have stored the user's token and the IdP flag.
 */
package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import net.quaritor.snap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import preferences.AppSharedPreferences;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/** Identity-provider sign-in: the provider's page, its code exchanged for the user's token, the user's details. */
@RunWith(RobolectricTestRunner.class)
public class IDPLoginActivityTest {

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
    public void aUserSignsInAtTheProviderAndGetsTheirToken() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        // The extras name the device, app 7, its environment env7, and the source the sign-in was
        // started from.
        Intent start = new Intent(TenantLogin.get(android.content.Context.class), IDPLoginActivity.class)
                .putExtra("deviceId", deviceId).putExtra("appId", 7).putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", "env7")
                .putExtra("INTENT_EXTRA_PARENT", "APP_SOURCE_WITHIN_BUSINESS_APP");
        IDPLoginActivity activity = Robolectric.buildActivity(IDPLoginActivity.class, start).setup().get();
        WebView page = activity.findViewById(R.id.loginWebView);

        String callback = TenantLogin.signIn(shadowOf(page).getLastLoadedUrl(), "alice", "secret");
        // The page's client is told that the callback URL has started loading; this is how the
        // activity receives the provider's answer.
        shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);

        // The result code is only read once the activity is finishing, since it is set as the
        // activity closes.
        TenantLogin.waitUntil(activity::isFinishing);
        assertEquals(IDPLoginActivity.LOGIN_COMPLETE, shadowOf(activity).getResultCode());
        assertNotNull(TenantLogin.get(AppSharedPreferences.class).getUserAccessToken(deviceId));
        assertTrue(TenantLogin.get(AppSharedPreferences.class).isIdpLogin(deviceId)); // the catalogue's IdP logout, user-token refresh
    }
}
