/*
 * A Room entity: each instance maps one row of the DataSourceReplicationsMetaEntity table, keyed
 * by replication id, and holds the sync state of that replication. Room reads and writes every
 * column through the getter and setter pairs below.
 */
package datasourceentities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Sync state of one data-source replication of a tenant's app.
 */
@Entity(tableName = "DataSourceReplicationsMetaEntity")
public class DataSourceReplicationsMetaEntity {

    /**
     * Room needs a String primary key to be non-null. Because ReplicationId is the key, each
     * replication has at most one row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "ReplicationId")
    private String replicationId;
    /**
     * AppId and DeviceId are NOT NULL columns, while TenantId may be null.
     */
    @NonNull
    @ColumnInfo(name = "AppId")
    private String appId;
    @ColumnInfo(name = "TenantId")
    private String tenantId;
    @NonNull
    @ColumnInfo(name = "DeviceId")
    private String deviceId;
    /**
     * Primitive columns read back as 0 or false when never set, so a new row has replicationState
     * 0, priority 0 and restartRequested false.
     */
    @ColumnInfo(name = "ReplicationState")
    private int replicationState;
    @ColumnInfo(name = "RestartRequested")
    private boolean restartRequested;
    /**
     * lastError, lastBatch and lastSyncTime are nullable text columns. Room stores and returns
     * these strings as given and does not parse lastSyncTime.
     */
    @ColumnInfo(name = "LastError")
    private String lastError;
    @ColumnInfo(name = "LastBatch")
    private String lastBatch;
    @ColumnInfo(name = "LastSyncTime")
    private String lastSyncTime;
    @ColumnInfo(name = "Priority")
    private int priority;

    /**
     * The fields are private, so Room needs every column to have a matching getter and setter.
     */
    public String getReplicationId() { return replicationId; }

    public void setReplicationId(String replicationId) { this.replicationId = replicationId; }

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getTenantId() { return tenantId; }

    public void setTenantId(String tenantId) { this.tenantId = tenantId; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public int getReplicationState() { return replicationState; }

    public void setReplicationState(int replicationState) { this.replicationState = replicationState; }

    public boolean isRestartRequested() { return restartRequested; }

    public void setRestartRequested(boolean restartRequested) { this.restartRequested = restartRequested; }

    public String getLastError() { return lastError; }

    public void setLastError(String lastError) { this.lastError = lastError; }

    public String getLastBatch() { return lastBatch; }

    public void setLastBatch(String lastBatch) { this.lastBatch = lastBatch; }

    public String getLastSyncTime() { return lastSyncTime; }

    public void setLastSyncTime(String lastSyncTime) { this.lastSyncTime = lastSyncTime; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }
}
