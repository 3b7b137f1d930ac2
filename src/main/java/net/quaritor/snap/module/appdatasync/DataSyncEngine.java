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
    void startReplication(String deviceId, int appId, String appVersion, String environmentId, String formId);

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
    void deleteReplications(String deviceId, String appVersion, String formId);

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
     * @param formId form id of the replication
     */
    boolean hasPendingReplication(String deviceId, int appId, String appVersion, String environmentId, String formId);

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
    void saveReplicationStatus(ReplicationMetaEntity replicationMetaEntity, String deviceId);

    /**
     * set the replication change listener.
     * @param replicationRequest pull replication request
     */
    void setChangeListener(ReplicationRequest replicationRequest);

    /**
     * start the sync process with a two way or one way configuration.
     *
     * @param replicationRequest replication request
     * @param appPkgVersion      app package version
     * @param isDeleteAfterSync  a boolean that indicates if the data is deleted after the sync
     * @param isTwoWaySync       a boolean that indicates a two way or one way configuration
     * @param appName            app name
     * @param lastBatch          last batch of the request
     */
    void startSync(ReplicationRequest replicationRequest, int appPkgVersion,
                   boolean isDeleteAfterSync, boolean isTwoWaySync, String appName, String lastBatch);
}
