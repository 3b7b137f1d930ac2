/*
 * A mutable holder that callers fill field by field through setters before a sync and read back
 * through getters, with no logic of its own. Every field but formId and formIds starts as null or
 * false until set. Some pairs use different names for one field: setForceSync writes the value
 * isForcePush reads, setStatus writes what getAppStatus returns, and setAppVersionName writes what
 * getVersionName returns.
 */
package syncrequest;

import java.util.ArrayList;
import java.util.List;

import syncstatus.ReplicationStatus;

/**
 * What an app's data sync is asked for: the tenant (device), app, environment, version and forms,
 * and the app status it runs under. Callers set the version as appVersion and read it as version.
 */
public class ReplicationRequest {
    private String deviceId;
    private String appId;
    private String appGuid;
    private String appTitle;
    private String environmentId;
    private String environmentGuid;
    private String environmentName;
    private String environmentType;
    private String version;
    private String versionName;
    private String appVersionGuid;
    private String batchId;
    /**
     * Starts as an empty string, so getFormId returns "" rather than null until a caller sets
     * another value.
     */
    private String formId = "";
    /**
     * Starts as an empty list, so callers can iterate getFormIds without a null check unless
     * setFormIds is given null.
     */
    private List<String> formIds = new ArrayList<>();
    /**
     * Set through setStatus and read through getAppStatus; it stays null until a status is given.
     */
    private ReplicationStatus status;
    /**
     * Written by setForceSync and read by isForcePush, so a forced sync shows up here as
     * forcePush.
     */
    private boolean forcePush;
    private boolean inProgress;
    private boolean syncInProgress;
    private boolean updateRequested;
    private boolean restartRequired;
    private String syncGatewayUrl;
    private String syncUrl;
    private String syncToken;
    private String syncVersion;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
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

    public void setEnvironmentType(String environmentType) {
        this.environmentType = environmentType;
    }

    public String getVersion() {
        return version;
    }

    public void setAppVersion(String appVersion) {
        this.version = appVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Stores the name in versionName, which getVersionName returns.
     */
    public void setAppVersionName(String appVersionName) {
        this.versionName = appVersionName;
    }

    public void setAppVersionGuid(String appVersionGuid) {
        this.appVersionGuid = appVersionGuid;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<String> getFormIds() {
        return formIds;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getFormIds, and a null argument replaces the empty default.
     */
    public void setFormIds(List<String> formIds) {
        this.formIds = formIds;
    }

    public ReplicationStatus getAppStatus() {
        return status;
    }

    /**
     * The status passed here is what getAppStatus hands back.
     */
    public void setStatus(ReplicationStatus status) {
        this.status = status;
    }

    public boolean isForcePush() {
        return forcePush;
    }

    /**
     * Stored as forcePush; isForcePush reports whatever was given here last.
     */
    public void setForceSync(boolean forceSync) {
        this.forcePush = forceSync;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }

    public void setUpdateRequested(boolean updateRequested) {
        this.updateRequested = updateRequested;
    }

    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }

    public void setSyncGatewayUrl(String syncGatewayUrl) {
        this.syncGatewayUrl = syncGatewayUrl;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }

    public void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public void setSyncVersion(String syncVersion) {
        this.syncVersion = syncVersion;
    }
}
