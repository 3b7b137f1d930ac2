/*
 * Carries one catalogue entry between JSON and Java: Gson fills the annotated fields from the
 * server's keys, and the nested AppPackage holds the package id and version. AppInfo and
 * AppPackage both implement Serializable, and Java serialization of an AppInfo needs that because
 * it holds an AppPackage. After parsing, only appId, environmentId and command can be changed, and
 * command holds the sync's decision.
 */
package apps;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One app of a tenant's catalogue as the server lists it (Sync/GetApps), with the command the
 * catalogue sync works out for it (Install, Update, Pause, Activate, Delete, GroupChange,
 * UpdateAppInfo).
 */
public class AppInfo implements Serializable {

    /** The package the app is installed from. */
    public static class AppPackage implements Serializable {
        /**
         * The package id and version are both kept as strings, exactly as the JSON gives them.
         */
        @SerializedName("PackageId")
        private String packageId;
        @SerializedName("PackageVersion")
        private String packageVersion;

        public String getPackageId() {
            return packageId;
        }

        public String getPackageVersion() {
            return packageVersion;
        }
    }

    /**
     * appId and appTypeId are ints, so a missing key leaves 0 and a non-numeric value makes the
     * Gson parse fail.
     */
    @SerializedName("AppId")
    private int appId;
    @SerializedName("AppName")
    private String appName;
    @SerializedName("AppCode")
    private String appCode;
    @SerializedName("AppGuid")
    private String appGuid;
    @SerializedName("AppTypeId")
    private int appTypeId;
    /**
     * The JSON key Version fills appVersion, while AppVersionName fills a separate field, so the
     * two can differ.
     */
    @SerializedName("Version")
    private String appVersion;
    @SerializedName("AppVersionName")
    private String appVersionName;
    @SerializedName("AppVersionGuid")
    private String appVersionGuid;
    @SerializedName("EnvironmentId")
    private String environmentId;
    @SerializedName("EnvironmentGuid")
    private String environmentGuid;
    @SerializedName("EnvironmentName")
    private String environmentName;
    @SerializedName("EnvironmentType")
    private String environmentType;
    /**
     * The JSON key Status is read into appState and returned unchanged as a raw string.
     */
    @SerializedName("Status")
    private String appState;
    @SerializedName("AppIcon")
    private String appIcon;
    /**
     * AppIcon and IconUrl are separate keys, so an entry can carry either, both or neither.
     */
    @SerializedName("IconUrl")
    private String iconUrl;
    @SerializedName("AppDescription")
    private String appDescription;
    @SerializedName("DownloadUrl")
    private String downloadUrl;
    @SerializedName("AppPackage")
    private AppPackage appPackage;
    @SerializedName("AppKey")
    private String appKey;
    /** Worked out by the catalogue sync; not sent by the server. */
    private String command;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public int getAppTypeId() {
        return appTypeId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppVersionGuid() {
        return appVersionGuid;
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

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public String getAppState() {
        return appState;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public AppPackage getAppPackage() {
        return appPackage;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCommand() {
        return command;
    }

    /**
     * command has no SerializedName, so Gson maps it by its field name and includes it whenever
     * this object is written back to JSON.
     */
    public void setCommand(String command) {
        this.command = command;
    }
}
