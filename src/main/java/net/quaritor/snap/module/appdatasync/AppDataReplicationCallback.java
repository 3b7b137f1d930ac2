/*
 * Receives the first replication entity when an app's data replication cycle ends.
 */
package net.quaritor.snap.module.appdatasync;

import app.replication.entity.ReplicationMetaEntity;

public interface AppDataReplicationCallback {
    void onReplicationFinished(ReplicationMetaEntity replicationMetaEntities);
}
