/*
 * Caches pull replications in memory, keyed by device id and then by replication id, and builds
 * them from data source replication metadata entities. Both create methods wrap the entities in a
 * CustomPullReplication and register it under the device id, replacing any entry with the same id
 * without stopping it. stopReplication and removeDevice stop replications before evicting them,
 * while removeReplication only drops the entry.
 */
package net.quaritor.snap.module.datasyncengine.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import datasourceentities.DataSourceReplicationsMetaEntity;
import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplication;

public class InMemoryReplicationCache implements ReplicationCache {
	/**
	 * An inner map can remain present but empty after its last replication is removed, because
	 * deleteReplication writes the map back.
	 */
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, CustomPullReplication>> replicationsByDevice;

	@Inject
	public InMemoryReplicationCache() {
		replicationsByDevice = new ConcurrentHashMap<>();
	}

	/**
	 * Returns the live inner map, or a fresh unstored empty map for an unknown device.
	 */
	private ConcurrentHashMap<String, CustomPullReplication> getDeviceReplications(String deviceId) {
		ConcurrentHashMap<String, CustomPullReplication> cdsReplications = new ConcurrentHashMap<>();
		if (replicationsByDevice.containsKey(deviceId))
			cdsReplications = replicationsByDevice.get(deviceId);
		return cdsReplications;
	}

	/**
	 * Yields null when the device or the id is not cached; for an unknown device it looks up in a
	 * throwaway empty map.
	 */
	private CustomPullReplication getReplication(String deviceId, String replicationId) {
		ConcurrentHashMap<String, CustomPullReplication> cdsReplications = new ConcurrentHashMap<>();
		if (replicationsByDevice.containsKey(deviceId))
			cdsReplications = replicationsByDevice.get(deviceId);
		if (cdsReplications != null)
			return cdsReplications.get(replicationId);
		return null;
	}

	/**
	 * Removes the id and writes the map back. For an unknown device the map is a fresh empty one,
	 * so a device key with no replications is created.
	 */
	private void deleteReplication(String deviceId, String replicationId) {
		ConcurrentHashMap<String, CustomPullReplication> cdsReplications = new ConcurrentHashMap<>();
		if (replicationsByDevice.containsKey(deviceId)) {
			cdsReplications = replicationsByDevice.get(deviceId);
		}
		if (cdsReplications != null) {
			cdsReplications.remove(replicationId);
		}
		if (cdsReplications != null) {
			replicationsByDevice.put(deviceId, cdsReplications);
		}
	}

	private void deleteDevice(String deviceId) {
		replicationsByDevice.remove(deviceId);
	}

	/**
	 * If another thread creates the device's map between get and putIfAbsent, putIfAbsent returns
	 * that map and it is used, so both writes land in one map.
	 */
	private void addReplication(String deviceId, CustomPullReplication customReplication) {
		ConcurrentHashMap<String, CustomPullReplication> cdsReplications = replicationsByDevice.get(deviceId);
		if (cdsReplications == null) {
			ConcurrentHashMap<String, CustomPullReplication> created = new ConcurrentHashMap<>();
			cdsReplications = replicationsByDevice.putIfAbsent(deviceId, created);
			if (cdsReplications == null)
				cdsReplications = created;
		}
		// The key is the replication's own id, which the create methods set from the entity.
		cdsReplications.put(customReplication.getReplicationId(), customReplication);
	}

	@Override
	public boolean hasAnyReplications() {
		for (String deviceId : replicationsByDevice.keySet()) {
			if (hasReplications(deviceId))
				return true;
		}
		return false;
	}

	@Override
	public boolean hasReplications(String deviceId) {
		ConcurrentHashMap<String, CustomPullReplication> cdsReplications = getDeviceReplications(deviceId);
		return cdsReplications.size() > 0;
	}

	/**
	 * Stops the replication before evicting it. An id that is not cached is a no-op.
	 */
	@Override
	public void stopReplication(String deviceId, String replicationId) {
		CustomPullReplication customReplication = getReplication(deviceId, replicationId);
		if (customReplication != null) {
			customReplication.stop();
			
			// remove replication from cache
			deleteReplication(deviceId, replicationId);
		}
	}

	@Override
	public boolean containsReplication(String deviceId, String replicationId) {
		CustomPullReplication customReplication = getReplication(deviceId, replicationId);
		return customReplication != null;
	}

	/**
	 * Evicts the entry without stopping the replication object. An unknown id changes nothing.
	 */
	@Override
	public void removeReplication(String deviceId, String replicationId) {
		CustomPullReplication customReplication = getReplication(deviceId, replicationId);
		if (customReplication != null) {
			deleteReplication(deviceId, replicationId);
		}
	}

	/**
	 * Stops and evicts each cached replication, then drops the device key.
	 */
	@Override
	public void removeDevice(String deviceId) {
		ConcurrentHashMap<String, CustomPullReplication> cdsReplications = getDeviceReplications(deviceId);
		for (String replicationId : cdsReplications.keySet()) {
			stopReplication(deviceId, replicationId);
		}
		deleteDevice(deviceId);
	}

	/**
	 * Wraps the single entity in a one-element list so it is built the same way as a multi-entity
	 * replication.
	 */
	@Override
	public CustomPullReplication createReplication(DataSourceReplicationsMetaEntity dataSourceReplicationsMetaEntity) {
		List<DataSourceReplicationsMetaEntity> dataSourceReplicationsMetaEntityList = new ArrayList<>();
		dataSourceReplicationsMetaEntityList.add(dataSourceReplicationsMetaEntity);
		CustomPullReplication customReplication = new CustomPullReplication(
				dataSourceReplicationsMetaEntity.getReplicationId(),
				dataSourceReplicationsMetaEntityList);
		addReplication(dataSourceReplicationsMetaEntity.getDeviceId(), customReplication);
		return customReplication;
	}

	@Override
	public CustomPullReplication createReplicationFromEntities(
			List<DataSourceReplicationsMetaEntity> dataSourceReplicationsMetaEntityList) {
		// An empty list returns null and caches nothing. The device id and replication id are
		// read from the first entity only.
		if (dataSourceReplicationsMetaEntityList.isEmpty())
			return null;
		String deviceId = dataSourceReplicationsMetaEntityList.get(0).getDeviceId();
		CustomPullReplication customReplication = new CustomPullReplication(
				dataSourceReplicationsMetaEntityList.get(0).getReplicationId(),
				dataSourceReplicationsMetaEntityList);
		addReplication(deviceId, customReplication);
		return customReplication;
	}

}
