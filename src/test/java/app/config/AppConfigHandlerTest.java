/*
 * Tests the config contract against real config files written to the path StorageHelper gives for
 * tenant token, app 7 and environment dev. The first test checks that values are read from the
 * file and stay cached after the file changes, until clearAppCache is called. The second checks
 * the values an app with no config file gets.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import com.google.inject.Injector;

import contract.AppConfigProvider;
import contract.ContractManager;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.utils.StorageHelper;

/**
 * An installed app's configuration, read from its config file by AppConfigHandler (the contract
 * ContractManager hands out) and cached per device until the cache is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigHandlerTest {

    private StorageHelper storageHelper;
    private AppConfigProvider handler;

    @Before
    public void setUp() {
        Injector injector = EnrolledTenant.injector();
        storageHelper = injector.getInstance(StorageHelper.class);
        // The contract is fetched with the same tenant, app and environment that the later calls
        // and writeConfig use.
        handler = injector.getInstance(ContractManager.class).getContract("token", 7, "dev");
    }

    private void writeConfig(String json) throws Exception {
        File file = new File(storageHelper.getAppConfigPath("token", 7, "dev"));
        // Creates the parent folders first, since FileWriter fails when the folder does not exist.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
    }

    @Test
    public void readsTheConfigFileAndKeepsItUntilTheCacheIsCleared() throws Exception {
        writeConfig("{\"version\":\"2.1\",\"syncSettings\":{\"twoWaySync\":true,\"syncDataOnDelete\":false}}");
        assertEquals("2.1", handler.getAppVersion("token", 7, "dev"));
        assertTrue(handler.isTwoWaySync("token", 7, "dev"));
        assertFalse(handler.syncDataOnDelete("token", 7, "dev"));
        // The file holds no environment id, yet the loaded config reports dev, the environment
        // passed in the call.
        assertEquals("dev", handler.loadAppConfig("token", 7, "dev").getEnvironmentId());

        writeConfig("{\"version\":\"3.0\",\"syncSettings\":{}}");
        // The file now says 3.0, but the cached 2.1 is still returned because the cache has not
        // been cleared.
        assertEquals("2.1", handler.getAppVersion("token", 7, "dev"));
        handler.clearAppCache("token", 7, "dev");
        assertEquals("3.0", handler.getAppVersion("token", 7, "dev"));
        // With an empty syncSettings object, twoWaySync falls back to false.
        assertFalse(handler.isTwoWaySync("token", 7, "dev"));
    }

    @Test
    public void anAppWithoutConfigGetsTheDefaults() {
        // No file is written for app 8, so every value is a default: an empty version, false for
        // twoWaySync and deleteAfterSync, but true for syncDataOnDelete.
        assertEquals("", handler.getAppVersion("token", 8, "dev"));
        assertFalse(handler.isTwoWaySync("token", 8, "dev"));
        assertFalse(handler.isDeleteAfterSync("token", 8, "dev"));
        assertTrue(handler.syncDataOnDelete("token", 8, "dev"));
    }
}
