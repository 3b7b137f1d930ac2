package net.quaritor.snap.module.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.Futures;

import net.quaritor.snap.R;
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeUtils;
import net.quaritor.snap.module.appupgrade.agentupgrade.UpgradeActivity;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeActivity;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.LoginActivity;
import net.quaritor.snap.ui.activities.SplashActivity;
import net.quaritor.snap.ui.activities.TenantLogin;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.NetworkRequest;
import app.network.NetworkResponse;
import messaging.MessengerUtils;
import preferences.AppSharedPreferences;
import tenantserver.TenantServer;

/**
 * The upgrade checks: a tenant whose server offers a newer agent API is brought to it (TenantUpgradeActivity),
 * the app's own data after an update from an older release (UpgradeActivity), before either is used; a server
 * that wants a newer app gets the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TenantUpgradeTest {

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
    public void aRenewedTokenOfferingANewerApiUpgradesTheTenant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String deviceId = TenantLogin.enrol("ENR-ACME");
        PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(app), "deviceOnboarding", true); // as the welcome screen leaves it
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Await.screen(CatalogueActivity.class);

        server.tenants.tenants.get("Acme").agentApiVersions = "1,2,3";
        TenantLogin.renewToken(deviceId);
        Intent upgrade = Await.screen(TenantUpgradeActivity.class);

        TenantUpgradeActivity screen = Robolectric.buildActivity(TenantUpgradeActivity.class, upgrade).setup().get();
        TenantLogin.waitUntil(screen::isFinishing);
        assertEquals(3, TenantLogin.get(AppSharedPreferences.class).getAgentApiVersion(deviceId));
        Await.screen(CatalogueActivity.class);
    }

    @Test
    public void anAppUpdatedFromAnOlderReleaseUpgradesBeforeTheCatalogue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TenantLogin.enrol("ENR-ACME");
        PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(app), "deviceOnboarding", true);
        TenantLogin.get(AppSharedPreferences.class).setAppVersion(202600000L); // the release installed before this one
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent login = Await.screen(LoginActivity.class);

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Intent upgrade = TenantLogin.waitForScreen(screen, UpgradeActivity.class);
        UpgradeActivity upgrading = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        TenantLogin.waitUntil(upgrading::isFinishing);
        shadowOf(screen).receiveResult(upgrade, shadowOf(upgrading).getResultCode(), shadowOf(upgrading).getResultIntent());

        TenantLogin.waitForScreen(screen, CatalogueActivity.class);
        assertFalse(TenantLogin.get(ApplicationUpgradeUtils.class).shouldUpgrade());
    }

    @Test
    public void anAppUpdatedFromTheOldestSupportedReleaseCompletesItsUpgradeOnce() throws Exception {
        TenantLogin.enrol("ENR-ACME");
        PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()), "deviceOnboarding", true);
        TenantLogin.get(AppSharedPreferences.class).setAppVersion(202500000L); // as a 2025 install leaves it: both steps are due
        List<String> completions = new CopyOnWriteArrayList<>();
        TenantLogin.get(MessengerUtils.class).subscribe(m -> {
            if ("APP_UPGRADE_COMPLETE".equals(m.getAction())) {
                completions.add(m.getAction());
            }
        });
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, Await.screen(LoginActivity.class)).setup().get();
        Intent upgrade = TenantLogin.waitForScreen(screen, UpgradeActivity.class);
        Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup();

        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        TenantLogin.waitUntil(() -> {
            List<WorkInfo> runs = Futures.getUnchecked(work.getWorkInfosByTag("AGENT_UPGRADE_TASK_GROUP"));
            return !runs.isEmpty() && runs.stream().allMatch(run -> run.getState().isFinished());
        });
        assertEquals(1, completions.size());
    }

    @Test
    public void aServerThatWantsANewerAppGetsTheUpdateDialogAndCanStillBlockTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String deviceId = TenantLogin.enrol("ENR-ACME");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity screen = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        server.tenants.tenants.get("Acme").minBuildVersion = 2; // this is build 1: the server answers 484
        resetPinStatus(deviceId);
        String update = screen.getString(R.string.force_update_app_title);
        TenantLogin.waitUntil(() -> Await.shown(Await.titled(update)) != null);

        // An app-store update is no upgrade of the app's data: the login screen starts none.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(Await.next(Await.of(UpgradeActivity.class)));
        server.tenants.tenants.get("Acme").devices.values().iterator().next().blocked = true; // the server answers 480
        resetPinStatus(deviceId);
        String blocked = screen.getString(R.string.account_disabled);
        TenantLogin.waitUntil(() -> Await.shown(Await.titled(blocked)) != null);
    }

    private void resetPinStatus(String deviceId) {
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(deviceId);
        request.setUrl(TenantLogin.get(AppSharedPreferences.class).getBaseUrl(deviceId) + "DeviceSettings/resetPinStatus");
        TenantLogin.get(NetworkHelper.class).get(request, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
            }

            @Override
            public void onFailure(NetworkResponse response) {
            }
        });
    }
}
