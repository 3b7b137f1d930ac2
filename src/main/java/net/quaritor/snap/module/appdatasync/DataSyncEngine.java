package net.quaritor.snap.module.appdatasync;

import java.util.List;

import app.replication.entity.ReplicationMetaEntity;
import app.replication2.ReplicationRecord;
import syncrequest.ReplicationRequest;

/**
 * Data Sync Engine contract
 */
public interface DataSyncEngine {

    /**
     * start the replication for complete device
     *
     * @param deviceId : Device id
     */
    void startReplication(String deviceId, int appId, String environmentId, String groupId, String appVersion);

    /**
     * stop the replications
     */
    void stopReplication(String deviceId);

    /**
     * pause the replications
     */
    void pauseReplication(String deviceId);

    /**
     * Deletes the replications for given deviceId
     */
    void deleteReplications(String deviceId, String appName, String appVersion);

    /**
     * Returns true if Sync engine is ready to perform operation
     */
    boolean isReady();

    /**
     * indicates that if the replication is in progress
     */
    boolean isSyncInProgress();

    /**
     * indicates that if the replication is in progress.
     * @param newAppVersion app version to be fetched
     */
    boolean hasPendingReplication(String deviceId, int appId, String appVersion, String environmentId, String newAppVersion);

    // ======== Replication Summary methods ======

    /**
     * Returns the replication records for the given device.
     */
    List<ReplicationRecord> getReplicationSummaries(String deviceId);

    /**
     * Checks the replications records for the given device.
     */
    boolean hasReplications(String deviceId);

    /**
     * Returns the replication entities for the given deviceId.
     */
    List<ReplicationMetaEntity> getReplicationEntities(String deviceId);

    /**
     * Save the running replication status.
     */
    void saveReplicationStatus(ReplicationMetaEntity currentReplication, String replicationStatus);

    /**
     * set the replication change listener.
     * @param replicationRequest pull replication request
     */
    void setChangeListener(ReplicationRequest replicationRequest);

    /**
     * start the sync process with a two way or one way configuration.
     *
     * @param deploymentReplicationRequest High deployment replication request
     * @param sdkVersionCode               Current sdk version code
     * @param isAutoSync                   a boolean that indicates if this is an Auto Sync execution or not
     * @param isTwoWaySync                 a boolean that indicates a two way or one way configuration
     * @param referenceToken               token for reference purpose
     * @param enterpriseName               enterprise name
     */
    void startSync(ReplicationRequest deploymentReplicationRequest, int sdkVersionCode,
                   boolean isAutoSync, boolean isTwoWaySync, String referenceToken, String enterpriseName);
}
