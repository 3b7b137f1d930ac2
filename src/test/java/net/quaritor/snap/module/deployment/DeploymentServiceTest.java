/*
 * Checks, under Robolectric, that starting SplashActivity with a fresh injector and the app online
 * makes it fetch the deployment list from a TenantServer on the deployment port and persist it
 * where SnapUtils reads it back.
 */
package net.quaritor.snap.module.deployment;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.SplashActivity;
import net.quaritor.snap.ui.activities.TenantLogin;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.SnapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tenantserver.TenantServer;

/** At its first start the splash asks the deployment service (res/values/deployment.xml) for the deployments and keeps them (DeploymentDetailsTask). */
@RunWith(RobolectricTestRunner.class)
public class DeploymentServiceTest {

    @Test
    public void theFirstStartKeepsADeploymentTheServiceLists() throws Exception {
        TenantServer service = Await.serverOnTheDeploymentPort();
        // Port 0 lets this second server take any free port; its base URL is the value the listed
        // "eu" deployment must come back with.
        TenantServer eu = new TenantServer().start(0);
        try {
            service.tenants.otherDeployments.put("eu", eu.baseUrl());
            Application app = RuntimeEnvironment.getApplication();
            WebAppHost.freshInjector(app);
            WebAppHost.online(app);
            Robolectric.buildActivity(SplashActivity.class).setup();
            GsonHelper gson = new GsonHelper();
            // The details are saved after setup returns, so the test polls until the "eu" key
            // appears before reading it.
            TenantLogin.waitUntil(() -> SnapUtils.getDeploymentDetailsMap(app, gson).containsKey("eu"));
            // The stored enrollment URL is compared with one trailing slash added, since baseUrl()
            // ends with it.
            assertEquals(eu.baseUrl(), SnapUtils.getDeploymentDetailsMap(app, gson).get("eu").getEnrollmentUrl() + "/");
        } finally {
            // Both servers are stopped even when the wait or the assertion throws.
            eu.stop();
            service.stop();
        }
    }
}
