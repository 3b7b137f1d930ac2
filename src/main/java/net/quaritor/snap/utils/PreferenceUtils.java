package net.quaritor.snap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's two kinds of SharedPreferences: the global store (the app's default preferences) and
 * one store per tenant, named by its device id. The several getters of each store are the names
 * callers use for the same file.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** The global store: the same file as the framework's default preferences. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getGlobalPreferences(Context context) {
        return getPreferences(context);
    }

    /** The store of one tenant (device id). */
    public static SharedPreferences getPreferences(Context context, String deviceId) {
        return context.getSharedPreferences(deviceId, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferencesFor(Context context, String deviceId) {
        return getPreferences(context, deviceId);
    }

    public static SharedPreferences getDevicePreferences(Context context, String deviceId) {
        return getPreferences(context, deviceId);
    }

    public static SharedPreferences getTenantPreferences(Context context, String deviceId) {
        return getPreferences(context, deviceId);
    }

    public static SharedPreferences getUserPreferences(Context context, String deviceId) {
        return getPreferences(context, deviceId);
    }

    public static SharedPreferences getSharedPreferences(Context context, String deviceId) {
        return getPreferences(context, deviceId);
    }

    /** Empties a named store (for example "SNAP_DEPLOYMENT_DETAILS"). */
    public static void clearPreferences(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Empties a tenant's store and deletes its file. */
    public static void deleteDevicePreferences(Context context, String deviceId) {
        getPreferences(context, deviceId).edit().clear().commit();
        context.deleteSharedPreferences(deviceId);
    }

    public static boolean getBoolean(SharedPreferences preferences, String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static String getStringValue(SharedPreferences preferences, String key, String defaultValue) {
        return getString(preferences, key, defaultValue);
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putStringValue(SharedPreferences preferences, String key, String value) {
        putString(preferences, key, value);
    }
}
