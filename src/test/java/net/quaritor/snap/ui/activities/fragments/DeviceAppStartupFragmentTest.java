/*
 * Checks a startup app, one the tenant's server marks with StartupApp. After enrolment the
 * catalogue opens it and stores it in Launcher mode; a paused one instead leaves the catalogue
 * page showing and a sync bringing the tenant's apps. Setup starts a tenant server with one tenant
 * and Picasso's provider. Each test publishes app 7 with the flag before enrolling, so the server
 * already names the app when the device enrols.
 */
package net.quaritor.snap.ui.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.TenantLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tenantserver.TenantServer;

/** A tenant's startup app: the one its server names is installed and opened when the catalogue first shows the tenant after enrolment. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAppStartupFragmentTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        server.tenants.addTenant("Acme", "ENR-ACME");
        // Picasso's provider, which the manifest merged from its library starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStartupAppTheServerNamesIsInstalledAndOpensAfterEnrolment() throws Exception {
        // The StartupApp property is set on the published record before the device enrols.
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>").addProperty("StartupApp", true);
        String deviceId = TenantLogin.enrol("ENR-ACME");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity catalogue = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        Intent opened = TenantLogin.waitForScreen(catalogue, AppActivity.class);
        assertEquals(7, opened.getIntExtra("appId", 0));
        // App 7 is stored in Launcher mode for this device and environment "3".
        assertEquals("Launcher", TenantLogin.get(AppConfigDao.class).getAppDetailById(7, deviceId, "3").getAppMode());
        // Back from the app, the tenant's page is its catalogue.
        Fragment swipe = catalogue.getSupportFragmentManager().findFragmentByTag("catalog");
        TenantLogin.waitUntil(() -> swipe.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeviceCatalogFragment));
    }

    @Test
    public void aPausedStartupAppOpensTheCatalogueAndSyncsIt() throws Exception {
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>").addProperty("StartupApp", true);
        // Acme's only app on the server is marked Paused.
        server.records.apps.get("Acme").get(0).addProperty("Status", "Paused");
        String deviceId = TenantLogin.enrol("ENR-ACME");

        CatalogueActivity catalogue = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        Fragment swipe = catalogue.getSupportFragmentManager().findFragmentByTag("catalog");
        // With the app paused, the catalogue page appears in its place.
        TenantLogin.waitUntil(() -> swipe.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeviceCatalogFragment));
        // The sync it asks for brings the tenant's apps.
        TenantApps.runServicesUntil(() -> TenantLogin.get(AppConfigDao.class).getAppDetailById(7, deviceId, "3") != null);
    }
}
