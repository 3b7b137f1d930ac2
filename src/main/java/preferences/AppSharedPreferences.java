/*
 * Reads and writes the app's settings through PreferenceUtils: device(id) opens the store named by
 * a tenant's device id, and global() opens the app-wide store. Every write goes through apply(),
 * so the in-memory value changes at once and the disk write follows in the background. Many
 * methods read or write the same key under different names, so a value set through one is seen
 * through all that share its key. Enrolment state lives in two places: the enrolled set and the
 * active id in the global store, and each tenant's token and flags in its own store.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

import app.constants.AppConstants;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.PreferenceUtils;

/**
 * The app's settings in SharedPreferences. Each tenant (device id) has its own store, holding
 * what its enrolment and logins gave: server URLs, tokens, tenant ids, flags, upgrade markers. The
 * global store holds the enrolled device ids, the active device and app-wide flags. Several
 * getters read the same value under the names their callers use (for example getServerUrl and
 * getBaseUrl are the tenant's API server URL, set by setApiServerUri at enrolment).
 */
@Singleton
public class AppSharedPreferences {

    /**
     * A string set in the global store, with one entry per enrolled tenant's device id.
     */
    private static final String KEY_ENROLLED_DEVICES = "enrolled_devices";
    private static final String KEY_ACTIVE_DEVICE_ID = "activeDeviceId";
    private static final String KEY_ACTIVE_TENANT_ID = "activeTenantId";
    private static final String KEY_APP_VERSION = "appVersion";
    /**
     * Prefix for one flag per help popup: popup 3 is kept under "helpPopupShown_3".
     */
    private static final String KEY_HELP_POPUP_SHOWN = "helpPopupShown_";

    private final Context context;

    @Inject
    public AppSharedPreferences(Context context) {
        this.context = context;
    }

    /**
     * Opened again on every call; the framework caches SharedPreferences instances per name, so
     * this is a lookup, not a file read.
     */
    private SharedPreferences device(String deviceId) {
        return PreferenceUtils.getPreferences(context, deviceId);
    }

    private SharedPreferences global() {
        return PreferenceUtils.getPreferences(context);
    }

    /** The device ids of the enrolled tenants. */
    public Set<String> getDeviceIds() {
        // Copied into a new set because the set getStringSet returns must not be changed;
        // storeDeviceId and removeDeviceId change the copy and write it back.
        return new HashSet<>(global().getStringSet(KEY_ENROLLED_DEVICES, new HashSet<>()));
    }

    public Set<String> getAppIds() {
        return getDeviceIds();
    }

    public Set<String> getApps() {
        return getDeviceIds();
    }

    /** Adds a tenant to the enrolled ones. */
    public void storeDeviceId(String deviceId) {
        // Read, add, write back. The set keeps one entry per id, so storing an already enrolled id
        // changes nothing.
        Set<String> ids = getDeviceIds();
        ids.add(deviceId);
        global().edit().putStringSet(KEY_ENROLLED_DEVICES, ids).apply();
    }

    /** Adds a tenant to the enrolled ones and makes it the active one. */
    public void saveDeviceId(String deviceId) {
        // Enrols first, then marks active, so after this call the active id is one of the enrolled
        // ids.
        storeDeviceId(deviceId);
        setCurrentDeviceId(deviceId);
    }

    public void removeDeviceId(String deviceId) {
        Set<String> ids = getDeviceIds();
        ids.remove(deviceId);
        SharedPreferences.Editor editor = global().edit().putStringSet(KEY_ENROLLED_DEVICES, ids);
        // The active id is read before apply, while it still holds the old value. The active id is
        // dropped only when the removed tenant is the active one, and in the same edit as the
        // updated set.
        if (deviceId != null && deviceId.equals(getDeviceId())) {
            editor.remove(KEY_ACTIVE_DEVICE_ID);
        }
        editor.apply();
    }

    /** The active tenant's device id, or null. */
    public String getDeviceId() {
        // Returns null when unset, unlike getActiveDeviceId, which gives "" for the same state.
        return global().getString(KEY_ACTIVE_DEVICE_ID, null);
    }

    /** "" while no tenant is active (the active one was just removed), as CatalogueActivity.updateToolBar compares it. */
    public String getActiveDeviceId() {
        return global().getString(KEY_ACTIVE_DEVICE_ID, "");
    }

    public String getAppId() {
        return getDeviceId();
    }

    public void setCurrentDeviceId(String deviceId) {
        global().edit().putString(KEY_ACTIVE_DEVICE_ID, deviceId).apply();
    }

    public void resetDeviceId(String deviceId) {
        // Makes the given tenant active without touching the enrolled set.
        setCurrentDeviceId(deviceId);
    }

    /** Whether the server deleted the tenant's device: its callers' deleted-tenant check. */
    public boolean isExpectedDeviceId(String expectedDeviceId) {
        // Returns that tenant's deleted flag; it does not compare the id with the active one.
        return isDeviceDeleted(expectedDeviceId);
    }

    public boolean isActiveTenant(String deviceId) {
        // A null id is never active, and with no active tenant every id gives false.
        return deviceId != null && deviceId.equals(getDeviceId());
    }

    /** Forgets everything stored for the tenant. */
    public void clearDeviceIdCache(String deviceId) {
        // Empties the tenant's store but keeps its file, its entry in the enrolled set and the
        // active id; removeDeviceId handles the global entries.
        device(deviceId).edit().clear().apply();
    }

    public int getTenantId() {
        // The global active tenant id, 0 when unset; it is a different key from the per-tenant one
        // that getTenantId(deviceId) reads.
        return global().getInt(KEY_ACTIVE_TENANT_ID, 0);
    }

    public void setTenantId(int tenantId) {
        global().edit().putInt(KEY_ACTIVE_TENANT_ID, tenantId).apply();
    }

    /** A tenant is enrolled once its server gave it a device token. */
    public boolean isEnrolled(String deviceId) {
        // An empty token counts as not enrolled, as does a missing one.
        String token = getToken(deviceId);
        return token != null && !token.isEmpty();
    }

    /** Whether a tenant here was enrolled under the id (the user name its registration stored). */
    public boolean isEnrollmentIdRegistered(String enrollmentId) {
        // Decrypts each tenant's user name in turn and stops at the first match; a null id or an
        // empty enrolled set gives false.
        for (String deviceId : getDeviceIds()) {
            if (enrollmentId != null && enrollmentId.equals(getUserName(deviceId))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the server deleted the tenant's device (the same flag GlobalSettingsManager keeps). */
    public boolean isDeviceDeleted(String deviceId) {
        // Returns false until markDeviceDeleted sets the flag.
        return device(deviceId).getBoolean("isTenantDeleted", false);
    }

    public void markDeviceDeleted(String deviceId) {
        device(deviceId).edit().putBoolean("isTenantDeleted", true).apply();
    }

    /** The name of the tenant the device is enrolled in. */
    public String getTenantName(String deviceId) {
        return device(deviceId).getString("tenantName", null);
    }

    public String getDeploymentIdFor(String deviceId) {
        return getDeploymentId(deviceId);
    }

    public String getTenantIdentifier(String deviceId) {
        return getTenantGuid(deviceId);
    }

    public boolean isDeviceEnrolled(String deviceId) {
        return isEnrolled(deviceId);
    }

    public boolean isIdpLoggedIn(String deviceId) {
        return isIdpLogin(deviceId);
    }

    public boolean isIdpLoginEnabled(String deviceId) {
        return isIdpLogin(deviceId);
    }

    public boolean isMcDevice(String deviceId) {
        return isMcManaged(deviceId);
    }

    public boolean isAppLockdownEnabled(String deviceId) {
        return isLockdownEnabled(deviceId);
    }

    public boolean isLockdownModeEnabled(String deviceId) {
        return isLockdownEnabled(deviceId);
    }

    public boolean getDeviceFlag(String deviceId) {
        return device(deviceId).getBoolean("deviceFlag", false);
    }

    /** Whether the server offers a newer app version (the flag GlobalSettingsManager.setUpdateAvailable keeps). */
    public boolean isUpgradeAvailable(String deviceId) {
        // Reads an app-wide flag, so the answer is the same for every device id.
        return global().getBoolean("updateAvailable", false);
    }

    public void setLockdownAppLoaded(String deviceId, boolean loaded) {
        device(deviceId).edit().putBoolean("lockdownAppLoaded", loaded).apply();
    }

    public void setCatalogueShown(String deviceId, boolean shown) {
        device(deviceId).edit().putBoolean("catalogueShown", shown).apply();
    }

    public boolean isTenantLocked(String deviceId) {
        return device(deviceId).getBoolean("isTenantLocked", false);
    }

    /** Ends the tenant's user (IdP) login; onCleared, when given, runs afterwards. */
    public void clearDeviceSettings(String deviceId, Runnable onCleared) {
        // Both login flags go in one edit. onCleared runs after apply returns, when reads already
        // see the flags gone, though the disk write may still be pending.
        device(deviceId).edit().remove("isIdpLogin").remove("isLoggedIn").apply();
        if (onCleared != null) {
            onCleared.run();
        }
    }

    /** Drops the tenant's user access token; onCleared, when given, runs afterwards. */
    public void clearDeviceToken(String deviceId, Runnable onCleared) {
        // Only the user access token goes; the user refresh token (userRefreshToken) stays.
        device(deviceId).edit().remove("userAccessToken").apply();
        if (onCleared != null) {
            onCleared.run();
        }
    }

    public boolean isHelpPopupShown(int popup) {
        // Returns false for any popup never passed to setHelpPopupShown.
        return global().getBoolean(KEY_HELP_POPUP_SHOWN + popup, false);
    }

    public void setHelpPopupShown(int popup) {
        global().edit().putBoolean(KEY_HELP_POPUP_SHOWN + popup, true).apply();
    }

    /** The app version whose data upgrade last ran, or defaultValue. */
    public long getAppVersion(long defaultValue) {
        // Kept as a long; defaultValue comes back until setAppVersion first runs.
        return global().getLong(KEY_APP_VERSION, defaultValue);
    }

    public void setAppVersion(long version) {
        global().edit().putLong(KEY_APP_VERSION, version).apply();
    }

    /**
     * Writes any key to the global store, so it can set flags that this class reads, such as
     * updateAvailable.
     */
    public void putBoolean(String key, boolean value) {
        global().edit().putBoolean(key, value).apply();
    }

    public String getServerUrl(String deviceId) {
        // Six getters here read this same key, each giving null when unset; setApiServerUri is its
        // only writer in this class.
        return device(deviceId).getString("TENANT_ENROLLMENT_API_SERVER_URI", null);
    }

    public String getBaseUrl(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_API_SERVER_URI", null);
    }

    public String getServerBaseUrl(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_API_SERVER_URI", null);
    }

    public String getRestServerUrl(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_API_SERVER_URI", null);
    }

    public String getApiBaseUrl(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_API_SERVER_URI", null);
    }

    public String getApiServerUri(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_API_SERVER_URI", null);
    }

    public void setApiServerUri(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_API_SERVER_URI", value).apply();
    }

    public String getAgentApiUri(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_AGENT_API_URI", null);
    }

    public void setAgentApiUri(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_AGENT_API_URI", value).apply();
    }

    public String getDataSyncApiUri(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_DATA_SYNC_API_URI", null);
    }

    public void setDataSyncApiUri(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_DATA_SYNC_API_URI", value).apply();
    }

    /**
     * getDeviceAccessToken reads the same key; isEnrolled treats a null or empty value as not
     * enrolled.
     */
    public String getToken(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_TOKEN", null);
    }

    public String getDeviceAccessToken(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_TOKEN", null);
    }

    /**
     * Storing null or "" makes isEnrolled false for the tenant, since a null string put removes
     * the key.
     */
    public void setToken(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_TOKEN", value).apply();
    }

    /** The device's refresh token (ServerConnectionStore keeps it with the device token). */
    public String getDeviceRefreshToken(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_REFRESH_TOKEN", null);
    }

    public void setDeviceRefreshToken(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_REFRESH_TOKEN", value).apply();
    }

    /** The signed-in user's refresh token, kept with the user's access token (IDPLoginActivity, AccessTokenUpdater). */
    public String getRefreshToken(String deviceId) {
        return device(deviceId).getString("userRefreshToken", null);
    }

    public void setRefreshToken(String deviceId, String value) {
        device(deviceId).edit().putString("userRefreshToken", value).apply();
    }

    public String getClientSecret(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_CLIENT_SECRET", null);
    }

    public String getDeviceSecret(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_CLIENT_SECRET", null);
    }

    public void setClientSecret(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_CLIENT_SECRET", value).apply();
    }

    public String getDeveloperProviderName(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_DEVELOPER_PROVIDER_NAME", null);
    }

    public void setDeveloperProviderName(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_DEVELOPER_PROVIDER_NAME", value).apply();
    }

    public String getIdentityPoolId(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_IDENTITY_POOL_ID", null);
    }

    public void setIdentityPoolId(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_IDENTITY_POOL_ID", value).apply();
    }

    public String getRegionName(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_REGION_NAME", null);
    }

    public void setRegionName(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_REGION_NAME", value).apply();
    }

    public String getTempBucketName(String deviceId) {
        return device(deviceId).getString("TENANT_ENROLLMENT_TEMP_BUCKET_NAME", null);
    }

    public void setTempBucketName(String deviceId, String value) {
        device(deviceId).edit().putString("TENANT_ENROLLMENT_TEMP_BUCKET_NAME", value).apply();
    }

    public String getTenantGuid(String deviceId) {
        return device(deviceId).getString("tenantIdentifier", null);
    }

    /**
     * The value is read back through getTenantGuid and getTenantIdentifier.
     */
    public void saveTenantIdentifier(String deviceId, String value) {
        device(deviceId).edit().putString("tenantIdentifier", value).apply();
    }

    public String getAccessToken(String deviceId) {
        return device(deviceId).getString("userAccessToken", null);
    }

    public String getUserAccessToken(String deviceId) {
        return device(deviceId).getString("userAccessToken", null);
    }

    public void setAccessToken(String deviceId, String value) {
        device(deviceId).edit().putString("userAccessToken", value).apply();
    }

    public String getDeploymentId(String deviceId) {
        return device(deviceId).getString("KEY_DEPLOYMENT_ID", null);
    }

    public String getDeviceDeploymentId(String deviceId) {
        return device(deviceId).getString("KEY_DEPLOYMENT_ID", null);
    }

    /** The tenant's user name (DeviceRegistrationManager keeps it encrypted with the app key). */
    public String getUserName(String deviceId) {
        // The key is derived from the context on each call; the stored value is ciphertext, so
        // reading "userName" directly gives no usable name.
        return CryptoUtils.decrypt(CryptoUtils.getKey(context), device(deviceId).getString("userName", null));
    }

    public String getPlainTextUsername(String deviceId) {
        return getUserName(deviceId);
    }

    /** "" when none is stored: TenantDeletionHelper hands it on to the deletion work as a value it needs. */
    public String getUserId(String deviceId) {
        return device(deviceId).getString("userId", "");
    }

    /** The device's name as enrolment keeps it (DeviceRegistrationManager, encrypted with the app key), in plain text. */
    public String getDeviceName(String deviceId) {
        // Decrypted from "deviceName"; the plain-text getters below use other keys, so
        // setPlainTextDeviceName leaves this value as it was.
        return CryptoUtils.decrypt(CryptoUtils.getKey(context), device(deviceId).getString("deviceName", null));
    }

    public String getPlainTextDeviceName(String deviceId) {
        return device(deviceId).getString("plainTextDeviceName", null);
    }

    public void setPlainTextDeviceName(String deviceId, String value) {
        device(deviceId).edit().putString("plainTextDeviceName", value).apply();
    }

    public String getPlainTextDeviceId(String deviceId) {
        return device(deviceId).getString("plainTextDeviceId", null);
    }

    public void setPlainTextDeviceId(String deviceId, String value) {
        device(deviceId).edit().putString("plainTextDeviceId", value).apply();
    }

    public String getEnrollmentId(String deviceId) {
        return device(deviceId).getString("enrollmentId", null);
    }

    public String getTenantCode(String deviceId) {
        return device(deviceId).getString("tenantCode", null);
    }

    public String getRealmId(String deviceId) {
        return device(deviceId).getString("realmId", null);
    }

    public String getMcInstanceId(String deviceId) {
        return device(deviceId).getString("mcInstanceId", null);
    }

    /**
     * saveMcInstanceId writes the same key.
     */
    public void setMcInstanceId(String deviceId, String value) {
        device(deviceId).edit().putString("mcInstanceId", value).apply();
    }

    public void saveMcInstanceId(String deviceId, String value) {
        device(deviceId).edit().putString("mcInstanceId", value).apply();
    }

    public String getLoginStatus(String deviceId) {
        return device(deviceId).getString("loginStatus", null);
    }

    public String getDisplayName(String deviceId) {
        return device(deviceId).getString("displayName", null);
    }

    public String getVersionName(String deviceId) {
        return device(deviceId).getString("versionName", null);
    }

    /** The tenant's id as text, as the tenant's apps are kept in the global database. */
    public String getDeviceProfileId(String deviceId) {
        // A tenant id of 42 gives "42"; an unset one gives "0".
        return String.valueOf(getTenantId(deviceId));
    }

    public void setLastSuccessfulSignal(String deviceId, String value) {
        device(deviceId).edit().putString("lastSuccessfulSignal", value).apply();
    }

    public void setLastWorkflowCheckedOn(String deviceId, String value) {
        device(deviceId).edit().putString("lastWorkflowCheckedOn", value).apply();
    }

    /**
     * isMCManaged, isMcManagedDevice, isMcManagedTenant, isMcDevice, isAppEventsEnabled and
     * isLicenseRequired all give this same flag, which saveMcManaged writes.
     */
    public boolean isMcManaged(String deviceId) {
        return device(deviceId).getBoolean("isMcManaged", false);
    }

    /** Whether the app's lockdown events go to the device-management agent: only for a device it manages. */
    public boolean isAppEventsEnabled(String deviceId) {
        return isMcManaged(deviceId);
    }

    public boolean isMCManaged(String deviceId) {
        return device(deviceId).getBoolean("isMcManaged", false);
    }

    public boolean isMcManagedDevice(String deviceId) {
        return device(deviceId).getBoolean("isMcManaged", false);
    }

    public boolean isMcManagedTenant(String deviceId) {
        return device(deviceId).getBoolean("isMcManaged", false);
    }

    public void saveMcManaged(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isMcManaged", value).apply();
    }

    /** A device managed by the device-management agent needs the agent's device licence. */
    public boolean isLicenseRequired(String deviceId) {
        return isMcManaged(deviceId);
    }

    public void saveLicenceStatus(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isLicensedDevice", value).apply();
    }

    /** The device's licence status saved from the last token (saveLicenceStatus). */
    public boolean getLicenceStatus(String deviceId) {
        // Returns false until saveLicenceStatus stores a status.
        return device(deviceId).getBoolean("isLicensedDevice", false);
    }

    public void setLicenseRefreshRequired(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("licenseRefreshRequired", value).apply();
    }

    /**
     * isInstanceIdUpdated reads the same key, and both setters write it.
     */
    public boolean isMcInstanceIdUpdated(String deviceId) {
        return device(deviceId).getBoolean("mcInstanceIdUpdated", false);
    }

    public boolean isInstanceIdUpdated(String deviceId) {
        return device(deviceId).getBoolean("mcInstanceIdUpdated", false);
    }

    public void setMcInstanceIdUpdated(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("mcInstanceIdUpdated", value).apply();
    }

    public void setInstanceIdUpdated(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("mcInstanceIdUpdated", value).apply();
    }

    /**
     * isIdpLoggedIn, isIdpLoginEnabled and isAppSyncEnabled all return this flag;
     * clearDeviceSettings removes it, after which it reads false.
     */
    public boolean isIdpLogin(String deviceId) {
        return device(deviceId).getBoolean("isIdpLogin", false);
    }

    /** Set when a user's identity-provider login completes; logout (clearDeviceSettings) removes it. */
    public void setIdpLogin(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isIdpLogin", value).apply();
    }

    public boolean isLoggedIn(String deviceId) {
        return device(deviceId).getBoolean("isLoggedIn", false);
    }

    public void setMcUserLoggedIn(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("mcUserLoggedIn", value).apply();
    }

    /**
     * isLockdownActive and isLockdownRequired read this same key; it is separate from
     * lockdownAppLoaded, which isLockdownApplied reads.
     */
    public boolean isLockdownEnabled(String deviceId) {
        return device(deviceId).getBoolean("isLockdownEnabled", false);
    }

    public boolean isLockdownActive(String deviceId) {
        return device(deviceId).getBoolean("isLockdownEnabled", false);
    }

    public boolean isLockdownRequired(String deviceId) {
        return device(deviceId).getBoolean("isLockdownEnabled", false);
    }

    /** Whether the kiosk shows its lockdown app (LockdownAppActivity sets it as it loads the app, clears it as it closes). */
    public boolean isLockdownApplied(String deviceId) {
        // Reads the key that setLockdownAppLoaded writes, not isLockdownEnabled's key.
        return device(deviceId).getBoolean("lockdownAppLoaded", false);
    }

    public boolean isLockdownAppConfigured(String deviceId) {
        return device(deviceId).getBoolean("isLockdownAppConfigured", false);
    }

    public boolean isWorkflowEnabled(String deviceId) {
        return device(deviceId).getBoolean("isWorkflowEnabled", false);
    }

    /** The user's business details (roles) are here: set by the identity-provider login. */
    public boolean isAppSyncEnabled(String deviceId) {
        return isIdpLogin(deviceId);
    }

    public boolean isGuidEnabled(String deviceId) {
        return device(deviceId).getBoolean("isGuidEnabled", false);
    }

    public boolean isMultiAppBuild(String deviceId) {
        return device(deviceId).getBoolean("isMultiAppBuild", false);
    }

    public boolean isMultiAppEnabled(String deviceId) {
        return device(deviceId).getBoolean("isMultiAppEnabled", false);
    }

    /** Whether the tenant was enrolled by the automatic sign-in (LoginActivity.saveUserLoginData keeps it as autoEnroll). */
    public boolean isAutoLoginEnabled(String deviceId) {
        return device(deviceId).getBoolean("autoEnroll", false);
    }

    public boolean isEnabledForDevice(String deviceId) {
        return device(deviceId).getBoolean("isMcMacroEnabled", false);
    }

    public boolean isSyncPending(String deviceId) {
        return device(deviceId).getBoolean("isSyncPending", false);
    }

    public void setSyncPending(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("isSyncPending", value).apply();
    }

    /** The error body of the last catalogue sync (an ErrorResponse as JSON); null when it had none. */
    public void setLastSyncError(String deviceId, String errorJson) {
        // Passing null stores no error, since SharedPreferences removes a key put with a null
        // string.
        device(deviceId).edit().putString("lastSyncError", errorJson).apply();
    }

    public boolean isStartupInProgress(String deviceId) {
        return device(deviceId).getBoolean("startupInProgress", false);
    }

    /**
     * Kept per tenant, so one tenant's startup flag does not affect another's.
     */
    public void updateStartupStatus(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("startupInProgress", value).apply();
    }

    public boolean shouldShowEnvironmentBadge(String deviceId) {
        return device(deviceId).getBoolean("showEnvironmentBadge", false);
    }

    public boolean isAppRegistered(String deviceId) {
        return device(deviceId).getBoolean("isAppRegistered", false);
    }

    public void setDeviceFlag(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("deviceFlag", value).apply();
    }

    public void setOptionalUpgradePrompted(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("optionalUpgradePrompted", value).apply();
    }

    public void setUpgradePromptActive(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("upgradePromptActive", value).apply();
    }

    public void setUpdateDialogPending(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("updateDialogPending", value).apply();
    }

    public void setTenantUpgradeInProgress(String deviceId, boolean value) {
        device(deviceId).edit().putBoolean("tenantUpgradeInProgress", value).apply();
    }

    public boolean isTenantUpgradeInProgress(String deviceId) {
        return device(deviceId).getBoolean("tenantUpgradeInProgress", false);
    }

    /**
     * The tenant's own id, 0 when unset; getAppId(deviceId) and getDeviceProfileId read through
     * this.
     */
    public int getTenantId(String deviceId) {
        return device(deviceId).getInt("tenantId", 0);
    }

    public int getAppFlag(String deviceId) {
        return device(deviceId).getInt("appFlag", 0);
    }

    public int getWorkflowFlag(String deviceId) {
        return device(deviceId).getInt("workflowFlag", 0);
    }

    public int getAppMode(String deviceId) {
        return device(deviceId).getInt("appMode", 0);
    }

    public int getRetryCount(String deviceId) {
        return device(deviceId).getInt("retryCount", 0);
    }

    public int getAgentApiVersion(String deviceId) {
        return device(deviceId).getInt("LAST_AGENT_API_VERSION", 0);
    }

    public void saveAgentApiVersion(String deviceId, int value) {
        device(deviceId).edit().putInt("LAST_AGENT_API_VERSION", value).apply();
    }

    public void saveHighestApiVersion(String deviceId, int value) {
        device(deviceId).edit().putInt("highestAgentApiVersion", value).apply();
    }

    /** The highest agent API version the tenant's server offers (from its last token). */
    public int getHighestApiVersion(String deviceId) {
        // Falls back to the last agent API version: with LAST_AGENT_API_VERSION at 3 and nothing
        // saved here it gives 3, and with neither saved it gives 0.
        return device(deviceId).getInt("highestAgentApiVersion", getAgentApiVersion(deviceId));
    }

    /** The tenant's id (stored at login), under the name the screens and installer read it. */
    public int getAppId(String deviceId) {
        // Unlike getAppId(), which gives the active device id as a string, this gives the int
        // tenant id.
        return getTenantId(deviceId);
    }

    /** The tenant's place in the tenant pager, or -1 before it has one. */
    public int getContainerIndex(String deviceId) {
        // Returns -1 until one of the position setters runs.
        return device(deviceId).getInt("tenantPosition", -1);
    }

    public int getTenantIndex(String deviceId) {
        return getContainerIndex(deviceId);
    }

    public void setTenantIndex(String deviceId, int index) {
        setTenantPosition(deviceId, index);
    }

    public void setTenantPosition(String deviceId, int value) {
        // setTenantIndex, setTenantOrder and saveTenantPosition write this same key.
        device(deviceId).edit().putInt("tenantPosition", value).apply();
    }

    public void setTenantOrder(String deviceId, int value) {
        device(deviceId).edit().putInt("tenantPosition", value).apply();
    }

    public void saveTenantPosition(String deviceId, int value) {
        device(deviceId).edit().putInt("tenantPosition", value).apply();
    }

    public long getVersionCode(String deviceId) {
        // Returns 0 when unset; getCompatibleAgentVersion, getMinimumVersionCode and
        // getRequiredVersionCode also default to 0.
        return device(deviceId).getLong("versionCode", 0L);
    }

    public void setVersionCode(String deviceId, long value) {
        device(deviceId).edit().putLong("versionCode", value).apply();
    }

    public long getCompatibleAgentVersion(String deviceId) {
        return device(deviceId).getLong("compatibleAgentVersion", 0L);
    }

    public long getMinimumVersionCode(String deviceId) {
        return device(deviceId).getLong("minimumVersionCode", 0L);
    }

    public long getRequiredVersionCode(String deviceId) {
        return device(deviceId).getLong("requiredVersionCode", 0L);
    }

    public boolean isUpgradeReminderDismissed(String deviceId, String version) {
        // An exact string match against the one dismissed version: dismissing "2.4" and then
        // asking for "2.4.0" gives false, and a null version gives false.
        return version != null && version.equals(device(deviceId).getString("upgradeReminderDismissedVersion", null));
    }

    public void setUpgradeReminderDismissed(String deviceId, String version) {
        // Keeps only the last dismissed version; a new one replaces it.
        device(deviceId).edit().putString("upgradeReminderDismissedVersion", version).apply();
    }

    public boolean wasUpgradePromptShown(String deviceId, String version) {
        // The same exact match as isUpgradeReminderDismissed, on its own key.
        return version != null && version.equals(device(deviceId).getString("lastUpgradePromptVersion", null));
    }

    public void setLastUpgradePrompt(String deviceId, String version) {
        device(deviceId).edit().putString("lastUpgradePromptVersion", version).apply();
    }

    public boolean isUpdateDialogShown(String deviceId, String version) {
        // Returns true only when the version equals the one saveSuppressedVersion stored.
        return version != null && version.equals(device(deviceId).getString("suppressedUpdateVersion", null));
    }

    public void saveSuppressedVersion(String deviceId, String version) {
        device(deviceId).edit().putString("suppressedUpdateVersion", version).apply();
    }

    /** A forced upgrade of the app's own data (UpgradeActivity); not the forced app-store update of setForceUpdateRequired. */
    public boolean isForceUpgrade() {
        // The key name comes from AppConstants and is read from the global store, with false when
        // unset.
        return global().getBoolean(AppConstants.keyForceUpgradeEnabled, false);
    }

    public void setForceUpdateRequired(boolean value) {
        // A separate global key from isForceUpgrade's, so setting one leaves the other unchanged.
        global().edit().putBoolean("forceUpdateRequired", value).apply();
    }

    public boolean isUpdateCheckDisabled() {
        return global().getBoolean("updateCheckDisabled", false);
    }

    public void setConnectionError(boolean value) {
        global().edit().putBoolean("connectionError", value).apply();
    }

    public void setUpgradeInProgress(boolean value) {
        global().edit().putBoolean("upgradeInProgress", value).apply();
    }
}
