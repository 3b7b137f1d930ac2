/*
 * Declares a cache of pull replications per device and replication id: presence queries, stop and
 * removal by id or device, and creation of a cached pull replication from one or several
 * data-source metadata entities.
 */
package net.quaritor.snap.module.datasyncengine.handlers;

import java.util.List;

import datasourceentities.DataSourceReplicationsMetaEntity;
import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplication;

public interface ReplicationCache {

	boolean hasAnyReplications();

	boolean hasReplications(String deviceId);

	void stopReplication(String deviceId, String replicationId);

	boolean containsReplication(String deviceId, String replicationId);

	void removeReplication(String deviceId, String replicationId);

	void removeDevice(String deviceId);

	CustomPullReplication createReplication(
			DataSourceReplicationsMetaEntity dataSourceReplicationsMetaEntity);

	CustomPullReplication createReplicationFromEntities(
			List<DataSourceReplicationsMetaEntity> dataSourceReplicationsMetaEntityList);

}
