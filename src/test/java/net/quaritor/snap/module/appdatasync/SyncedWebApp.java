package net.quaritor.snap.module.appdatasync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;


import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.records.AppDataContract;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.utils.StorageHelper;
import sqlite.SqLiteContractManager;
import tenantserver.TenantServer;

/**
 * Test support: WebAppHost's app installed for a tenant enrolled with the tenant server stand-in
 * (device token from register + connect, sync allowed, the app listed in the tenant's catalogue),
 * with what the installer leaves besides (form model "form-1", the app's record table), and the
 * services the app starts run as Android runs them.
 */
public final class SyncedWebApp {
    public static final String TENANT = "Acme";
    public static final String DEVICE = WebAppHost.DEVICE_ID;
    public static final String APP = String.valueOf(WebAppHost.APP_ID);
    public static final String ENV = WebAppHost.ENVIRONMENT_ID;

    public final TenantServer server;
    private final Application context = RuntimeEnvironment.getApplication();
    private final Set<String> startedServices = new HashSet<>();
    private final int appType;

    public SyncedWebApp(int appType) throws Exception {
        this.appType = appType;
        server = new TenantServer().start(0);
        server.tenants.addTenant(TENANT, "ENR-1");
        JsonObject app = new JsonObject();
        app.addProperty("AppId", APP);
        app.addProperty("Version", "1.0");
        server.records.addApp(TENANT, app);
        // The installed package's version as a release build names it (the request headers carry it).
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2025.1.0 Build 76";
        WebAppHost.freshInjector(context);
        EnrolledTenant.enrol(DEVICE, server.baseUrl(), EnrolledTenant.token(server.baseUrl(), "ENR-1"), "{\"IsSyncEnabled\":true,\"IsDataSourceSyncEnabled\":true}");
        get(DeviceIdStore.class).enableDeviceIdFlag(DEVICE);
        WebAppHost.install(context, 22, appType);
        File formModel = new File(ServiceLocator.getInstance().getInjector().getInstance(StorageHelper.class)
                .getFormModelPath(DEVICE, WebAppHost.APP_ID, ENV));
        formModel.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(formModel)) {
            writer.write("{\"forms\":{\"form-1\":{}}}");
        }
        store().registerApp(APP, ENV, DEVICE);
    }

    public WebAppHost open() {
        return WebAppHost.open(22, appType);
    }

    /** Lets a sync the test started run to its end (what it shows comes in this test, not as the next one starts), then stops the server. */
    public void stop() {
        try {
            runUntil(() -> !get(ReplicationManager.class).isAnyReplicationActive());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
        }
    }

    public static <T> T get(Class<T> type) {
        return ServiceLocator.getInstance().getInjector().getInstance(type);
    }

    public static AppDataContract store() {
        return (AppDataContract) get(SqLiteContractManager.class).getAppStore(DEVICE);
    }

    /** The device's network: on a network that reaches the internet, or on none. */
    public void online(boolean online) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Starts each service the app asks for once (as Android would) and lets the main looper's time run. */
    public void runUntil(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + Await.TIMEOUT_MS; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Intent started = shadowOf(context).getNextStartedService();
            if (started != null && startedServices.add(started.getComponent().getClassName())) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
