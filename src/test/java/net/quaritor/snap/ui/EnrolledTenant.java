package net.quaritor.snap.ui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Injector;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import net.quaritor.snap.database.GlobalSettingsDao;
import net.quaritor.snap.guice.ServiceLocator;

import preferences.AppSharedPreferences;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import settings.DeviceRecord;

/**
 * Test support: the app's injector built for this test's Application (the process-wide one would keep
 * the first test's context), and a tenant stored as enrolment leaves it (active device id, server URL,
 * device token, the server's device record).
 */
public final class EnrolledTenant {

    private EnrolledTenant() {
    }

    public static Injector injector() {
        try {
            Field instance = ServiceLocator.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null && ServiceLocator.getInstance().getInjector().getInstance(Context.class)
                    != RuntimeEnvironment.getApplication()) {
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ServiceLocator.getInstance().getInjector();
    }

    /** The device on a network that reaches the internet. */
    public static void online() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** A device token from the tenant server, got as enrolment gets it (register, then connect). */
    public static String token(String serverUrl, String enrollmentId) throws Exception {
        JsonObject register = new JsonObject();
        register.addProperty("UserName", enrollmentId);
        register.addProperty("DeviceId", "client-" + enrollmentId);
        JsonObject login = new JsonObject();
        login.addProperty("grant_type", "device_code");
        login.addProperty("code", post(serverUrl + "v1/enroll/agent/register", register).get("AccessCode").getAsString());
        return post(serverUrl + "v1/connect/login", login).getAsJsonObject("Data")
                .getAsJsonObject("ConnectDetails").get("Token").getAsString();
    }

    private static JsonObject post(String url, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** WorkManager for this test's Application, its workers on a background thread. */
    public static void startWorkManager() {
        try {
            Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WorkManager.initialize(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
    }

    /** Enrols deviceId with the server at serverUrl (may be null) and the given record (JSON, may be null). */
    public static Injector enrol(String deviceId, String serverUrl, String token, String deviceRecordJson) throws Exception {
        Injector injector = injector();
        online();
        // The installed package's version as a release build names it (the manifest gives none).
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2025.1.0 Build 76";
        AppSharedPreferences preferences = injector.getInstance(AppSharedPreferences.class);
        preferences.saveDeviceId(deviceId);
        preferences.setApiServerUri(deviceId, serverUrl);
        preferences.setToken(deviceId, token);
        if (deviceRecordJson != null) {
            injector.getInstance(GlobalSettingsDao.class)
                    .saveGlobalSettings(new Gson().fromJson(deviceRecordJson, DeviceRecord.class), deviceId);
        }
        return injector;
    }
}
