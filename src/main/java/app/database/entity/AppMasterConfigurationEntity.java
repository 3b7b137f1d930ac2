/*
 * Room entity for the "AppMasterConfigurationsEntity" table, with one row per app and environment
 * pair. Each row records the app name, announcement sync time, last batch, status, a pending flag,
 * and three version records: the active version with its forms, the last version with its forms,
 * and a list of old versions. No constructor is declared, so Room uses the implicit no-argument
 * one and fills each field through its setter. The three List<String> fields are stored in single
 * columns through StringListConverter.
 */
package app.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import java.util.List;

import net.quaritor.snap.database.room.utils.StringListConverter;

import org.jetbrains.annotations.NotNull;

/**
 * The composite primary key lets the same app id appear once per environment, and a second row
 * with an equal (AppId, EnvironmentId) pair conflicts with the first.
 */
@Entity(
        tableName = AppMasterConfigurationEntity.TABLE_NAME,
        primaryKeys = {
            AppMasterConfigurationEntity.APP_ID,
            AppMasterConfigurationEntity.ENVIRONMENT_ID
        }
)
public class AppMasterConfigurationEntity {

    public static final String TABLE_NAME = "AppMasterConfigurationsEntity";

    public static final String APP_ID = "AppId";

    public static final String ENVIRONMENT_ID = "EnvironmentId";

    public static final String APP_NAME = "AppName";

    public static final String ANNOUNCEMENT_LAST_SYNC_TIME = "AnnouncementLastSyncTime";

    public static final String LAST_BATCH = "LastBatch";

    public static final String APP_STATUS = "AppStatus";

    public static final String IS_GROUP_CHANGE_SYNC_PENDING = "IsGroupChangeSyncPending";

    public static final String APP_ACTIVE_VERSION = "AppActiveVersion";

    public static final String APP_ACTIVE_VERSION_FORMS = "AppActiveVersionForms";

    public static final String APP_LAST_VERSION = "AppLastVersion";

    public static final String APP_LAST_VERSION_FORMS = "AppLastVersionForms";

    public static final String APP_OLD_VERSIONS = "AppOldVersions";

    // Only the two key columns are @NotNull, so every other column is nullable and a new instance
    // starts with null strings and lists and false for the flag.
    @ColumnInfo(name = APP_ID)
    @NotNull
    private String appId;

    @ColumnInfo(name = ENVIRONMENT_ID)
    @NotNull
    private String environmentId;

    // App name is nullable here, unlike in AppConfigurationEntity, where it is required.
    @ColumnInfo(name = APP_NAME)
    private String appName;

    @ColumnInfo(name = ANNOUNCEMENT_LAST_SYNC_TIME)
    private String announcementLastSyncTime;

    @ColumnInfo(name = LAST_BATCH)
    private String lastBatch;

    @ColumnInfo(name = APP_STATUS)
    private String appStatus;

    // The column is named IsGroupChangeSyncPending while the field and accessors use syncPending;
    // it is stored as 0 or 1.
    @ColumnInfo(name = IS_GROUP_CHANGE_SYNC_PENDING)
    private boolean syncPending;

    // A version string and its forms list are set by separate setters, and nothing ties them
    // together, so callers that change one must update the other themselves.
    @ColumnInfo(name = APP_ACTIVE_VERSION)
    private String appActiveVersion;

    // A field-level @TypeConverters applies StringListConverter to this field alone, turning the
    // list into a single column value on write and back into a list on read.
    @ColumnInfo(name = APP_ACTIVE_VERSION_FORMS)
    @TypeConverters(StringListConverter.class)
    private List<String> appActiveVersionForms;

    // Holds the last version next to the active one, with its own forms list in the following
    // field.
    @ColumnInfo(name = APP_LAST_VERSION)
    private String appLastVersion;

    @ColumnInfo(name = APP_LAST_VERSION_FORMS)
    @TypeConverters(StringListConverter.class)
    private List<String> appLastVersionForms;

    // Old versions are kept as one converted list in a single column rather than as separate rows,
    // so SQL cannot query single entries.
    @ColumnInfo(name = APP_OLD_VERSIONS)
    @TypeConverters(StringListConverter.class)
    private List<String> appOldVersions;


    public String getAnnouncementLastSyncTime() {
        return announcementLastSyncTime;
    }

    public void setAnnouncementLastSyncTime(String announcementLastSyncTime) {
        this.announcementLastSyncTime = announcementLastSyncTime;
    }

    public String getAppActiveVersion() {
        return appActiveVersion;
    }

    public void setAppActiveVersion(String appActiveVersion) {
        this.appActiveVersion = appActiveVersion;
    }

    // Returns the stored list object itself, so changes made to it by callers show up in this
    // entity.
    public List<String> getAppActiveVersionForms() {
        return appActiveVersionForms;
    }

    public void setAppActiveVersionForms(List<String> appActiveVersionForms) {
        this.appActiveVersionForms = appActiveVersionForms;
    }

    public String getAppLastVersion() {
        return appLastVersion;
    }

    public void setAppLastVersion(String appLastVersion) {
        this.appLastVersion = appLastVersion;
    }

    public List<String> getAppLastVersionForms() {
        return appLastVersionForms;
    }

    public void setAppLastVersionForms(List<String> appLastVersionForms) {
        this.appLastVersionForms = appLastVersionForms;
    }

    @NotNull
    public String getAppId() {
        return appId;
    }

    public void setAppId(@NotNull String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public List<String> getAppOldVersions() {
        return appOldVersions;
    }

    public void setAppOldVersions(List<String> appOldVersions) {
        this.appOldVersions = appOldVersions;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    @NotNull
    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(@NotNull String environmentId) {
        this.environmentId = environmentId;
    }

    public String getLastBatch() {
        return lastBatch;
    }

    public void setLastBatch(String lastBatch) {
        this.lastBatch = lastBatch;
    }

    // Reads the flag stored in the IsGroupChangeSyncPending column.
    public boolean isSyncPending() {
        return syncPending;
    }

    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }

}
