/*
 * Gson model of one app download: device, app and version ids, a download URL, package version,
 * environment, an update flag and an optional connection timeout. @SerializedName fixes the JSON
 * keys, which mix camelCase (deviceId, appId, appVersionId, downloadUrl) and PascalCase
 * (AppPackageVersion, EnvironmentId, IsAppUpdate, ConnectionTimeOut, IsConnectionTimeOutRequired).
 * Renaming a field is therefore harmless, but changing a key string stops existing payloads from
 * parsing into it.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class AppDownloadInfo {

    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("appId")
    private int appId;
    @SerializedName("appVersionId")
    private String appVersionId;
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @SerializedName("AppPackageVersion")
    private int appPackageVersion;
    @SerializedName("EnvironmentId")
    private String environmentId;
    @SerializedName("IsAppUpdate")
    private boolean isAppUpdate;
    /**
     * The key spells TimeOut with a capital O, while the field and accessors use Timeout.
     */
    @SerializedName("ConnectionTimeOut")
    private int connectionTimeout;
    @SerializedName("IsConnectionTimeOutRequired")
    private boolean isConnectionTimeoutRequired;

    public AppDownloadInfo()
    {
        // Gson runs this no-arg constructor and then overwrites only the keys present, so a
        // payload without IsConnectionTimeOutRequired leaves the flag false.
        this.isConnectionTimeoutRequired = false;
    }

    public int getAppId() {
        return this.appId;
    }

    public int getAppPackageVersion() {
        return this.appPackageVersion;
    }

    public String getAppVersionId() {
        return this.appVersionId;
    }

    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getEnvironmentId() {
        return this.environmentId;
    }

    public boolean isAppUpdate() {
        return this.isAppUpdate;
    }

    public boolean isConnectionTimeoutRequired() {
        return this.isConnectionTimeoutRequired;
    }

    public void setAppId(int id) {
        this.appId = id;
    }

    public void setAppPackageVersion(int appPackageVersion) {
        this.appPackageVersion = appPackageVersion;
    }

    public void setAppUpdate(boolean isAppUpdate) {
        this.isAppUpdate = isAppUpdate;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setConnectionTimeoutRequired(boolean connectionTimeoutRequired) {
        this.isConnectionTimeoutRequired = connectionTimeoutRequired;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    /**
     * Lists all nine fields. appVersionId, deviceId and downloadUrl are wrapped in single quotes
     * but environmentId is printed bare, so a null shows as 'null' in the first group and as null
     * in the last.
     */
    public String toString() {
        return "AppDownloadInfo{deviceId='" + this.deviceId + '\'' + ", appId=" + this.appId + ", appVersionId='" + this.appVersionId + '\'' + ", downloadUrl='" + this.downloadUrl + '\'' + ", appPackageVersion=" + this.appPackageVersion + ", environmentId=" + this.environmentId + ", isAppUpdate=" + this.isAppUpdate + ", connectionTimeout=" + this.connectionTimeout + ", isConnectionTimeoutRequired=" + this.isConnectionTimeoutRequired + '}';
    }
}
