/*
 * Drives one custom pull replication for a list of data source replication metadata entities. The
 * manager creates the replication in start, which also registers this object's
 * onCustomReplicationChange as the change listener; stop halts that same replication.
 */
package net.quaritor.snap.module.cordova.datasource;

import listeners.DataSourceReplicationListener;

import java.util.List;

import app.replication2.ReplicationInfo;

import net.quaritor.snap.module.datasyncengine.CustomReplicationDataSourceManager;
import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplication;

public class AppDataSourceReplication implements DataSourceReplicationListener {

    private final CustomReplicationDataSourceManager customReplicationDataSourceManager;
    private List<datasourceentities.DataSourceReplicationsMetaEntity> dataSourceReplicationsMetaEntities;
    private CustomPullReplication customDataSourcePullReplication;

    public AppDataSourceReplication(CustomReplicationDataSourceManager customReplicationDataSourceManager, List<datasourceentities.DataSourceReplicationsMetaEntity> dataSourceReplicationsMetaEntities) {
        this.customReplicationDataSourceManager = customReplicationDataSourceManager;
        this.dataSourceReplicationsMetaEntities = dataSourceReplicationsMetaEntities;
    }

    /**
     * Creates a new replication on every call and overwrites the field, so a replication from an
     * earlier start is no longer reachable by stop.
     */
    public void start() {
        customDataSourcePullReplication = customReplicationDataSourceManager.createPullReplication(dataSourceReplicationsMetaEntities);
        customDataSourcePullReplication.setDataSourceChangeListener(this::onCustomReplicationChange);
        customDataSourcePullReplication.start();
    }

    /**
     * The replication field is set only in start, so calling stop first throws
     * NullPointerException.
     */
    public void stop() {
        customDataSourcePullReplication.stop();
    }

    @Override
    public void onCustomReplicationChange(ReplicationInfo dataSourceChangeEvent) {

    }
}
