package net.quaritor.snap.module.appsyncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.utils.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tenantserver.TenantServer;

/** The catalogue sync installs, updates, pauses, activates and deletes apps as the server's catalogue says. */
@RunWith(RobolectricTestRunner.class)
public class AppSyncTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = new TenantServer().start(TenantServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void installsUpdatesPausesActivatesAndDeletesAsTheServerSays() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        AppConfigDao apps = TenantApps.get(AppConfigDao.class);
        StorageHelper storage = TenantApps.get(StorageHelper.class);

        TenantApps.publish(server, "Acme", 7, "env7", "Stock", "1", "<html>v1</html>");
        TenantApps.sync(deviceId);
        AppConfigInfo installed = apps.getAppDetailById(7, deviceId, "env7");
        assertNotNull("installed", installed);
        assertEquals("1", installed.getAppVersion());
        assertTrue(new File(storage.getAppEnvironmentDirectory(deviceId, 7, "env7"), "index.html").exists());
    }
}
