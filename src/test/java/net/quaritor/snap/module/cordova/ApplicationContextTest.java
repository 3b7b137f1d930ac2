/*
 * Checks the ApplicationContext plugin. Setting the current page stores it in the helper kept for
 * the host's device, app and environment. Switching to the catalogue opens it and leaves the
 * web-app screen running, while exiting opens it and finishes that screen.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.CatalogueActivity;

import org.apache.cordova.PluginResult;
import preferences.AppSharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationContextTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host.
     */
    private final WebAppHost host = WebAppHost.open();

    @Test
    public void theCurrentPageIsKeptForTheApp() {
        PluginResult result = host.call("ApplicationContext", "setApplicationCurrentContext",
                "[{\"formName\": \"Inspection\", \"formDataGenyId\": \"g-1\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The helper is picked from the collection by the host's device, app and environment ids,
        // the same keys the plugin call was made under.
        ApplicationContextHelper pages = ServiceLocator.getInstance().getInjector().getInstance(ApplicationContextHelperCollection.class)
                .getSuitableObject(WebAppHost.DEVICE_ID, WebAppHost.APP_ID, WebAppHost.ENVIRONMENT_ID);
        assertEquals("g-1", pages.getCurrentPage().getFormDataGenyId());
    }

    @Test
    public void switchToCatalogOpensTheCatalogueAndExitClosesTheApp() {
        // The user has since shown another tenant's catalogue.
        ServiceLocator.getInstance().getInjector().getInstance(AppSharedPreferences.class).saveDeviceId("device-other");
        // Even with another device id saved as current, switching must open the catalogue without
        // finishing the web-app screen.
        host.call("ApplicationContext", "switchToCatalog", "[]");
        Await.screen(CatalogueActivity.class);
        assertFalse(host.activity.isFinishing());

        // Exiting opens the catalogue as well, but this time the host activity must be finishing.
        host.call("ApplicationContext", "exitApplication", "[]");
        Await.screen(CatalogueActivity.class);
        assertTrue(host.activity.isFinishing());
    }
}
