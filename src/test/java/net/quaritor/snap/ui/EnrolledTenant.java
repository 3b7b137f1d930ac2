package net.quaritor.snap.ui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Injector;

import android.app.Application;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.quaritor.snap.model.PinSettings;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.database.GlobalSettingsDao;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.utils.CryptoUtils;

import org.robolectric.RuntimeEnvironment;

import preferences.AppSharedPreferences;
import settings.DeviceRecord;

/**
 * Test support: a tenant stored as the app's start and enrolment leave it (the app's key, active device
 * id, server URL, device token, the server's device record), the device online, with the app's
 * injector built for this test's Application.
 */
public final class EnrolledTenant {

    private EnrolledTenant() {
    }

    public static Injector injector() {
        WebAppHost.freshInjector(RuntimeEnvironment.getApplication());
        return ServiceLocator.getInstance().getInjector();
    }

    public static void startWorkManager() {
        WebAppHost.startWorkManager(RuntimeEnvironment.getApplication());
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

    /** Enrols deviceId with the server at serverUrl (may be null) and the given record (JSON, may be null). */
    public static Injector enrol(String deviceId, String serverUrl, String token, String deviceRecordJson) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Injector injector = injector();
        WebAppHost.online(app);
        if (CryptoUtils.getKey(app).length == 0) {
            CryptoUtils.storeKey(CryptoUtils.generateKey(), app);
        }
        AppSharedPreferences preferences = injector.getInstance(AppSharedPreferences.class);
        preferences.saveDeviceId(deviceId);
        preferences.setApiServerUri(deviceId, serverUrl);
        preferences.setToken(deviceId, token);
        // the connect answer's PIN rules, as enrolment stores them (here: no PIN)
        injector.getInstance(GlobalSettingsManager.class).setPinSettings(deviceId, new PinSettings());
        if (deviceRecordJson != null) {
            injector.getInstance(GlobalSettingsDao.class)
                    .saveGlobalSettings(new Gson().fromJson(deviceRecordJson, DeviceRecord.class), deviceId);
        }
        return injector;
    }
}
