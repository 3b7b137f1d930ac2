package net.quaritor.snap.module.datasyncengine;

import com.google.inject.Inject;

import app.replication.entity.ReplicationMetaEntity;
import lockdocs.CustomSpecificReplicationDetails;
import net.quaritor.snap.module.datasyncengine.handlers.CustomReplicationHandlerV1;
import net.quaritor.snap.module.datasyncengine.handlers.CustomSpecificReplicationHandler;
import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplicationWorker;
import net.quaritor.snap.module.datasyncengine.replications.CustomPushReplication;
import net.quaritor.snap.module.datasyncengine.replications.specificdoc.CustomSpecificPullReplication;
import net.quaritor.snap.module.datasyncengine.replications.specificdoc.CustomSpecificPushReplication;

/**
 * The front of the app-data sync engine: makes the push and pull replications of an app (and of
 * one record for check-in and check-out) and keeps track of the running ones per tenant (device)
 * through CustomReplicationHandlerV1.
 */
public class CustomReplicationManager {
    private final CustomReplicationHandlerV1 replicationHandler;
    private final CustomSpecificReplicationHandler specificDocReplicationHandler;

    @Inject
    CustomReplicationManager(CustomReplicationHandlerV1 replicationHandler,
                             CustomSpecificReplicationHandler specificDocReplicationHandler) {
        this.replicationHandler = replicationHandler;
        this.specificDocReplicationHandler = specificDocReplicationHandler;
    }

    public CustomPushReplication createPushReplication(ReplicationMetaEntity replicationMetaEntity) {
        return replicationHandler.createPushReplication(replicationMetaEntity);
    }

    public CustomPullReplicationWorker createPullReplication(ReplicationMetaEntity replicationMetaEntity) {
        return replicationHandler.createPullReplication(replicationMetaEntity);
    }

    public CustomSpecificPushReplication createPushReplication(CustomSpecificReplicationDetails replicationDetails) {
        return specificDocReplicationHandler.createSpecificPushReplication(replicationDetails);
    }

    public CustomSpecificPullReplication createPullReplication(CustomSpecificReplicationDetails replicationDetails) {
        return specificDocReplicationHandler.createSpecificPullReplication(replicationDetails);
    }

    /** Whether another replication may start: the running ones stay under the limit per app. */
    public boolean canStartReplication() {
        return replicationHandler.hasCapacityForReplication();
    }

    /** A replication that has ended (done, failed or queued again) is no longer tracked. */
    public void completeReplication(String deviceId, String replicationId) {
        replicationHandler.removeReplication(deviceId, replicationId);
    }

    public void removeReplication(String deviceId, String replicationId) {
        replicationHandler.removeReplication(deviceId, replicationId);
    }

    public void startReplication(String deviceId, int appId, String appVersion, String environmentId, String formId) {
        replicationHandler.requestReplicationRestart(deviceId, appId, appVersion, environmentId, formId);
    }

    /** Cancels every replication of the tenant. */
    public void stopReplication(String deviceId) {
        replicationHandler.stopDeviceReplications(deviceId);
    }

    /** Stops every replication of the tenant; their stored state lets them resume later. */
    public void pauseReplication(String deviceId) {
        replicationHandler.removeDevice(deviceId);
    }

    /** Cancels the pull replication of the app version and the push replication of the form. */
    public void deleteReplications(String deviceId, String appVersion, String formId) {
        replicationHandler.stopFormReplications(deviceId, appVersion, formId);
    }

    public boolean hasReplications(String deviceId) {
        return replicationHandler.hasReplications(deviceId);
    }

    public boolean isAnyReplicationRunning() {
        return replicationHandler.hasAnyReplications();
    }

    public boolean isReplicationRunning(String deviceId, String replicationId) {
        return replicationHandler.containsReplication(deviceId, replicationId);
    }

    public boolean isReplicationActive(String deviceId, int appId, String appVersion, String environmentId,
                                       String formId) {
        return replicationHandler.hasPendingFormReplication(deviceId, appId, appVersion, environmentId, formId);
    }
}
