/*
 * Fronts per-device and per-tenant bookkeeping. Most calls go straight to AppSharedPreferences.
 * The active and last-opened app, app version, current tenant name, selected device and a map of
 * per-device boolean flags live only in this object's fields. Guice builds it through the @Inject
 * constructor, and the Context is used only to read ANDROID_ID. Several methods are aliases ending
 * in the same preference call, such as setActiveDeviceId through setCurrentDeviceId, or
 * setCurrentTenantId through setTenantId. The in-memory fields are never written to preferences,
 * so each new instance starts them over.
 */
package net.quaritor.snap.model;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import preferences.AppSharedPreferences;

public class DeviceIdStore {

    /**
     * Guice supplies both dependencies; they go into final fields and are never replaced.
     */
    @Inject
    public DeviceIdStore(Context context, AppSharedPreferences appSharedPreferences){
        this.context = context;
        this.sharedPreferences = appSharedPreferences;
    }

    private int activeAppId;
    private String activeAppEnvironmentId;
    private final Context context;
    private final AppSharedPreferences sharedPreferences;
    private String appVersion;
    /**
     * Starts at -1 until setLastAppId runs; the other last-app fields start null.
     */
    private int lastAppId = -1;
    private String lastAppName;
    private String lastAppEnvironmentId;
    private String lastAppDeviceId;
    private String currentTenantName;
    private String selectedDeviceId;

    /**
     * Created lazily by enableDeviceIdFlag or disableDeviceIdFlag; until then every flag read
     * returns false.
     */
    private Map<String, Boolean> deviceFlags;

    /**
     * Synchronized on this store, like the other methods marked synchronized, so those calls never
     * run at the same time on one instance.
     */
    public synchronized void saveDeviceId(String deviceId) { this.sharedPreferences.saveDeviceId(deviceId); }

    public void storeDeviceId(String deviceId) { this.sharedPreferences.storeDeviceId(deviceId); }

    public String getActiveAppEnvironmentId() { return this.activeAppEnvironmentId; }

    public int getActiveAppId() { return this.activeAppId; }

    public String getAppVersion() { return this.appVersion; }

    public String getStoredDeviceId() { return this.sharedPreferences.getDeviceId(); }

    public int getStoredTenantId() { return this.sharedPreferences.getTenantId(); }

    public synchronized Set<String> getStoredDeviceIds() { return this.sharedPreferences.getDeviceIds(); }

    public int getAppIdFor(String deviceId) { return this.sharedPreferences.getAppId(deviceId); }

    /**
     * Reads Settings.Secure.ANDROID_ID through the Context's ContentResolver; this value does not
     * come from the preferences.
     */
    public String getAndroidId() { return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID ); }

    public synchronized boolean isExpectedDeviceId(String expectedDeviceId) { return this.sharedPreferences.isExpectedDeviceId(expectedDeviceId); }

    public boolean getDeviceIdFlag(String deviceId) {
        // True only when the map exists and holds TRUE for the id; a missing map, a missing id or
        // a stored FALSE all give false. Only TRUE or FALSE are ever put into the map, so the
        // unboxing never meets null.
        return deviceFlags != null && deviceFlags.containsKey(deviceId) && deviceFlags.get(deviceId);
    }

    public synchronized void removeDeviceId(String deviceId) { this.sharedPreferences.removeDeviceId(deviceId); }

    public void clearDeviceIdCache(String deviceId) { this.sharedPreferences.clearDeviceIdCache(deviceId); }

    public void removeDeviceIdFlag(String deviceId) {
        // Removing an absent id does nothing, and a null map stays null.
        if(deviceFlags != null && deviceFlags.containsKey(deviceId)){
            deviceFlags.remove(deviceId);
        }
    }

    /** The enrolled tenants' device ids. */
    public synchronized Set<String> getDeviceIds() { return this.sharedPreferences.getDeviceIds(); }
    /** The tenant the user is working in (kept in the global settings). */
    public String getCurrentDeviceId() { return this.sharedPreferences.getActiveDeviceId(); }
    public void setCurrentDeviceId(String deviceId) { this.sharedPreferences.setCurrentDeviceId(deviceId); }
    /**
     * Both aliases go through getCurrentDeviceId and setCurrentDeviceId. These read via the
     * preferences' getActiveDeviceId and write via setCurrentDeviceId.
     */
    public String getActiveDeviceId() { return getCurrentDeviceId(); }
    public void setActiveDeviceId(String deviceId) { setCurrentDeviceId(deviceId); }
    /** The app that was last opened, so that a relaunch can go back to it. */
    public int getLastAppId() { return this.lastAppId; }
    public void setLastAppId(int lastAppId) { this.lastAppId = lastAppId; }
    public String getLastAppName() { return this.lastAppName; }
    public void setLastAppName(String lastAppName) { this.lastAppName = lastAppName; }
    public String getLastAppEnvironmentId() { return this.lastAppEnvironmentId; }
    public void setLastAppEnvironmentId(String lastAppEnvironmentId) { this.lastAppEnvironmentId = lastAppEnvironmentId; }
    public String getLastAppDeviceId() { return this.lastAppDeviceId; }
    public void setLastAppDeviceId(String lastAppDeviceId) { this.lastAppDeviceId = lastAppDeviceId; }
    public boolean isDeviceEnrolled(String deviceId) { return this.sharedPreferences.isEnrolled(deviceId); }
    public boolean isDeviceDeleted(String deviceId) { return this.sharedPreferences.isDeviceDeleted(deviceId); }
    public void markDeviceDeleted(String deviceId) { this.sharedPreferences.markDeviceDeleted(deviceId); }
    /**
     * Alias of getDeviceIds; the nested synchronized call takes the same monitor again, which Java
     * allows for the same thread.
     */
    public synchronized Set<String> getEnrolledDevicesList() { return getDeviceIds(); }
    public int getTenantId(String deviceId) { return this.sharedPreferences.getTenantId(deviceId); }
    /**
     * Writes through setTenantId to the preferences' parameterless tenant id, which
     * getStoredTenantId reads back. getTenantId(deviceId) looks up a per-device value instead.
     */
    public void setCurrentTenantId(int tenantId) { setTenantId(tenantId); }
    public String getTenantName(String deviceId) { return this.sharedPreferences.getTenantName(deviceId); }
    /**
     * Held only in memory, unlike getTenantName, which reads the preferences per device.
     */
    public String getCurrentTenantName() { return this.currentTenantName; }
    public void setCurrentTenantName(String tenantName) { this.currentTenantName = tenantName; }
    public String getEnrollmentId(String deviceId) { return this.sharedPreferences.getEnrollmentId(deviceId); }
    /** The app chosen in the catalogue, and its tenant; -1 and "" when none. */
    public void setSelectedAppId(int appId) { setActiveAppId(appId); }
    /**
     * Kept only in this object and separate from the current device id held in preferences.
     */
    public void setSelectedDeviceId(String deviceId) { this.selectedDeviceId = deviceId; }
    public String getSelectedDeviceId() { return this.selectedDeviceId; }
    /**
     * Alias of removeDeviceId; clearDeviceIdCache, resetDeviceId and removeDeviceIdFlag are
     * separate calls and do not run here.
     */
    public synchronized void removeDevice(String deviceId) { removeDeviceId(deviceId); }
    /** Whether the tenant's user is signed in, so an app can open without the login screen. */
    public boolean isDeviceSessionActive(String deviceId) { return this.sharedPreferences.isLoggedIn(deviceId); }
    public void setActiveAppEnvironmentId(String activeAppEnvironmentId) { this.activeAppEnvironmentId = activeAppEnvironmentId; }

    /**
     * activeAppId holds 0 until this runs, and setSelectedAppId writes the same field.
     */
    public void setActiveAppId(int activeAppId) { this.activeAppId = activeAppId; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void resetDeviceId(String deviceId) { this.sharedPreferences.resetDeviceId(deviceId); }

    public void setTenantId(int tenantId) { this.sharedPreferences.setTenantId(tenantId); }

    /**
     * Builds the map on first use, then stores TRUE, replacing any earlier value for the id.
     */
    public void enableDeviceIdFlag(String deviceId) {
        if(deviceFlags == null){
            deviceFlags = new HashMap<>();
        }
        deviceFlags.put(deviceId, Boolean.TRUE);
    }

    /**
     * Like enableDeviceIdFlag but stores FALSE, which getDeviceIdFlag treats the same as an absent
     * entry; removeDeviceIdFlag is what drops the entry.
     */
    public void disableDeviceIdFlag(String deviceId) {
        if(deviceFlags == null){
            deviceFlags = new HashMap<>();
        }
        deviceFlags.put(deviceId, Boolean.FALSE);
    }
}
