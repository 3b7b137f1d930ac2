package net.quaritor.snap.module.datasyncengine;

import com.google.inject.Inject;

import java.util.List;

import app.datadao.DataSourceMasterHelper;
import datasourceentities.DataSourceReplicationsMetaEntity;
import net.quaritor.snap.module.datasyncengine.handlers.InMemoryReplicationCache;
import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplication;

/**
 * Runs the data-source pulls of a tenant (device): one pull replication per tenant covers the data
 * sources of its apps; this keeps track of the running ones and deletes an app's data sources.
 */
public class CustomReplicationDataSourceManager {
    private final InMemoryReplicationCache replicationCache;
    private final DataSourceMasterHelper dataSourceMasterHelper;

    @Inject
    CustomReplicationDataSourceManager(InMemoryReplicationCache replicationCache, DataSourceMasterHelper dataSourceMasterHelper) {
        this.replicationCache = replicationCache;
        this.dataSourceMasterHelper = dataSourceMasterHelper;
    }

    /** Returns null when there is no data source to pull. */
    public CustomPullReplication createPullReplication(List<DataSourceReplicationsMetaEntity> dataSourceReplications) {
        return replicationCache.createReplicationFromEntities(dataSourceReplications);
    }

    /** Stops the tenant's data-source pulls and deletes the data sources of the app. */
    public void deleteDataSources(String deviceId, String appId) {
        replicationCache.removeDevice(deviceId);
        dataSourceMasterHelper.deleteDataSourcesForApp(deviceId, appId);
    }

    public void notifyStopped(String deviceId, String replicationId) {
        replicationCache.removeReplication(deviceId, replicationId);
    }

    public boolean isAnyDataSourceActive() {
        return replicationCache.hasAnyReplications();
    }

    public boolean isReplicationRunning(String deviceId) {
        return replicationCache.hasReplications(deviceId);
    }

    public boolean isReplicationRunning(String deviceId, String replicationId) {
        return replicationCache.containsReplication(deviceId, replicationId);
    }
}
