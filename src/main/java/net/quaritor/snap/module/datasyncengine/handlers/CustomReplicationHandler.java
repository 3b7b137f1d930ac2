/*
 * Declares per-device replication bookkeeping: checking whether replications are tracked, stopping
 * or removing them by device, replication id or form, flagging restarts, and building push or pull
 * replication objects from a stored metadata entity.
 */
package net.quaritor.snap.module.datasyncengine.handlers;

import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplicationWorker;
import net.quaritor.snap.module.datasyncengine.replications.CustomPushReplication;
import app.replication.entity.ReplicationMetaEntity;

public interface CustomReplicationHandler {
    boolean hasAnyReplications();

    boolean hasReplications(String deviceId);

    void requestReplicationRestart(String deviceId, int appId, String appVersion, String environment, String formId);

    void stopDeviceReplications(String deviceId);

    void stopReplication(String deviceId, String replicationId);

    boolean containsReplication(String deviceId, String replicationId);

    void stopFormReplications(String deviceId, String appVersion, String formId);

    void removeReplication(String deviceId, String replicationId);

    void removeDevice(String deviceId);

    CustomPushReplication createPushReplication(ReplicationMetaEntity appReplicationMetaEntity);

    CustomPullReplicationWorker createPullReplication(ReplicationMetaEntity appReplicationMetaEntity);
    /**
     * In the V1 implementation this reports whether a pull or push replication for the app version
     * and form is already tracked for the device, and an empty formId widens the check to every
     * form of the app.
     */
    boolean hasPendingFormReplication(String deviceId, int appId, String appVersion,
                                             String environmentId, String formId);

}
