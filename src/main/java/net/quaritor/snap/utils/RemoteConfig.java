package net.quaritor.snap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags that the server's answers switch (for example "appsinfoupdate": whether the apps' info
 * must still be sent), kept per tenant or app-wide in the same stores as PreferenceUtils.
 */
public final class RemoteConfig {

    private RemoteConfig() {
    }

    public static SharedPreferences getGlobalConfig(Context context) {
        return PreferenceUtils.getPreferences(context);
    }

    public static SharedPreferences getDeviceConfig(Context context, String deviceId) {
        return PreferenceUtils.getPreferences(context, deviceId);
    }

    /** The store a request's flags belong to: the tenant's for a device id, else the global one. */
    public static SharedPreferences getConfig(Context context, String configId) {
        return configId == null ? getGlobalConfig(context) : getDeviceConfig(context, configId);
    }

    public static boolean getBooleanValue(SharedPreferences config, String key, boolean defaultValue) {
        return config.getBoolean(key, defaultValue);
    }

    public static void setConfigFlag(SharedPreferences config, String key, boolean value) {
        config.edit().putBoolean(key, value).apply();
    }
}
