/*
 * Room table that tracks replication state for each app, environment and form. Those three fields
 * form a composite primary key, so each triple has at most one row. The other fields hold device,
 * naming, version and environment labels, an int replicationState, a restart flag and the batch id
 * in progress. No @ColumnInfo is given, so each column takes its field's name. No constructor is
 * declared, so Room fills rows through the default constructor and the setters.
 */
package app.room.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;

@Entity(
        primaryKeys = {"appId", "environmentId", "formId"},
        tableName = "WorkFlowReplicationsEntity"
)
public class WorkFlowReplicationsEntity {
    public static final String TABLE_NAME = "WorkFlowReplicationsEntity";
    // An ordinary nullable column, not part of the key and not indexed as unique, so two rows may
    // share a value.
    @Nullable
    private String entityId;
    @NonNull
    private String appId;
    private String workFlowReplicationId;
    private String deviceId;
    private String name;
    private String appVersion;
    private String versionName;
    @NonNull
    private String environmentId;
    private String environmentName;
    private String environmentType;
    @NonNull
    private String formId;
    // Stored as a raw int with no mapping in this class; a row whose setter is never called keeps
    // 0.
    private int replicationState;
    // Defaults to false, and Room stores it as an integer 0 or 1.
    private boolean restartRequested;
    private String batchIdInProgress;

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getBatchIdInProgress() {
        return this.batchIdInProgress;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getEntityId() {
        return this.entityId;
    }

    public String getEnvironmentId() {
        return this.environmentId;
    }

    public String getEnvironmentName() {
        return this.environmentName;
    }

    public String getEnvironmentType() {
        return this.environmentType;
    }

    public String getFormId() {
        return this.formId;
    }

    public String getName() {
        return this.name;
    }

    public int getReplicationState() {
        return this.replicationState;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getWorkFlowReplicationId() {
        return this.workFlowReplicationId;
    }

    public boolean isRestartRequested() {
        return this.restartRequested;
    }

    // The setters for appId, environmentId and formId take unannotated parameters, but a null
    // passed to any of them makes the row fail on insert.
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBatchIdInProgress(String batchIdInProgress) {
        this.batchIdInProgress = batchIdInProgress;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public void setEnvironmentType(String environmentType) {
        this.environmentType = environmentType;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReplicationState(int replicationState) {
        this.replicationState = replicationState;
    }

    public void setRestartRequested(boolean restartRequested) {
        this.restartRequested = restartRequested;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setWorkFlowReplicationId(String workFlowReplicationId) {
        this.workFlowReplicationId = workFlowReplicationId;
    }
}
