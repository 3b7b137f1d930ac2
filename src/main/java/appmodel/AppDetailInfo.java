/*
 * Holds the details of one installed web app as plain fields with getters, with separate nested
 * objects for build, developer, theme, assets, fonts, splash screens, native parts, map key, sync
 * and migration settings. Several fields are exposed under two or three getter names, so callers
 * using different names all read one value. Only the app id and environment id have setters.
 */
package appmodel;

import app.migration.MigrationConfig;
import font.FontDetails;
import java.util.List;

/** The details of an installed web app, read from the config file of its package (AppConfigHandler): ids, version, environment, theme, splash, fonts, data sets, sync and migration settings. */
public class AppDetailInfo {

    /**
     * No constructor sets any field, so a field nothing has written reads as null, 0 or false.
     */
    private int appId;
    private String appName;
    private String version;
    /**
     * versionCode is an int kept apart from the version string, and nothing here derives one from
     * the other.
     */
    private int versionCode;
    private int packageVersion;
    private int appType;
    private String appGuid;
    private String appVersionGuid;
    private String environmentId;
    private String environmentGuid;
    private String environmentName;
    private String environmentDescription;
    private String environmentType;
    private String description;
    private String icon;
    private String category;
    private String platform;
    private String author;
    private String publishedOn;
    private AppDeveloperInfo developerInfo;
    private AppBuildInfo buildInfo;
    private AppTheme theme;
    private List<AppAsset> assetFolder;
    private List<FontDetails> fontFamilies;
    private AppFont appFont;
    private SplashAssets splashAssets;
    private NativeGlobalAssets nativeGlobalAssets;
    private List<AppData> appDataList;
    private List<String> appFiles;
    private List<String> formIds;
    private GoogleMapDetail googleMapDetail;
    private SyncSettings syncSettings;
    private MigrationConfig migrationConfig;
    private boolean shortcut;
    private boolean clearDataEnabled;
    private boolean revoked;
    private boolean active;
    private boolean restartRequired;
    private boolean updateRequired;

    public int getAppId() {
        return appId;
    }

    /**
     * Changes appId in place with no check, so 0 or a negative id is stored as given.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Another name for getAppName; both return appName.
     */
    public String getName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * getVersion, getAppVersion and getVersionName all return the same version string.
     */
    public String getAppVersion() {
        return version;
    }

    public String getVersionName() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** The version of the app-package contract (the JS API level the app was built for). */
    public int getPackageVersion() {
        return packageVersion;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * Same value as getAppType.
     */
    public int getAppTypeId() {
        return appType;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public String getAppVersionGuid() {
        return appVersionGuid;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    /**
     * The environment id is a String here, unlike the int appId; the setter stores it as given,
     * including null.
     */
    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public String getEnvironmentGuid() {
        return environmentGuid;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getEnvironmentDescription() {
        return environmentDescription;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The logo is the icon field, so getIcon and getLogo never differ.
     */
    public String getLogo() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublishedOn() {
        return publishedOn;
    }

    public AppDeveloperInfo getDeveloperInfo() {
        return developerInfo;
    }

    public AppBuildInfo getBuildInfo() {
        return buildInfo;
    }

    public AppTheme getTheme() {
        return theme;
    }

    public List<AppAsset> getAssetFolder() {
        return assetFolder;
    }

    /**
     * Returns the same list object as getAssetFolder, not a copy, so a change made through either
     * getter is seen through both and by this object.
     */
    public List<AppAsset> getAssets() {
        return assetFolder;
    }

    public List<FontDetails> getFontFamilies() {
        return fontFamilies;
    }

    public AppFont getAppFont() {
        return appFont;
    }

    public SplashAssets getSplashAssets() {
        return splashAssets;
    }

    public NativeGlobalAssets getNativeGlobalAssets() {
        return nativeGlobalAssets;
    }

    public List<AppData> getAppDataList() {
        return appDataList;
    }

    public List<String> getAppFiles() {
        return appFiles;
    }

    public List<String> getFormIds() {
        return formIds;
    }

    public GoogleMapDetail getGoogleMapDetail() {
        return googleMapDetail;
    }

    public SyncSettings getSyncSettings() {
        return syncSettings;
    }

    public MigrationConfig getMigrationConfig() {
        return migrationConfig;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public boolean isClearDataEnabled() {
        return clearDataEnabled;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Unlike the is-prefixed flags, this flag and updateRequired (read through requiresUpdate) use
     * other getter names; both read false when unset.
     */
    public boolean getRestartRequired() {
        return restartRequired;
    }

    public boolean requiresUpdate() {
        return updateRequired;
    }

}
