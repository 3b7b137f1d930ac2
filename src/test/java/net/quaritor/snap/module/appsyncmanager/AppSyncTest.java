package net.quaritor.snap.module.appsyncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.database.entity.AppMasterConfigurationEntity;
import catalogue.CatalogueController;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.utils.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import tenantserver.TenantServer;

/** The catalogue sync installs, updates, pauses, activates and deletes apps as the server's catalogue says. */
@RunWith(RobolectricTestRunner.class)
public class AppSyncTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = new TenantServer().start(0);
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

        JsonObject v1 = TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>v1</html>");
        server.records.putFile(v1.get("PackagePath").getAsString(), withSplash(TenantApps.appPackage(7, "3", "Stock", "1", "<html>v1</html>")));
        TenantApps.sync(deviceId);
        AppConfigInfo installed = apps.getAppDetailById(7, deviceId, "3");
        assertNotNull("installed", installed);
        assertEquals("1", installed.getAppVersion());
        assertTrue(new File(storage.getAppEnvironmentDirectory(deviceId, 7, "3"), "index.html").exists());
        // The installation sized the package's splash background for the screen (SplashProcessor).
        assertTrue(new File(storage.getAppEnvironmentDirectory(deviceId, 7, "3"), "splash/bg_portrait.png").exists());

        TenantApps.publish(server, "Acme", 7, "3", "Stock", "2", "<html>v2</html>");
        TenantApps.sync(deviceId);
        assertEquals("2", apps.getAppDetailById(7, deviceId, "3").getAppVersion());
        assertTrue(new String(Files.readAllBytes(new File(storage.getAppEnvironmentDirectory(deviceId, 7, "3"), "index.html").toPath())).contains("v2"));
        // The replaced version, moved aside while the update ran (AppZipHandler), is gone afterwards.
        assertFalse(new File(new File(storage.getAppEnvironmentDirectory(deviceId, 7, "3")).getPath() + "_backup").exists());

        JsonObject app = server.records.apps.get("Acme").get(0);
        app.addProperty("Status", "Paused");
        TenantApps.sync(deviceId);
        assertEquals("Paused", apps.getAppDetailById(7, deviceId, "3").getStatus());

        app.remove("Status");
        TenantApps.sync(deviceId);
        assertNotEquals("Paused", apps.getAppDetailById(7, deviceId, "3").getStatus());

        server.records.apps.get("Acme").clear();
        TenantApps.sync(deviceId);
        assertNull(apps.getAppDetailById(7, deviceId, "3"));
        assertFalse(new File(storage.getAppEnvironmentDirectory(deviceId, 7, "3"), "index.html").exists());
    }

    @Test
    public void aCatalogueSyncStartedInTheBackgroundInstallsTheApps() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>v1</html>");
        AppConfigDao apps = TenantApps.get(AppConfigDao.class);

        // As the lockdown launcher and the agent's policy start it: a CatalogSyncWorkRequest on WorkManager.
        TenantApps.get(CatalogueController.class).startCatalogSync(deviceId);
        TenantApps.runServicesUntil(() -> apps.getAppDetailById(7, deviceId, "3") != null);
        assertEquals("Active", apps.getAppDetailById(7, deviceId, "3").getStatus());
    }

    @Test
    public void anInstalledAppsMasterConfigurationHoldsItsNameAndVersion() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>v1</html>");
        TenantApps.sync(deviceId);

        AppMasterConfigurationEntity master = TenantApps.get(AppMasterConfigurationsDaoHelper.class).getAppMasterConfigurationsEntity(deviceId, "7", "3");
        assertEquals("Stock", master.getAppName());
        assertEquals("1", master.getAppActiveVersion());
    }

    @Test
    public void anUpdateThatFailsBeforeItsDatabaseStepLeavesTheAppUpdatedBeforeItAsItIs() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>v1</html>");
        TenantApps.publish(server, "Acme", 8, "4", "Orders", "1", "<html>v1</html>");
        TenantApps.sync(deviceId);
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "2", "<html>v2</html>");
        TenantApps.sync(deviceId);
        // Orders' new package is cut short, so its extraction fails and its update is rolled back.
        JsonObject orders = TenantApps.publish(server, "Acme", 8, "4", "Orders", "2", "<html>v2</html>");
        byte[] whole = TenantApps.appPackage(8, "4", "Orders", "2", "<html>v2</html>");
        server.records.putFile(orders.get("PackagePath").getAsString(), java.util.Arrays.copyOf(whole, whole.length / 2));
        TenantApps.sync(deviceId);

        assertEquals("1", TenantApps.get(AppConfigDao.class).getAppDetailById(8, deviceId, "4").getAppVersion());
        assertEquals("2", TenantApps.get(AppConfigDao.class).getAppDetailById(7, deviceId, "3").getAppVersion());
        assertEquals("2", TenantApps.get(AppMasterConfigurationsDaoHelper.class).getAppMasterConfigurationsEntity(deviceId, "7", "3").getAppActiveVersion());
    }

    /** The package with a splash background (splash/bg.png) that its appconfig.json names. */
    private static byte[] withSplash(byte[] appPackage) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(appPackage));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                byte[] content = in.readAllBytes();
                if (entry.getName().equals("appconfig.json")) {
                    JsonObject config = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
                    config.add("splashAssets", JsonParser.parseString("{splashScreens: [{folder: 'splash', fileName: 'bg.png'}], splashIcons: []}"));
                    content = config.toString().getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(content);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            out.putNextEntry(new ZipEntry("splash/bg.png"));
            out.write(png.toByteArray());
        }
        return bytes.toByteArray();
    }
}
