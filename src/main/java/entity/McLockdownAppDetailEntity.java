/*
 * An immutable Room row: every field is final and set only by the constructor, which Room also
 * uses when reading, so parameter names must keep matching field names. AppId, EnvironmentId,
 * AppVersionName and WebViewSettings are nullable. The other text columns are declared non-null,
 * so Room creates them NOT NULL and an insert with null there fails.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The lockdown (kiosk) app of a tenant database: which app and environment, its version, home
 * screen and lockdown state. AppGuid and EnvironmentGuid form the key.
 */
@Entity(tableName = "MCLockdownAppDetailEntity", primaryKeys = {"AppGuid", "EnvironmentGuid"})
public class McLockdownAppDetailEntity {

    @Nullable
    @ColumnInfo(name = "AppId")
    private final String appId;
    @Nullable
    @ColumnInfo(name = "EnvironmentId")
    private final String environmentId;
    // AppGuid together with EnvironmentGuid is the composite key, so the table holds one row per
    // app and environment pair; AppId and EnvironmentId are separate nullable columns and play no
    // part in the key.
    @NonNull
    @ColumnInfo(name = "AppGuid")
    private final String appGuid;
    @NonNull
    @ColumnInfo(name = "EnvironmentGuid")
    private final String environmentGuid;
    @NonNull
    @ColumnInfo(name = "AppVersion")
    private final String appVersion;
    @NonNull
    @ColumnInfo(name = "HomeScreenId")
    private final String homeScreenId;
    // Room stores this boolean as an integer, 0 or 1.
    @ColumnInfo(name = "IsLockdownAppInstall")
    private final boolean isLockdownAppInstall;
    // IsLockdownApplied is an int rather than a boolean, so values other than 0 and 1 can be
    // stored and read back unchanged.
    @ColumnInfo(name = "IsLockdownApplied")
    private final int isLockdownApplied;
    @ColumnInfo(name = "LockdownType")
    private final int lockdownType;
    @NonNull
    @ColumnInfo(name = "TenantId")
    private final String tenantId;
    @Nullable
    @ColumnInfo(name = "AppVersionName")
    private final String appVersionName;
    @NonNull
    @ColumnInfo(name = "RequireMinimumSnapAgentVersion")
    private final String requireMinimumSnapAgentVersion;
    @Nullable
    @ColumnInfo(name = "WebViewSettings")
    private final String webViewSettings;
    // CreatedAt is a plain long with no unit fixed here; the constructor stores whatever the
    // caller passes.
    @ColumnInfo(name = "CreatedAt")
    private final long createdAt;

    // Takes all fourteen columns in declaration order. Room calls it with column values when it
    // builds a row, so renaming a parameter without its field breaks reading, and the four
    // non-null strings must be supplied.
    public McLockdownAppDetailEntity(@Nullable String appId, @Nullable String environmentId,
                                     @NonNull String appGuid, @NonNull String environmentGuid,
                                     @NonNull String appVersion, @NonNull String homeScreenId,
                                     boolean isLockdownAppInstall, int isLockdownApplied, int lockdownType,
                                     @NonNull String tenantId, @Nullable String appVersionName,
                                     @NonNull String requireMinimumSnapAgentVersion,
                                     @Nullable String webViewSettings, long createdAt) {
        this.appId = appId;
        this.environmentId = environmentId;
        this.appGuid = appGuid;
        this.environmentGuid = environmentGuid;
        this.appVersion = appVersion;
        this.homeScreenId = homeScreenId;
        this.isLockdownAppInstall = isLockdownAppInstall;
        this.isLockdownApplied = isLockdownApplied;
        this.lockdownType = lockdownType;
        this.tenantId = tenantId;
        this.appVersionName = appVersionName;
        this.requireMinimumSnapAgentVersion = requireMinimumSnapAgentVersion;
        this.webViewSettings = webViewSettings;
        this.createdAt = createdAt;
    }

    public String getAppId() { return appId; }

    public String getEnvironmentId() { return environmentId; }

    public String getAppGuid() { return appGuid; }

    public String getEnvironmentGuid() { return environmentGuid; }

    public String getAppVersion() { return appVersion; }

    public String getHomeScreenId() { return homeScreenId; }

    public boolean isLockdownAppInstall() { return isLockdownAppInstall; }

    // Named like a boolean getter, but it returns the stored int, so callers compare the value
    // rather than test it as true or false.
    public int isLockdownApplied() { return isLockdownApplied; }

    public int getLockdownType() { return lockdownType; }

    public String getTenantId() { return tenantId; }

    public String getAppVersionName() { return appVersionName; }

    public String getRequireMinimumSnapAgentVersion() { return requireMinimumSnapAgentVersion; }

    public String getWebViewSettings() { return webViewSettings; }

    public long getCreatedAt() { return createdAt; }
}
