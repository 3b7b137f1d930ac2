/*
 * Saves app configurations for one device through the injector's AppConfigDao and checks reads by
 * id, by guid, by launcher mode and as a list, that another device id sees none of them, and the
 * universal-app copy that saving puts into the global database. universalApp reads that copy
 * through UniversalAppConfigDao's callback lookup and can keep retrying until a deadline, so the
 * test waits for the copy after saving. After deleting, it looks once without waiting. The delete
 * runs on a worker thread because it also touches the global database.
 */
package net.quaritor.snap.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;

import com.google.inject.Injector;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.UniversalAppConfigDao;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import universalapps.UniversalAppsEntity;

/**
 * An app configuration saved for one tenant through AppConfigDao, taken from the app's injector,
 * with its universal-app copy in the global database.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigDaoTest {

    /**
     * Builds the configuration from JSON through GsonHelper; for "7" and "1.0" the identifier is
     * "7_1.0" and the guid "guid-7", always for device-a and tenant "101".
     */
    private static AppConfigInfo app(String appId, String version, String appMode) {
        return new GsonHelper().fromJson("{\"appId\":\"" + appId + "\",\"appName\":\"App " + appId + "\",\"version\":\""
                + version + "\",\"identifier\":\"" + appId + "_" + version + "\",\"environmentId\":\"env-1\","
                + "\"appGuid\":\"guid-" + appId + "\",\"environmentGuid\":\"env-guid\",\"status\":\"Installed\","
                + "\"appMode\":\"" + appMode + "\",\"appType\":1,\"deviceId\":\"device-a\",\"tenantId\":\"101\"}", AppConfigInfo.class);
    }

    /** The copy in the global database that the web apps look up by guid (null when there is none). */
    private static UniversalAppsEntity universalApp(UniversalAppConfigDao dao, boolean waitForIt) throws Exception {
        // Deadline for the retries when waitForIt is set.
        long end = System.currentTimeMillis() + Await.TIMEOUT_MS;
        while (true) {
            // A fresh queue each round, so a late reply from an earlier round is never read in a
            // later one.
            BlockingQueue<Optional<UniversalAppsEntity>> reply = new LinkedBlockingQueue<>();
            // Optional wraps a null entity because LinkedBlockingQueue refuses null elements; the
            // callback can run on another thread, which the queue hands over.
            dao.getUniversalAppDetails("guid-7", "env-guid", entity -> reply.add(Optional.ofNullable(entity)));
            // Waits up to TIMEOUT_MS for the callback's reply.
            UniversalAppsEntity entity = reply.poll(Await.TIMEOUT_MS, TimeUnit.MILLISECONDS).orElse(null);
            // Returns once the copy is found, at once when not waiting, or when the deadline has
            // passed.
            if (entity != null || !waitForIt || System.currentTimeMillis() > end) {
                return entity;
            }
            // 20 ms between lookups.
            Thread.sleep(20);
        }
    }

    @Test
    public void appConfigurationIsSavedForOneTenantAndReadBackByIdAndGuid() throws Exception {
        Injector injector = EnrolledTenant.injector();
        // The tenant's id, as the login stores it for the device.
        PreferenceUtils.putInt(PreferenceUtils.getUserPreferences(injector.getInstance(Context.class), "device-a"), "tenantId", 101);
        AppConfigDao appConfigDao = injector.getInstance(AppConfigDao.class);
        UniversalAppConfigDao universalApps = injector.getInstance(UniversalAppConfigDao.class);

        // Mode "Launcher" makes app 7 the one getLauncherApp returns; app 8 is saved as "Normal".
        assertTrue(appConfigDao.saveAppDetail(app("7", "1.0", "Launcher"), "device-a"));
        appConfigDao.saveAppDetail(app("8", "3.0", "Normal"), "device-a");

        AppConfigInfo read = appConfigDao.getAppDetailById(7, "device-a", "env-1");
        assertEquals("App 7", read.getAppName());
        assertEquals("1.0", read.getVersion());
        assertTrue(appConfigDao.hasAppWithGuid("device-a", "guid-7"));
        assertEquals("7", appConfigDao.getLauncherApp("device-a").getAppId());
        List<AppConfigInfo> apps = appConfigDao.getAppDetailsList("device-a");
        assertEquals(2, apps.size());

        // device-b sees none of device-a's apps.
        assertNull(appConfigDao.getAppDetailById(7, "device-b", "env-1"));
        assertFalse(appConfigDao.hasAppWithGuid("device-b", "guid-7"));
        assertTrue(appConfigDao.getAppDetailsList("device-b").isEmpty());
        // Waits for the copy, which records device-a and version "1.0".
        UniversalAppsEntity universal = universalApp(universalApps, true);
        assertEquals("device-a", universal.getDeviceId());
        assertEquals("1.0", universal.getAppVersion());

        // Deleting also clears the universal-app copy in the global database, which Room refuses on
        // the main thread; the app deletes from its handlers' worker threads.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Runs on its own thread; get() blocks for the delete's true result and rethrows any
        // failure.
        assertTrue(worker.submit(() -> appConfigDao.deleteAppDetailById(7, "device-a", "env-1")).get());
        worker.shutdown();
        assertNull(appConfigDao.getAppDetailById(7, "device-a", "env-1"));
        // App 8 is still there.
        assertEquals(1, appConfigDao.getAppDetailsList("device-a").size());
        // A single look without waiting: the copy is expected to be gone by the time the delete
        // has returned.
        assertNull(universalApp(universalApps, false));
    }
}
