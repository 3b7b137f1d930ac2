package net.quaritor.snap.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.google.gson.JsonObject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.EnrollResponse;
import net.quaritor.snap.module.appsyncmanager.AppSyncListener;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.deployment.ServerConnectionStore;
import net.quaritor.snap.utils.GsonHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tenantserver.TenantServer;

/**
 * Test helper: a tenant enrolled against TenantServer the way enrolment leaves the app's stores
 * (register + v1/connect/login, the connect details kept by ServerConnectionStore, the device id
 * stored and flagged), app packages published on the server, and the catalogue sync run as the app
 * runs it (AppSyncManager, then the AppCatalogSyncService it starts).
 */
public final class TenantApps {

    private static final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.HashMap<>();

    private TenantApps() {
    }

    /** Enrols a new device of a new tenant and returns the app's device id for it. */
    public static String enrol(TenantServer server, String tenantName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is online, and WorkManager's provider (merged from its manifest) has started it.
        WebAppHost.online(app);
        WebAppHost.startWorkManager(app);
        // Picasso's own provider (merged from its manifest in a Gradle build) hands it the context.
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test
        }
        server.tenants.addTenant(tenantName, "ENR-" + tenantName);
        String deviceId = "dev-" + tenantName;
        JsonObject register = new JsonObject();
        register.addProperty("UserName", "ENR-" + tenantName);
        register.addProperty("DeviceId", deviceId);
        JsonObject reply = post(server.baseUrl() + "v1/enroll/agent/register", register);
        JsonObject connect = new JsonObject();
        connect.addProperty("grant_type", "device_code");
        connect.addProperty("code", reply.get("AccessCode").getAsString());
        GsonHelper gson = get(GsonHelper.class);
        EnrollResponse enrolled = gson.fromJson(post(server.baseUrl() + "v1/connect/login", connect).toString(), EnrollResponse.class);
        get(ServerConnectionStore.class).saveServerConnectionDetails(deviceId, enrolled.getData().getConnectDetails(), true);
        DeviceIdStore store = get(DeviceIdStore.class);
        store.enableDeviceIdFlag(deviceId);
        store.saveDeviceId(deviceId);
        return deviceId;
    }

    /** A package as the installation steps read it: appconfig.json, index.html and the icon. */
    public static byte[] appPackage(int appId, String environmentId, String name, String version, String indexHtml) throws Exception {
        JsonObject config = new JsonObject();
        config.addProperty("appId", appId);
        config.addProperty("appName", name);
        config.addProperty("version", version);
        config.addProperty("environmentId", environmentId);
        config.addProperty("environmentName", name);
        config.addProperty("icon", "icon.png");
        config.add("assetFolder", new com.google.gson.JsonArray());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "appconfig.json", config.toString().getBytes(StandardCharsets.UTF_8));
            put(zip, "index.html", indexHtml.getBytes(StandardCharsets.UTF_8));
            put(zip, "icon.png", icon(appId));
        }
        return bytes.toByteArray();
    }

    /** The colour of the app's icon in its package (a solid square), one for each app id. */
    public static int iconColour(int appId) {
        return 0xFF000000 | (appId * 0x6F3A1D & 0xFFFFFF);
    }

    private static byte[] icon(int appId) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[64 * 64];
        java.util.Arrays.fill(pixels, iconColour(appId));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Puts the app's package on the server and lists it in the tenant's catalogue (replacing an earlier version). */
    public static JsonObject publish(TenantServer server, String tenantName, int appId, String environmentId,
                                     String name, String version, String indexHtml) throws Exception {
        String path = "packages/" + appId + "_" + environmentId + "_" + version + ".zip";
        server.records.putFile(path, appPackage(appId, environmentId, name, version, indexHtml));
        JsonObject app = new JsonObject();
        app.addProperty("AppId", appId);
        app.addProperty("AppName", name);
        app.addProperty("Version", version);
        app.addProperty("AppVersionName", version);
        app.addProperty("EnvironmentId", environmentId);
        app.addProperty("EnvironmentName", name);
        app.addProperty("EnvironmentType", "Production");
        app.addProperty("AppTypeId", 1);
        app.addProperty("AppGuid", "app-" + appId);
        app.addProperty("EnvironmentGuid", "env-" + environmentId);
        app.addProperty("PackagePath", path);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("PackageId", path);
        pkg.addProperty("PackageVersion", version);
        app.add("AppPackage", pkg);
        server.records.apps.getOrDefault(tenantName, new java.util.ArrayList<>())
                .removeIf(a -> a.get("AppId").getAsInt() == appId && a.get("EnvironmentId").getAsString().equals(environmentId));
        server.records.addApp(tenantName, app);
        return app;
    }

    /** Runs the tenant's catalogue sync to its end: the commands of all apps that differ from the server's. */
    public static void sync(String deviceId) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        get(AppSyncManager.class).syncApps(deviceId, new AppSyncListener() {
            @Override
            public void onSyncCompleted() {
                done.countDown();
            }
        });
        runServicesUntil(() -> done.getCount() == 0);
    }

    /** Starts the services the app asked for (as Android would) and idles the main looper until the condition holds. */
    public static void runServicesUntil(BooleanSupplier condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + Await.TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                // A running service gets the start in onStartCommand, as on a device.
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                if (services.get(type) == null || services.get(type).get().getApplication() != app) {
                    services.put(type, Robolectric.buildService(type, started).create());
                }
                services.get(type).withIntent(started).startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** While debugging: the app's log entries go to stdout (Logger keeps them off logcat). */
    public static void printLogs() {
        net.quaritor.snap.utils.Logger.initLogging(new net.quaritor.snap.module.logging.LogWriter(null, null) {
            @Override
            public void writeToFile(net.quaritor.snap.module.logging.LogEntry log) {
                System.out.println("LOG " + log.getMessage() + " " + log.getVerboseMessage() + " " + log.getDebugInfo());
            }
        }, get(DeviceIdStore.class));
    }

    /** The app's instance of a type; the injector is built anew for each test's Application. */
    public static <T> T get(Class<T> type) {
        WebAppHost.freshInjector(RuntimeEnvironment.getApplication());
        return ServiceLocator.getInstance().getInjector().getInstance(type);
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static JsonObject post(String url, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
