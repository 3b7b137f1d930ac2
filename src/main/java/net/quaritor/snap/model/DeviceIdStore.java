package net.quaritor.snap.model;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import preferences.AppSharedPreferences;

/**
 * Front for device ids persisted through AppSharedPreferences. The active app id, environment id,
 * version and device flags are held only in memory, on this object.
 */
public class DeviceIdStore {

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

    private Map<String, Boolean> deviceFlags;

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
     * This returns the platform ANDROID_ID, not one of the stored device ids.
     */
    public String getAndroidId() { return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID ); }

    public synchronized boolean isExpectedDeviceId(String expectedDeviceId) { return this.sharedPreferences.isExpectedDeviceId(expectedDeviceId); }

    public boolean getDeviceIdFlag(String deviceId) {
        // Returns false when no flag map exists yet, when the id has no entry, or when the id was
        // disabled. Entries are only TRUE or FALSE, so unboxing never meets null.
        return deviceFlags != null && deviceFlags.containsKey(deviceId) && deviceFlags.get(deviceId);
    }

    public synchronized void removeDeviceId(String deviceId) { this.sharedPreferences.removeDeviceId(deviceId); }

    public void clearDeviceIdCache(String deviceId) { this.sharedPreferences.clearDeviceIdCache(deviceId); }

    public void removeDeviceIdFlag(String deviceId) {
        // Removing an id with no flag is a no-op.
        if(deviceFlags != null && deviceFlags.containsKey(deviceId)){
            deviceFlags.remove(deviceId);
        }
    }

    public void setActiveAppEnvironmentId(String activeAppEnvironmentId) { this.activeAppEnvironmentId = activeAppEnvironmentId; }

    public void setActiveAppId(int activeAppId) { this.activeAppId = activeAppId; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void resetDeviceId(String deviceId) { this.sharedPreferences.resetDeviceId(deviceId); }

    public void setTenantId(int tenantId) { this.sharedPreferences.setTenantId(tenantId); }

    public void enableDeviceIdFlag(String deviceId) {
        // The map is created on first write. Until then, reads treat every id as unflagged.
        if(deviceFlags == null){
            deviceFlags = new HashMap<>();
        }
        deviceFlags.put(deviceId, Boolean.TRUE);
    }

    public void disableDeviceIdFlag(String deviceId) {
        if(deviceFlags == null){
            deviceFlags = new HashMap<>();
        }
        deviceFlags.put(deviceId, Boolean.FALSE);
    }
}
