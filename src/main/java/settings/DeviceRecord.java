package settings;

import com.google.gson.annotations.SerializedName;

/**
 * A tenant's settings as the server gives them for this device, kept as JSON per device
 * (GlobalSettingsDao): the tenant's name and logo, contact details, links and the sync switches
 * the server allows.
 */
public class DeviceRecord {

    @SerializedName("TenantName")
    private String tenantName;
    @SerializedName("TenantLogo")
    private String tenantLogo;
    @SerializedName("DeviceName")
    private String deviceName;
    @SerializedName("PortalName")
    private String portalName;
    @SerializedName("Email")
    private String email;
    @SerializedName("HelpLine")
    private String helpLine;
    @SerializedName("EulaLink")
    private String eulaLink;
    @SerializedName("HelpUrl")
    private String helpUrl;
    @SerializedName("IsUserNameVisible")
    private boolean userNameVisible = true;
    @SerializedName("IsOpenEnrollmentEnabled")
    private boolean openEnrollmentEnabled;
    @SerializedName("IsCellularSyncEnabled")
    private boolean cellularSyncEnabledOnServer = true;
    @SerializedName("IsRoamingSyncEnabled")
    private boolean roamingSyncEnabledOnServer = true;
    @SerializedName("IsWifiAllowed")
    private boolean wifiAllowed = true;
    @SerializedName("IsSyncEnabled")
    private boolean syncEnabled = true;
    @SerializedName("IsDataSourceSyncEnabled")
    private boolean dataSourceSyncEnabled = true;
    @SerializedName("IsPauseAppEnabled")
    private boolean pauseAppEnabled;
    @SerializedName("IsAppStateCheckEnabled")
    private boolean appStateCheckEnabled = true;
    @SerializedName("IsAppSyncRequired")
    private boolean appSyncRequired = true;
    @SerializedName("IsUpgradeBlocked")
    private boolean upgradeBlocked;

    public String getTenantName() {
        return tenantName;
    }

    public String getTenantLogo() {
        return tenantLogo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPortalName() {
        return portalName;
    }

    public String getEmail() {
        return email;
    }

    public String getHelpLine() {
        return helpLine;
    }

    public String getEulaLink() {
        return eulaLink;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public boolean isUserNameVisible() {
        return userNameVisible;
    }

    public boolean isOpenEnrollmentEnabled() {
        return openEnrollmentEnabled;
    }

    public boolean isCellularSyncEnabledOnServer() {
        return cellularSyncEnabledOnServer;
    }

    public boolean isRoamingSyncEnabledOnServer() {
        return roamingSyncEnabledOnServer;
    }

    public boolean isWifiAllowed() {
        return wifiAllowed;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean isDataSourceSyncEnabled() {
        return dataSourceSyncEnabled;
    }

    /** Whether the catalogue hides the apps the server has paused. */
    public boolean isPauseAppEnabled() {
        return pauseAppEnabled;
    }

    /** Whether an app's state is checked with the server before it opens. */
    public boolean isAppStateCheckEnabled() {
        return appStateCheckEnabled;
    }

    /** Whether opening an app first syncs its state with the server. */
    public boolean isAppSyncRequired() {
        return appSyncRequired;
    }

    /** Whether the server bars updating the app on this tenant. */
    public boolean isUpgradeBlocked() {
        return upgradeBlocked;
    }
}
