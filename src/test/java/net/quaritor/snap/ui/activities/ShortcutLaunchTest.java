package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeActivity;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.TenantApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import preferences.AppSharedPreferences;

import tenantserver.TenantServer;
import tenantserver.Tenants;

/** An app of the catalogue opened from outside: its home-screen shortcut (ShortcutHandlerActivity) and a lockdown link (LockdownLauncherActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutLaunchTest {

    private TenantServer server;
    private Tenants.Tenant tenant;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        tenant = server.tenants.addTenant("Acme", "ENR-ACME");
        // Picasso's provider, which the manifest merged from its library starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        deviceId = TenantLogin.enrol("ENR-ACME");
        TenantApps.sync(deviceId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theShortcutOfACatalogueAppOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shortcut's intent as UiHelper.installShortcut hands it to the launcher.
        Intent shortcut = new Intent(app, ShortcutHandlerActivity.class);
        shortcut.putExtra("appId", 7);
        shortcut.putExtra("appName", "Stock");
        shortcut.putExtra("deviceId", deviceId);
        shortcut.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", "3");
        shortcut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcut.setAction(Intent.ACTION_MAIN);
        ShortcutHandlerActivity screen = Robolectric.buildActivity(ShortcutHandlerActivity.class, shortcut).setup().get();

        Intent opened = openedThroughTheCatalogue(screen);
        assertEquals(7, opened.getIntExtra("appId", 0));
        assertEquals("APP_SOURCE_SHORTCUT", opened.getStringExtra("INTENT_EXTRA_PARENT"));
    }

    @Test
    public void aLockdownLinkOpensTheAppOfTheTenantItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snap://lockdown?appId=7&environmentId=3&tenantId=" + tenant.id + "&deploymentId=LOCAL"));
        assertEquals(LockdownLauncherActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, LockdownLauncherActivity.class);
        LockdownLauncherActivity screen = Robolectric.buildActivity(LockdownLauncherActivity.class, link).setup().get();

        Intent opened = openedThroughTheCatalogue(screen);
        assertEquals(7, opened.getIntExtra("appId", 0));
        assertEquals("APP_SOURCE_LOCKDOWN", opened.getStringExtra("INTENT_EXTRA_PARENT"));
    }

    @Test
    public void theShortcutOfATenantWithAnUpgradeDueUpgradesItThenOpensTheApp() throws Exception {
        tenant.agentApiVersions = "1,2,3"; // the renewed token tells the app of the newer agent API: the upgrade is due
        TenantLogin.renewToken(deviceId);
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), ShortcutHandlerActivity.class);
        shortcut.putExtra("appId", 7);
        shortcut.putExtra("deviceId", deviceId);
        shortcut.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", "3");
        ShortcutHandlerActivity screen = Robolectric.buildActivity(ShortcutHandlerActivity.class, shortcut).setup().get();

        ShadowActivity.IntentForResult upgrade = Await.forResult(screen, TenantUpgradeActivity.class);
        TenantUpgradeActivity upgrading = Robolectric.buildActivity(TenantUpgradeActivity.class, upgrade.intent).setup().get();
        TenantLogin.waitUntil(upgrading::isFinishing);
        shadowOf(screen).receiveResult(upgrade.intent, shadowOf(upgrading).getResultCode(), shadowOf(upgrading).getResultIntent());
        assertEquals(3, TenantApps.get(AppSharedPreferences.class).getAgentApiVersion(deviceId));
        assertEquals(7, openedThroughTheCatalogue(screen).getIntExtra("appId", 0));
    }

    /** No user is signed in to the tenant (an enrolment id), so the screen hands the launch to the catalogue, which opens the app. */
    private static Intent openedThroughTheCatalogue(Activity screen) throws Exception {
        Intent catalogue = TenantLogin.waitForScreen(screen, CatalogueActivity.class);
        assertTrue(screen.isFinishing());
        Robolectric.buildActivity(CatalogueActivity.class, catalogue).setup();
        return TenantLogin.waitForScreen(screen, AppActivity.class);
    }
}
