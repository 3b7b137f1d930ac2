package net.quaritor.snap.module.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkCapabilities;

import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import appmodel.GoogleMapDetail;
import net.quaritor.snap.model.ConnectionStatus;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.model.PinSettings;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.PreferenceUtils;

import preferences.AppSharedPreferences;
import settings.DeviceRecord;

/**
 * The state the app keeps about each tenant (device) beside its enrolment settings: whether the
 * server blocked, archived, deleted or deactivated it and which of those alerts are still to be
 * shown, its PIN and PIN settings, pending launches and logins; app-wide update and enrolment
 * flags; and whether the device is online. Kept in the same stores as AppSharedPreferences (one
 * per tenant plus the global one); several methods are the callers' names for the same value.
 */
@Singleton
public class GlobalSettingsManager {

    private static final String KEY_PIN = "encryptedPin";
    private static final String KEY_PIN_SETTINGS = "pinSettings";
    private static final String KEY_PIN_SETUP_SOURCE = "pinSetupSource";
    private static final String KEY_FORCE_UPDATE_REQUIRED = "forceUpdateRequired";
    private static final String KEY_FORCE_UPDATE_ERROR_CODE = "forceUpdateErrorCode";
    private static final String KEY_CURRENT_GUID = "currentGuid";
    private static final String KEY_WORK_ON_CELLULAR = "workoncellular";
    private static final String KEY_WORK_ON_ROAMING = "workonroaming";
    private static final String KEY_DEVICE_KEY = "deviceKey";
    private static final String KEY_GOOGLE_MAP_DETAIL = "googleMapDetail_";
    /** The per-tenant state flags that the reset and clear methods drop. */
    private static final String[] STATE_KEYS = {
            "isBlocked", "isTenantArchived", "isTenantDeleted", "isDeviceDeactivated",
            "deviceBlockedAlert", "deviceDeletedAlert", "tenantArchivedAlert",
            "deleteDeviceUserPending", "deviceDeactivatedPending", "tenantArchivedPending"
    };

    private final Context context;
    private final AppSharedPreferences appSharedPreferences;
    private final GsonHelper gsonHelper;
    private final DeviceRecordSource deviceRecordSource;

    @Inject
    public GlobalSettingsManager(Context context, AppSharedPreferences appSharedPreferences, GsonHelper gsonHelper,
                                 DeviceRecordSource deviceRecordSource) {
        this.context = context;
        this.appSharedPreferences = appSharedPreferences;
        this.gsonHelper = gsonHelper;
        this.deviceRecordSource = deviceRecordSource;
    }

    /** The settings the tenant's server gave the device, or null before they are stored. */
    public DeviceRecord getDeviceRecord(String deviceId) {
        return deviceRecordSource.getGlobalSettings(deviceId);
    }

    /** The tenant's server settings; their defaults before the server has sent any. */
    public DeviceRecord getGlobalSettings(String deviceId) {
        DeviceRecord record = getDeviceRecord(deviceId);
        return record != null ? record : new DeviceRecord();
    }

    /** Whether the server has the catalogue hide paused apps on this tenant. */
    public boolean isPauseAppEnabled(String deviceId) {
        return getGlobalSettings(deviceId).isPauseAppEnabled();
    }

    private SharedPreferences device(String deviceId) {
        return PreferenceUtils.getPreferences(context, deviceId);
    }

    private SharedPreferences global() {
        return PreferenceUtils.getPreferences(context);
    }

    /** True when the device has a network that reaches the internet. */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isInternetAvailable() {
        return isNetworkAvailable();
    }

    public boolean isOnline() {
        return isNetworkAvailable();
    }

    /** Keeps the deep link (UriHandlerActivity) that started the app; its query carries the user name. */
    public void setLaunchUri(Uri uri) {
        global().edit().putString("launchUri", uri == null ? null : uri.toString()).apply();
    }

    /** The deep link kept by setLaunchUri, or null. */
    public Uri getUsernameUri() {
        String uri = global().getString("launchUri", null);
        return uri == null ? null : Uri.parse(uri);
    }

    /** Whether the servers can be asked (a login goes online, a deployment look-up can run). */
    public boolean isSettingsReady() {
        return isNetworkAvailable();
    }

    public boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /** Whether the tenant's server may be called now, and if not why. */
    public ConnectionStatus getConnectionStatus(String deviceId) {
        ConnectionStatus status = new ConnectionStatus();
        if (!isNetworkAvailable()) {
            status.setErrorMessage("No network connection");
        } else if (isDeviceBlocked(deviceId)) {
            status.setErrorMessage("Device is blocked");
        } else if (isTenantArchived(deviceId)) {
            status.setErrorMessage("Tenant is archived");
        } else {
            status.setConnectionAllowed(true);
        }
        return status;
    }

    /** Whether the tenant is the one the user is working in. */
    public boolean isActiveDevice(String deviceId) {
        return appSharedPreferences.isActiveTenant(deviceId);
    }

    public void setTenantActive(String deviceId, boolean active) {
        if (active) {
            appSharedPreferences.setCurrentDeviceId(deviceId);
        } else if (appSharedPreferences.isActiveTenant(deviceId)) {
            appSharedPreferences.setCurrentDeviceId(null);
        }
    }

    public String getEncryptedPin(String deviceId) {
        return device(deviceId).getString(KEY_PIN, null);
    }

    public String getStoredPin(String deviceId) {
        return getEncryptedPin(deviceId);
    }

    public String getPin(String deviceId) {
        return getEncryptedPin(deviceId);
    }

    public String getContainerPin(String deviceId) {
        return getEncryptedPin(deviceId);
    }

    /** Stores the tenant's PIN (already encrypted); null removes it. */
    public void saveEncryptedPin(String encryptedPin, String deviceId) {
        device(deviceId).edit().putString(KEY_PIN, encryptedPin).apply();
    }

    public void savePin(String encryptedPin, String deviceId) {
        saveEncryptedPin(encryptedPin, deviceId);
    }

    public void setEncryptedPin(String encryptedPin, String deviceId) {
        saveEncryptedPin(encryptedPin, deviceId);
    }

    public void setPin(String encryptedPin, String deviceId) {
        saveEncryptedPin(encryptedPin, deviceId);
    }

    /** The PIN rules the tenant's server gave at enrolment, or null. */
    public PinSettings getPinSettings(String deviceId) {
        String json = device(deviceId).getString(KEY_PIN_SETTINGS, null);
        return json == null ? null : gsonHelper.fromJson(json, PinSettings.class);
    }

    public void setPinSettings(String deviceId, PinSettings pinSettings) {
        device(deviceId).edit().putString(KEY_PIN_SETTINGS, pinSettings == null ? null : gsonHelper.toJson(pinSettings)).apply();
    }

    /** The PIN length the tenant requires, or 0 when it has no PIN settings. */
    public int getPinLength(String deviceId) {
        PinSettings pinSettings = getPinSettings(deviceId);
        return pinSettings == null ? 0 : pinSettings.getPinLength();
    }

    public void setPinSetupSource(String source, String deviceId) {
        device(deviceId).edit().putString(KEY_PIN_SETUP_SOURCE, source).apply();
    }

    /** The tenant's PIN rules (the "security settings" of its screens). */
    public PinSettings getSecuritySettings(String deviceId) {
        return getPinSettings(deviceId);
    }

    /** Whether the tenant may sync over mobile data; read by NetworkSettingHelper ("workoncellular"). */
    public boolean isCellularSyncEnabled(String deviceId) {
        return device(deviceId).getBoolean(KEY_WORK_ON_CELLULAR, true);
    }

    public void setCellularSyncEnabled(boolean enabled, String deviceId) {
        device(deviceId).edit().putBoolean(KEY_WORK_ON_CELLULAR, enabled).apply();
    }

    /** Whether the tenant may sync while roaming; read by NetworkSettingHelper ("workonroaming"). */
    public boolean isRoamingSyncEnabled(String deviceId) {
        return device(deviceId).getBoolean(KEY_WORK_ON_ROAMING, false);
    }

    public void setRoamingSyncEnabled(boolean enabled, String deviceId) {
        device(deviceId).edit().putBoolean(KEY_WORK_ON_ROAMING, enabled).apply();
    }

    public boolean isHideInactiveApps(String deviceId) {
        return device(deviceId).getBoolean("hideInactiveApps", false);
    }

    public void setHideInactiveApps(boolean hide, String deviceId) {
        device(deviceId).edit().putBoolean("hideInactiveApps", hide).apply();
    }

    /** Marks a catalogue sync as still to run (read by AppSharedPreferences.isSyncPending). */
    public void setCatalogueSyncPending(boolean pending, String deviceId) {
        device(deviceId).edit().putBoolean("isSyncPending", pending).apply();
    }

    /** Kept in the tenant's store, where AppSharedPreferences.getDeviceFlag reads it. */
    public void setDeviceFlag(String deviceId, boolean flag) {
        device(deviceId).edit().putBoolean("deviceFlag", flag).apply();
    }

    public void setDeviceActive(String deviceId, boolean active) {
        setTenantActive(deviceId, active);
    }

    public void setForceUpdate(boolean required) {
        setForceUpdateRequired(required);
    }

    public void clearDeviceData(String deviceId) {
        clearDeviceSettings(deviceId);
    }

    /** Whether the tenant refuses its apps' plain-http requests (web view, NetworkApiPlugin); off unless stored. */
    public boolean isInsecureHttpBlocked(String deviceId) {
        return device(deviceId).getBoolean("blockInsecureHttp", false);
    }

    /** The server asked for an app update (global flag, also set by AppSharedPreferences). */
    public boolean isForceUpdateRequired(String deviceId) {
        return global().getBoolean(KEY_FORCE_UPDATE_REQUIRED, false);
    }

    public boolean isAppUpdateRequired(String deviceId) {
        return isForceUpdateRequired(deviceId);
    }

    /** The server's update code (103, 484 required, 483 optional, 485 none compatible) a login or a response stored; 0 when none. */
    public int getForceUpdateStatus() {
        return global().getInt(KEY_FORCE_UPDATE_ERROR_CODE, 0);
    }

    /** NetworkHelperImpl stores a response's update code (103, 484, 485) here, as a login stores it. */
    public void setDeviceErrorCode(int errorCode) {
        setForceUpdateErrorCode(errorCode);
    }

    public void setForceUpdateErrorCode(int errorCode) {
        global().edit().putInt(KEY_FORCE_UPDATE_ERROR_CODE, errorCode).apply();
    }

    /** The device key that, with the device identifier, decrypts packages' map keys; null until set. */
    public String getDeviceKey() {
        return global().getString(KEY_DEVICE_KEY, null);
    }

    /** The Google Maps key the tenant gives apps of the given scope, or null when it gives none. */
    public GoogleMapDetail getGoogleMapDetail(String scope, String deviceId) {
        String json = device(deviceId).getString(KEY_GOOGLE_MAP_DETAIL + scope, null);
        return json == null ? null : gsonHelper.fromJson(json, GoogleMapDetail.class);
    }

    public void setCurrentGuid(String guid) {
        global().edit().putString(KEY_CURRENT_GUID, guid).apply();
    }

    private void clearState(String deviceId, String... keys) {
        SharedPreferences.Editor editor = device(deviceId).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** Forgets the blocked, archived, deleted and deactivated state of the tenant and its alerts. */
    public void clearDeviceSettings(String deviceId) {
        clearState(deviceId, STATE_KEYS);
    }

    public void clearTenantSettings(String deviceId) {
        clearDeviceSettings(deviceId);
    }

    public void removeTenantSettings(String deviceId) {
        clearDeviceSettings(deviceId);
    }

    public void resetDeviceSettings(String deviceId) {
        clearDeviceSettings(deviceId);
    }

    public void deleteDeviceData(String deviceId) {
        clearDeviceSettings(deviceId);
    }

    public void clearTenantData(String deviceId) {
        clearDeviceSettings(deviceId);
    }

    public void removeTenant(String deviceId) {
        clearDeviceSettings(deviceId);
    }

    public void resetDeviceState(String deviceId) {
        clearState(deviceId, "isBlocked", "isDeviceDeactivated", "deviceBlockedAlert");
    }

    public void resetTenantState(String deviceId) {
        clearState(deviceId, "isTenantArchived", "isTenantDeleted", "tenantArchivedAlert", "deviceDeletedAlert");
    }

    public void clearDeviceDeactivatedData(String deviceId) {
        clearState(deviceId, "isDeviceDeactivated", "deviceDeactivatedPending");
    }

    public void clearTenantArchivedData(String deviceId) {
        clearState(deviceId, "isTenantArchived", "tenantArchivedPending", "tenantArchivedAlert");
    }

    public boolean isDeviceBlocked(String deviceId) {
        return device(deviceId).getBoolean("isBlocked", false);
    }

    public void setDeviceBlocked(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isBlocked", value).apply();
    }

    public void setDeviceBlocked(String deviceId) {
        device(deviceId).edit().putBoolean("isBlocked", true).apply();
    }

    public boolean isTenantArchived(String deviceId) {
        return device(deviceId).getBoolean("isTenantArchived", false);
    }

    public void setTenantArchived(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isTenantArchived", value).apply();
    }

    public void setArchivedFlag(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isTenantArchived", value).apply();
    }

    public void setTenantArchived(String deviceId) {
        device(deviceId).edit().putBoolean("isTenantArchived", true).apply();
    }

    public void archiveTenant(String deviceId) {
        device(deviceId).edit().putBoolean("isTenantArchived", true).apply();
    }

    public void removeArchivedTenant(String deviceId) {
        device(deviceId).edit().remove("isTenantArchived").apply();
    }

    public void resetArchivedTenantSettings(String deviceId) {
        device(deviceId).edit().remove("isTenantArchived").apply();
    }

    public boolean isTenantDeleted(String deviceId) {
        return device(deviceId).getBoolean("isTenantDeleted", false);
    }

    public void setDeviceDeleted(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isTenantDeleted", value).apply();
    }

    public void setTenantDeleted(String deviceId) {
        device(deviceId).edit().putBoolean("isTenantDeleted", true).apply();
    }

    public void setDeactivatedFlag(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isDeviceDeactivated", value).apply();
    }

    public void deactivateDevice(String deviceId) {
        device(deviceId).edit().putBoolean("isDeviceDeactivated", true).apply();
    }

    public void setDeviceBlockedAlert(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("deviceBlockedAlert", value).apply();
    }

    public void setDeviceDeletedAlert(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("deviceDeletedAlert", value).apply();
    }

    public void setTenantArchivedAlert(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("tenantArchivedAlert", value).apply();
    }

    public boolean isDeleteDeviceUserPending(String deviceId) {
        return device(deviceId).getBoolean("deleteDeviceUserPending", false);
    }

    public void setDeleteDeviceUserPending(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("deleteDeviceUserPending", value).apply();
    }

    public boolean isDeviceDeactivatedPending(String deviceId) {
        return device(deviceId).getBoolean("deviceDeactivatedPending", false);
    }

    public void setDeviceDeactivatedPending(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("deviceDeactivatedPending", value).apply();
    }

    public boolean isTenantArchivedPending(String deviceId) {
        return device(deviceId).getBoolean("tenantArchivedPending", false);
    }

    public void setTenantArchivedPending(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("tenantArchivedPending", value).apply();
    }

    public boolean hasPendingAppLaunch(String deviceId) {
        return device(deviceId).getBoolean("pendingAppLaunch", false);
    }

    public void setPendingAppLaunch(boolean value, String deviceId) {
        device(deviceId).edit().putBoolean("pendingAppLaunch", value).apply();
    }

    public boolean hasPendingMessages(String deviceId) {
        return device(deviceId).getBoolean("pendingMessages", false);
    }

    public void setPendingMessages(boolean value, String deviceId) {
        device(deviceId).edit().putBoolean("pendingMessages", value).apply();
    }

    /** A shortcut's launch the catalogue is to make (ShortcutHandlerActivity); the catalogue reads it as hasPendingAppLaunch. */
    public void setPendingShortcutLaunch(boolean value, String deviceId) {
        setPendingAppLaunch(value, deviceId);
    }

    public void setPinSetupPending(boolean value, String deviceId) {
        device(deviceId).edit().putBoolean("pinSetupPending", value).apply();
    }

    public boolean isPinSetupPromptEnabled(String deviceId) {
        return device(deviceId).getBoolean("pinSetupPromptEnabled", false);
    }

    public void setPinSetupPromptEnabled(boolean value, String deviceId) {
        device(deviceId).edit().putBoolean("pinSetupPromptEnabled", value).apply();
    }

    public boolean isUserLoggedIn(String deviceId) {
        return device(deviceId).getBoolean("isLoggedIn", false);
    }

    public void setDeviceLoggedIn(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isLoggedIn", value).apply();
    }

    public void setTenantLoggedIn(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isLoggedIn", value).apply();
    }

    public boolean isOptionalUpgradeDismissed(String deviceId) {
        return device(deviceId).getBoolean("optionalUpgradePrompted", false);
    }

    /** The error of the tenant's last catalogue sync, or null when it had none. */
    public ErrorResponse getLastError(String deviceId) {
        String errorJson = device(deviceId).getString("lastSyncError", null);
        if (errorJson == null) {
            return null;
        }
        try {
            return gsonHelper.fromJson(errorJson, ErrorResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public boolean isOptionalUpgradeSuppressed(String deviceId) {
        return device(deviceId).getBoolean("optionalUpgradePrompted", false);
    }

    public void setIsKioskWebApp(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isKioskWebApp", value).apply();
    }

    public void setExitPolicyFlag(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("exitPolicy", value).apply();
    }

    public void removeExitPolicyDeviceId(String deviceId) {
        device(deviceId).edit().remove("exitPolicy").apply();
    }

    public void removeExitPolicyKey(String deviceId) {
        device(deviceId).edit().remove("exitPolicy").apply();
    }

    public void setForceUpdateRequired(boolean value) {
        global().edit().putBoolean(KEY_FORCE_UPDATE_REQUIRED, value).apply();
    }

    public void setDeviceErrorOccurred(boolean value) {
        global().edit().putBoolean("deviceErrorOccurred", value).apply();
    }

    public boolean isUpdateRequired() {
        return global().getBoolean("updateAvailable", false);
    }

    public void setUpdateAvailable(boolean value) {
        global().edit().putBoolean("updateAvailable", value).apply();
    }

    public boolean isLoginEnabled() {
        return global().getBoolean("loginRequired", false);
    }

    public void setLoginRequired(boolean value) {
        global().edit().putBoolean("loginRequired", value).apply();
    }

    public boolean isAutoEnrollmentEnabled() {
        return global().getBoolean("autoEnrollmentPrefilled", false);
    }

    public void setAutoEnrollmentPrefilled(boolean value) {
        global().edit().putBoolean("autoEnrollmentPrefilled", value).apply();
    }

    public void setAutoEnrollmentStarted(boolean value) {
        global().edit().putBoolean("autoEnrollmentStarted", value).apply();
    }

    /**
     * Drops the flags that last only one run of the app (a tenant being added); the splash calls it. The launch deep
     * link stays: UriHandlerActivity keeps it for the splash it starts (MobiControlHelper.getUsername reads it).
     */
    public void clearAll() {
        global().edit().remove("addTenantInProgress").apply();
    }

    /** Whether no deployment details are stored yet, so they must be fetched from the server. */
    public boolean isDeploymentRequired() {
        // The store SnapUtils.saveDeploymentDetails fills.
        return context.getSharedPreferences("SNAP_DEPLOYMENT_DETAILS", Context.MODE_PRIVATE)
                .getString("deployments_details", "").isEmpty();
    }

    /** Marks that a tenant is being added (TenantManagerActivity, UriHandlerActivity); clearAll drops it. */
    public void setAddTenantInProgress(boolean inProgress) {
        global().edit().putBoolean("addTenantInProgress", inProgress).apply();
    }

    /** Whether the login screen may log in on its own the next time it opens. */
    public void setShouldAutoLogin(boolean shouldAutoLogin) {
        global().edit().putBoolean("shouldAutoLogin", shouldAutoLogin).apply();
    }

    /** Whether the tenant replicates its apps' data (its server's sync setting). */
    public boolean isAgentEnabled(String deviceId) {
        return getGlobalSettings(deviceId).isSyncEnabled();
    }

    /** Whether the device is managed by the device-management agent. */
    public boolean isDeviceManaged(String deviceId) {
        return appSharedPreferences.isMcManaged(deviceId);
    }

    /** Whether the active tenant runs in lockdown (locked catalogue) mode. */
    public boolean isLockedCatalogEnabled() {
        String deviceId = appSharedPreferences.getDeviceId();
        return deviceId != null && appSharedPreferences.isLockdownEnabled(deviceId);
    }

    /** The tenant the catalogue opens on: the active one. */
    public boolean isDefaultDevice(String deviceId) {
        return isActiveDevice(deviceId);
    }

    /** The tenant the catalogue prefers over the active one: the one managed by the device-management agent. */
    public boolean isPreferredDevice(String deviceId) {
        return isDeviceManaged(deviceId);
    }

    /** Whether the tenant's server bars the app update, so the upgrade prompt offers no update button. */
    public boolean isUpgradeBlocked(String deviceId) {
        return getGlobalSettings(deviceId).isUpgradeBlocked();
    }

    /** The state change still to be handled for the tenant (its user deleted, device deactivated, tenant archived), or null. */
    public String getPendingAction(String deviceId) {
        if (isDeleteDeviceUserPending(deviceId)) {
            return "deleteDeviceUserPending";
        }
        if (isDeviceDeactivatedPending(deviceId)) {
            return "deviceDeactivatedPending";
        }
        return isTenantArchivedPending(deviceId) ? "tenantArchivedPending" : null;
    }
}
