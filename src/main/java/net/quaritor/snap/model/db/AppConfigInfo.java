/*
 * A mutable holder with no constructor logic: every field starts null, 0 or false and keeps that
 * value until a setter fills it, or something that writes fields directly, such as a JSON parser.
 * Many getters and some setters are aliases for one backing field, so a write through any alias is
 * seen by all of them. Only two getters compute anything: getTenantId falls back to deviceAppId,
 * and getIdentifier builds a key from appId and environmentId when no identifier is stored. The
 * comparator reads only the app name.
 */
package net.quaritor.snap.model.db;

import java.util.Comparator;

/**
 * An app of a tenant's catalogue as the device keeps it (stored as JSON in the tenant database by
 * AppConfigDao, filled from the installed package's details by AppConfigHandler): its ids and
 * guids, version, environment, state and mode, type (an AppType id), form and sync settings, and
 * the package's descriptive fields. Several getters are the callers' names for one field (the
 * version, the display name, the environment guid ...).
 */
public class AppConfigInfo {

    /** Catalogue order: by app name, ignoring case, apps without a name last. */
    public static final Comparator<AppConfigInfo> COMPARATOR = Comparator.comparing(
            AppConfigInfo::getAppName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));

    /**
     * The main app id, returned by getAppId, getId and getApplicationId, and the first half of the
     * key built by getIdentifier.
     */
    private String appId;
    private String appGuid;
    private String appName;
    /**
     * A single version string behind six getters and two setters, so setVersion and setAppVersion
     * overwrite each other.
     */
    private String version;
    private int versionCode;
    private String appVersionGuid;
    /**
     * Has a getter but no setter here, so it stays null unless written directly.
     */
    private String appVersionId;
    private String environmentId;
    private String environmentGuid;
    private String environmentName;
    private String environmentType;
    private String environmentDescription;
    private String environmentGenyId;
    private String deviceId;
    /**
     * Read only as the fallback for getTenantId; it has no getter of its own.
     */
    private String deviceAppId;
    /**
     * No setter here; when it is null, getTenantId returns deviceAppId instead.
     */
    private String tenantId;
    private String tenantGenyId;
    /**
     * Read by both getStatus and getState; it is a separate field from appState, so setAppState
     * does not change what getState returns.
     */
    private String status;
    private String appState;
    private String appMode;
    /**
     * An AppType id; it defaults to 0 until setAppType is called, and all three getters return
     * this one value.
     */
    private int appType;
    private String appKey;
    private String appPlatform;
    /**
     * Null unless written directly; getIdentifier then builds the key itself.
     */
    private String identifier;
    private String keyName;
    private String formId;
    private String formGuid;
    private String formVersion;
    private String formDataGenyId;
    private String assetFolder;
    /**
     * Also returned by getLogoName.
     */
    private String fileName;
    private String fileExtension;
    private String logoVersion;
    private String iconUrl;
    /**
     * Written by both setIcon and setAppIcon; the last call wins.
     */
    private String icon;
    private String description;
    private String author;
    private String category;
    private String developerName;
    private String developerEmail;
    private String buildVersion;
    private String buildDate;
    /**
     * Returned by getBuildNumber; there is no getter named after the field.
     */
    private String buildId;
    private String appSignature;
    /**
     * Returned by getPackageName, so setPackageId is how the package name is set.
     */
    private String packageId;
    private String packageVersion;
    private String installedOn;
    private String updatedOn;
    private String publishedOn;
    private String syncUrl;
    private String syncGatewayUrl;
    private String syncToken;
    private String syncVersion;
    private String userName;
    private int counter;
    private boolean headerEnabled;
    private boolean headerAutoHideEnabled;
    /**
     * A long that defaults to 0, read by getHeaderAutoHideDelay; no setter here changes it.
     */
    private long headerAutoHideDelay;
    private boolean locked;
    private boolean shortcut;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Alias for getAppId.
     */
    public String getId() {
        return appId;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * getName, getDisplayName and getAppTitle all return appName, the same value the comparator
     * sorts by.
     */
    public String getName() {
        return appName;
    }

    public String getDisplayName() {
        return appName;
    }

    public String getAppTitle() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public String getAppVersion() {
        return version;
    }

    /**
     * Returns the same version string as getVersion; no separate active version is kept.
     */
    public String getActiveVersion() {
        return version;
    }

    public String getVersionInfo() {
        return version;
    }

    public String getAppVersionName() {
        return version;
    }

    public String getVersionName() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Writes the same field as setVersion.
     */
    public void setAppVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppVersionGuid() {
        return appVersionGuid;
    }

    public void setAppVersionGuid(String appVersionGuid) {
        this.appVersionGuid = appVersionGuid;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public String getEnvironmentGuid() {
        return environmentGuid;
    }

    public String getEnvGuid() {
        return environmentGuid;
    }

    public void setEnvironmentGuid(String environmentGuid) {
        this.environmentGuid = environmentGuid;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public void setEnvironmentDescription(String environmentDescription) {
        this.environmentDescription = environmentDescription;
    }

    public String getEnvironmentGenyId() {
        return environmentGenyId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The app's id (the recents screen relaunches and closes apps by it). */
    public String getApplicationId() {
        return appId;
    }

    public void setDeviceAppId(String deviceAppId) {
        this.deviceAppId = deviceAppId;
    }

    /** The tenant's id, stored for the app as its device app id (SystemDbHandler). */
    public String getTenantId() {
        // Returns the stored tenant id when set, otherwise deviceAppId; for example, with tenantId
        // null and deviceAppId "T1" it returns "T1", and with both null it returns null.
        return tenantId != null ? tenantId : deviceAppId;
    }

    public String getTenantGenyId() {
        return tenantGenyId;
    }

    public String getStatus() {
        return status;
    }

    public String getState() {
        // Returns status, not appState.
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppState() {
        return appState;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * getAppTypeId and getAppTypeValue return the same int as getAppType.
     */
    public int getAppTypeId() {
        return appType;
    }

    public int getAppTypeValue() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    /**
     * The setter is named setPlatform, but it writes the field read by getAppPlatform.
     */
    public void setPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    /** The key of the app's row in the tenant's app table: one row per app environment. */
    public String getIdentifier() {
        // With no stored identifier, appId "12" and environmentId "7" give "12_7"; Java string
        // concatenation turns null parts into "null", so with both null the key is "null_null".
        return identifier != null ? identifier : appId + "_" + environmentId;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormGuid() {
        return formGuid;
    }

    public String getFormVersion() {
        return formVersion;
    }

    public void setFormDataGenyId(String formDataGenyId) {
        this.formDataGenyId = formDataGenyId;
    }

    public String getAssetFolder() {
        return assetFolder;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Same value as getFileName.
     */
    public String getLogoName() {
        return fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getLogoVersion() {
        return logoVersion;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppIcon(String icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppDescription(String description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public void setDeveloperEmail(String developerEmail) {
        this.developerEmail = developerEmail;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    /**
     * Returns buildId, written by setBuildId.
     */
    public String getBuildNumber() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Returns packageId, written by setPackageId.
     */
    public String getPackageName() {
        return packageId;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setInstalledOn(String installedOn) {
        this.installedOn = installedOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncGatewayUrl() {
        return syncGatewayUrl;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public String getSyncVersion() {
        return syncVersion;
    }

    public String getUserName() {
        return userName;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public boolean isHeaderAutoHideEnabled() {
        return headerAutoHideEnabled;
    }

    public long getHeaderAutoHideDelay() {
        return headerAutoHideDelay;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShortcut() {
        return shortcut;
    }
}
