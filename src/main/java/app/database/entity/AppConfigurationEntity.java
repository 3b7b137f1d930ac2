/*
 * Maps one row of a Room table of app configurations, keyed by a version string. Each row holds
 * the app and environment identifiers, the app name, the configuration as a JSON string, and
 * optional status, mode, GUID and sync-time values. Column names are public string constants so
 * queries can refer to them, and Room reads and writes each row through the constructor and the
 * getter and setter pairs.
 */
package app.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * The version column is both the primary key and a unique index, so each version string matches at
 * most one row, and inserting a second row with the same version conflicts.
 */
@Entity(
        tableName = AppConfigurationEntity.TABLE_NAME,
        indices = {
            @Index(
                    unique = true,
                    value = AppConfigurationEntity.VERSION
            )
        }
)
public class AppConfigurationEntity {

    // These strings are the table and column names that SQL queries must use; renaming one changes
    // the stored schema, so existing databases need a Room migration.
    public static final String TABLE_NAME = "AppConfigurationsEntity";
    public static final String APP_ID = "AppId";
    public static final String ENVIRONMENT_ID = "EnvironmentId";
    public static final String VERSION = "Version";
    public static final String APP_NAME = "AppName";
    public static final String ANNOUNCEMENT_LAST_SYNC_TIME = "AnnouncementLastSyncTime";
    public static final String JSON = "Json";
    public static final String STATUS = "Status";
    public static final String APP_MODE = "AppMode";
    public static final String APP_GUID = "AppGuid";
    public static final String ENVIRONMENT_GUID = "EnvironmentGuid";
    public static final String APP_TYPE_ID = "appTypeId";

    @ColumnInfo(name = VERSION)
    @PrimaryKey
    @NotNull
    private String version;

    @ColumnInfo(name = APP_ID)
    @NotNull
    private String appId;

    @ColumnInfo(name = ENVIRONMENT_ID)
    @NotNull
    private String environmentId;

    @ColumnInfo(name = APP_NAME)
    @NotNull
    private String appName;

    // This is not a constructor parameter, so a newly constructed entity holds null here until
    // setAnnouncementLastSyncTime is called; Room also fills it through that setter when loading a
    // row.
    @ColumnInfo(name = ANNOUNCEMENT_LAST_SYNC_TIME)
    private String announcementLastSyncTime;

    @ColumnInfo(name = JSON)
    @NotNull
    private String json;

    @ColumnInfo(name = STATUS)
    private String status;

    @ColumnInfo(name = APP_MODE)
    private String appMode;

    @ColumnInfo(name = APP_GUID)
    private String appGuid;

    @ColumnInfo(name = ENVIRONMENT_GUID)
    private String envGuid;

    // As a primitive int this has no null state, unlike the optional string columns, so the
    // constructor must always supply a value.
    @ColumnInfo(name = APP_TYPE_ID)
    private int appTypeId;

    // Arguments map to columns by parameter name. The five @NotNull arguments must be non-null,
    // while status, appMode, appGuid and envGuid may be null.
    @Inject
    public AppConfigurationEntity(@NotNull String version,
            @NotNull String appId,
            @NotNull String environmentId,
            @NotNull String appName,
            @NotNull String json,
            String status,
            String appMode,
            String appGuid,
            String envGuid,
            int appTypeId) {
        this.version = version;
        this.appId = appId;
        this.environmentId = environmentId;
        this.appName = appName;
        this.json = json;
        this.status = status;
        this.appMode = appMode;
        this.appGuid = appGuid;
        this.envGuid = envGuid;
        this.appTypeId = appTypeId;
    }


    @NotNull
    public String getVersion() {
        return version;
    }

    public void setVersion(@NotNull String version) {
        this.version = version;
    }

    @NotNull
    public String getAppId() {
        return appId;
    }

    public void setAppId(@NotNull String appId) {
        this.appId = appId;
    }

    @NotNull
    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(@NotNull String environmentId) {
        this.environmentId = environmentId;
    }

    public String getAnnouncementLastSyncTime() {
        return announcementLastSyncTime;
    }

    public void setAnnouncementLastSyncTime(String announcementLastSyncTime) {
        this.announcementLastSyncTime = announcementLastSyncTime;
    }

    @NotNull
    public String getAppName() {
        return appName;
    }

    public void setAppName(@NotNull String appName) {
        this.appName = appName;
    }

    @NotNull
    public String getJson() {
        return json;
    }

    public void setJson(@NotNull String json) {
        this.json = json;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getEnvironmentGuid() {
        return envGuid;
    }

    // Reads the same envGuid field as getEnvironmentGuid, and setEnvironmentGuid is the only
    // setter that writes it.
    public String getEnvGuid() {
        return envGuid;
    }

    public void setEnvironmentGuid(String envGuid) {
        this.envGuid = envGuid;
    }

    public int getAppTypeId() {
        return appTypeId;
    }

    public void setAppTypeId(int appTypeId) {
        this.appTypeId = appTypeId;
    }
}
