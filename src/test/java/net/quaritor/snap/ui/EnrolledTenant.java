package net.quaritor.snap.ui;

import com.google.gson.Gson;
import com.google.inject.Injector;

import java.lang.reflect.Field;

import net.quaritor.snap.database.GlobalSettingsDao;
import net.quaritor.snap.guice.ServiceLocator;

import preferences.AppSharedPreferences;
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
            if (instance.get(null) != null && ServiceLocator.getInstance().getInjector().getInstance(android.content.Context.class)
                    != org.robolectric.RuntimeEnvironment.getApplication()) {
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ServiceLocator.getInstance().getInjector();
    }

    /** Enrols deviceId with the server at serverUrl (may be null) and the given record (JSON, may be null). */
    public static Injector enrol(String deviceId, String serverUrl, String token, String deviceRecordJson) throws Exception {
        Injector injector = injector();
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
