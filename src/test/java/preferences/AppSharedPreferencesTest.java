/*
 * Checks what AppSharedPreferences keeps per tenant and what it keeps globally, using the
 * Robolectric application's preferences. Server URL and token are stored per tenant id, and a
 * tenant with a URL but no token is not enrolled. clearDeviceIdCache drops one tenant's data, and
 * a new instance reads back what was persisted. The set of device ids and the active device are
 * shared by all tenants.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppSharedPreferencesTest {

    /**
     * JUnit builds a new instance for each test and Robolectric starts each test with a fresh
     * application, so every test begins with empty preferences.
     */
    private final AppSharedPreferences preferences = new AppSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void keepsEachTenantsServerUrlAndTokenApart() {
        preferences.setApiServerUri("tenant-1", "http://127.0.0.1:8081/api/");
        preferences.setApiServerUri("tenant-2", "http://127.0.0.1:8082/api/");
        preferences.setToken("tenant-1", "token-1");

        assertEquals("http://127.0.0.1:8081/api/", preferences.getServerUrl("tenant-1"));
        assertEquals("http://127.0.0.1:8082/api/", preferences.getServerUrl("tenant-2"));
        // For this tenant, getBaseUrl gives the same stored URL as getServerUrl.
        assertEquals("http://127.0.0.1:8082/api/", preferences.getBaseUrl("tenant-2"));
        assertTrue(preferences.isEnrolled("tenant-1"));
        assertFalse(preferences.isEnrolled("tenant-2"));
        // A tenant that was never set gives null, not an empty string.
        assertNull(preferences.getServerUrl("tenant-3"));
    }

    @Test
    public void clearingOneTenantLeavesTheOtherAndSurvivesANewInstance() {
        preferences.setApiServerUri("tenant-1", "http://127.0.0.1:8081/api/");
        preferences.setApiServerUri("tenant-2", "http://127.0.0.1:8082/api/");

        preferences.clearDeviceIdCache("tenant-1");

        // A second instance over the same application shows that the clear was persisted, not just
        // held in memory.
        AppSharedPreferences reopened = new AppSharedPreferences(RuntimeEnvironment.getApplication());
        assertNull(reopened.getServerUrl("tenant-1"));
        assertEquals("http://127.0.0.1:8082/api/", reopened.getServerUrl("tenant-2"));
    }

    @Test
    public void enrolledDevicesAndTheActiveOneAreGlobal() {
        preferences.saveDeviceId("tenant-1");
        // saveDeviceId and storeDeviceId both add to the same set; the first id saved is the one
        // reported as active.
        preferences.storeDeviceId("tenant-2");

        assertEquals(new HashSet<>(Arrays.asList("tenant-1", "tenant-2")), preferences.getDeviceIds());
        assertEquals("tenant-1", preferences.getActiveDeviceId());
        assertTrue(preferences.isActiveTenant("tenant-1"));

        preferences.removeDeviceId("tenant-1");
        assertEquals(new HashSet<>(Arrays.asList("tenant-2")), preferences.getDeviceIds());
        // After tenant-1 is removed, getDeviceId gives null even though tenant-2 is still in the
        // set.
        assertNull(preferences.getDeviceId());
    }
}
