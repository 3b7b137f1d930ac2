/*
 * Room entity holding one row of settings and sync status per replication, keyed by replication
 * id, together with the app, environment, tenant and device it belongs to. The class has only the
 * implicit no-argument constructor. Room therefore creates an empty object, fills each private
 * field through its setter and reads it back through its getter or is- method. Callers build a row
 * the same way, setting fields one at a time before passing the object to Room.
 */
package app.replication.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

/**
 * The table name is written as a literal here and again in TABLE_NAME; both must stay equal for
 * queries built on the constant to reach this table.
 */
@Entity(tableName = "AppReplicationsMetaEntity")
public class ReplicationMetaEntity {

    /**
     * Each ColumnInfo below spells its column name as a literal instead of using these constants,
     * so renaming a column means changing both the literal and the matching constant.
     */
    public static final String VERSION_COLUMN = "Version";
    public static final String FORM_ID_COLUMN = "FormId";
    public static final String RESTART_REQUESTED_COLUMN = "RestartRequested";
    public static final String APP_ID_COLUMN = "AppId";
    public static final String ENVIRONMENT_ID_COLUMN = "EnvironmentId";
    public static final String PUSH_BATCH_IN_PROGRESS_COLUMN = "PushBatchInProgress";
    private static final String TWO_WAY_SYNC_COLUMN = "TwoWaySync";
    private static final String DELETE_AFTER_SYNC_COLUMN = "DeleteAfterSync";
    private static final String SUPPORTED_APP_PACKAGE_ID_COLUMN = "SupportedAppPackageId";
    private static final String TENANT_ID_COLUMN = "TenantId";
    private static final String DEVICE_ID_COLUMN = "DeviceId";
    public static final String REPLICATION_STATE_COLUMN = "ReplicationState";
    private static final String REPLICATION_TYPE_COLUMN = "ReplicationType";
    private static final String LAST_ERROR_COLUMN = "LastError";
    private static final String LAST_BATCH_COLUMN = "LastBatch";
    private static final String LAST_SYNC_TIME_COLUMN = "LastSyncTime";
    private static final String PRIORITY_COLUMN = "Priority";
    private static final String FORCE_PUSH_COLUMN = "ForcePush";
    private static final String APP_STATUS_COLUMN = "AppStatus";
    private static final String NAME_COLUMN = "Name";
    private static final String ENVIRONMENT_NAME_COLUMN = "EnvironmentName";
    private static final String ENVIRONMENT_TYPE_COLUMN = "EnvironmentType";
    private static final String VERSION_NAME_COLUMN = "VersionName";
    /**
     * TABLE_NAME and REPLICATION_ID_COLUMN repeat the literals used in the Entity annotation and
     * on replicationId below.
     */
    public static final String TABLE_NAME = "AppReplicationsMetaEntity";
    public static final String REPLICATION_ID_COLUMN = "ReplicationId";
    /**
     * Primary key, so each replication id maps to at most one row; it is marked not-null but stays
     * null until setReplicationId is called.
     */
    @PrimaryKey
    @NotNull
    @ColumnInfo(name = "ReplicationId")
    private String replicationId;

    /**
     * appId, environmentId, version, tenantId and deviceId are marked not-null like the key, yet
     * nothing in this class assigns them, so a new object needs each one set before it is stored.
     */
    @ColumnInfo(name = "AppId")
    @NotNull
    private String appId;

    @NotNull
    @ColumnInfo(name = "EnvironmentId")
    private String environmentId;

    @NotNull
    @ColumnInfo(name = "Version")
    private String version;

    @ColumnInfo(name = "FormId")
    private String formId;

    /**
     * If a new object is stored without their setters being called, boolean columns keep their
     * default of false and int columns keep 0.
     */
    @ColumnInfo(name = "TwoWaySync")
    private boolean twoWaySync;

    @ColumnInfo(name = "DeleteAfterSync")
    private boolean deleteAfterSync;

    @ColumnInfo(name = "SupportedAppPackageId")
    private int supportedAppPackageId;

    @ColumnInfo(name = "TenantId")
    @NotNull
    private String tenantId;

    @ColumnInfo(name = "DeviceId")
    @NotNull
    private String deviceId;

    /**
     * replicationState and replicationType are plain ints with no range check, so the setter
     * stores any int exactly as given.
     */
    @ColumnInfo(name = "ReplicationState")
    private int replicationState;

    @ColumnInfo(name = "ReplicationType")
    private int replicationType;

    @ColumnInfo(name = "RestartRequested")
    private boolean restartRequested;

    /**
     * lastError, lastBatch, pushBatchInProgress and lastSyncTime are nullable strings, so a null
     * is stored as a null column value; lastSyncTime is kept as text, not as a number.
     */
    @ColumnInfo(name = "LastError")
    private String lastError;

    @ColumnInfo(name = "LastBatch")
    private String lastBatch;

    @ColumnInfo(name = "PushBatchInProgress")
    private String pushBatchInProgress;

    @ColumnInfo(name = "LastSyncTime")
    private String lastSyncTime;

    @ColumnInfo(name = "Priority")
    private int priority;

    @ColumnInfo(name = "ForcePush")
    private boolean forcePush;

    /**
     * The remaining string columns carry no not-null mark and may be stored as null.
     */
    @ColumnInfo(name = "AppStatus")
    private String appStatus;

    @ColumnInfo(name = "Name")
    private String name;

    @ColumnInfo(name = "EnvironmentName")
    private String environmentName;

    @ColumnInfo(name = "EnvironmentType")
    private String environmentType;

    @ColumnInfo(name = "VersionName")
    private String versionName;

    /**
     * Each column has a setter and a getter, and Room needs both to reach the private fields, so
     * removing either breaks the mapping for that column.
     */
    public void setDeleteAfterSync(boolean deleteAfterSync) {
        this.deleteAfterSync = deleteAfterSync;
    }

    public void setDeviceId(@NotNull String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnvironmentId(@NotNull String environmentId) {
        this.environmentId = environmentId;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public void setEnvironmentType(String environmentType) {
        this.environmentType = environmentType;
    }

    public void setForcePush(boolean forcePush) {
        this.forcePush = forcePush;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setLastBatch(String lastBatch) {
        this.lastBatch = lastBatch;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPushBatchInProgress(String pushBatchInProgress) {
        this.pushBatchInProgress = pushBatchInProgress;
    }

    public void setReplicationId(@NotNull String replicationId) {
        this.replicationId = replicationId;
    }

    public void setReplicationState(int replicationState) {
        this.replicationState = replicationState;
    }

    public void setReplicationType(int replicationType) {
        this.replicationType = replicationType;
    }

    public void setRestartRequested(boolean restartRequested) {
        this.restartRequested = restartRequested;
    }

    public void setSupportedAppPackageId(int supportedAppPackageId) {
        this.supportedAppPackageId = supportedAppPackageId;
    }

    public void setTenantId(@NotNull String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTwoWaySync(boolean twoWaySync) {
        this.twoWaySync = twoWaySync;
    }

    public void setVersion(@NotNull String version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @NotNull
    public String getAppId() {
        return appId;
    }

    public String getAppStatus() {
        return appStatus;
    }

    @NotNull
    public String getDeviceId() {
        return deviceId;
    }

    @NotNull
    public String getEnvironmentId() {
        return environmentId;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public String getFormId() {
        return formId;
    }

    public String getLastBatch() {
        return lastBatch;
    }

    public String getLastError() {
        return lastError;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getPushBatchInProgress() {
        return pushBatchInProgress;
    }

    @NotNull
    public String getReplicationId() {
        return replicationId;
    }

    public int getReplicationState() {
        return replicationState;
    }

    public int getReplicationType() {
        return replicationType;
    }

    public int getSupportedAppPackageId() {
        return supportedAppPackageId;
    }

    @NotNull
    public String getTenantId() {
        return tenantId;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Boolean columns use is- getters, which Room accepts as the read accessor for these fields.
     */
    public boolean isDeleteAfterSync() {
        return deleteAfterSync;
    }

    public boolean isForcePush() {
        return forcePush;
    }

    public boolean isRestartRequested() {
        return restartRequested;
    }

    public boolean isTwoWaySync() {
        return twoWaySync;
    }

    /**
     * setAppId and setAppStatus come after the getters but work like the other setters; appId must
     * hold a non-null id before the row is stored.
     */
    public void setAppId(@NotNull String appId) {
        this.appId = appId;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

}
