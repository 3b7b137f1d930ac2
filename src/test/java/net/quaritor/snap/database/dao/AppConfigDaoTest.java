package net.quaritor.snap.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.utils.GsonHelper;

/**
 * An app configuration saved for one tenant through AppConfigDao, taken from the app's injector.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigDaoTest {

    private static AppConfigInfo app(String appId, String version, String appMode) {
        return new GsonHelper().fromJson("{\"appId\":\"" + appId + "\",\"appName\":\"App " + appId + "\",\"version\":\""
                + version + "\",\"identifier\":\"" + appId + "_" + version + "\",\"environmentId\":\"env-1\","
                + "\"appGuid\":\"guid-" + appId + "\",\"environmentGuid\":\"env-guid\",\"status\":\"Installed\","
                + "\"appMode\":\"" + appMode + "\",\"appType\":1,\"deviceId\":\"device-a\",\"tenantId\":\"tenant-1\"}", AppConfigInfo.class);
    }

    @Test
    public void appConfigurationIsSavedForOneTenantAndReadBackByIdAndGuid() throws Exception {
        AppConfigDao appConfigDao = EnrolledTenant.injector().getInstance(AppConfigDao.class);

        assertTrue(appConfigDao.saveAppDetail(app("7", "1.0", "Launcher"), "device-a"));
        appConfigDao.saveAppDetail(app("8", "3.0", "Normal"), "device-a");

        AppConfigInfo read = appConfigDao.getAppDetailById(7, "device-a", "env-1");
        assertEquals("App 7", read.getAppName());
        assertEquals("1.0", read.getVersion());
        assertTrue(appConfigDao.hasAppWithGuid("device-a", "guid-7"));
        assertEquals("7", appConfigDao.getLauncherApp("device-a").getAppId());
        List<AppConfigInfo> apps = appConfigDao.getAppDetailsList("device-a");
        assertEquals(2, apps.size());

        assertNull(appConfigDao.getAppDetailById(7, "device-b", "env-1"));
        assertFalse(appConfigDao.hasAppWithGuid("device-b", "guid-7"));
        assertTrue(appConfigDao.getAppDetailsList("device-b").isEmpty());

        // Deleting also clears the universal-app copy in the global database, which Room refuses on
        // the main thread; the app deletes from its handlers' worker threads.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        assertTrue(worker.submit(() -> appConfigDao.deleteAppDetailById(7, "device-a", "env-1")).get());
        worker.shutdown();
        assertNull(appConfigDao.getAppDetailById(7, "device-a", "env-1"));
        assertEquals(1, appConfigDao.getAppDetailsList("device-a").size());
    }
}
