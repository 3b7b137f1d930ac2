/*
 * Builds one-off replications for a chosen set of documents: a filter and config are assembled
 * from the replication details and a fixed direction, and the DAO supplies the pending documents
 * for that filter and replication id. Nothing is cached or reused; every call yields a new object
 * with its pending documents loaded at creation.
 */
package net.quaritor.snap.module.datasyncengine.handlers;

import javax.inject.Inject;

import replicationtypes.ReplicationDirection;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationMeta;
import lockdocs.CustomSpecificReplicationDetails;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.datasyncengine.replications.specificdoc.CustomSpecificPullReplication;
import net.quaritor.snap.module.datasyncengine.replications.specificdoc.CustomSpecificPushReplication;

public class CustomSpecificReplicationHandler implements SpecificDocReplicationHandler {

    private final CustomReplicationDao customReplicationDao;

    @Inject
    CustomSpecificReplicationHandler(CustomReplicationDao customReplicationDao) {
        this.customReplicationDao = customReplicationDao;
    }

    /**
     * Device id and form id come from the replication info, while app id, version and environment
     * come from the app details; force-accept is left unset and the direction is whatever the
     * caller passes.
     */
    private ReplicationFilter buildReplicationFilter(CustomSpecificReplicationDetails replicationDetails,
                                                     int replicationDirection) {
        ReplicationFilter customReplicationFilter = new ReplicationFilter();
        customReplicationFilter.setAppId(replicationDetails.getAppDetails().getAppId());
        customReplicationFilter.setAppVersion(replicationDetails.getAppDetails().getAppVersion());
        customReplicationFilter.setDeviceId(replicationDetails.getReplicationInfo().getDevice().getDeviceId());
        customReplicationFilter.setEnvironmentId(replicationDetails.getAppDetails().getEnvironmentId());
        customReplicationFilter.setDirection(replicationDirection);
        customReplicationFilter.setFormId(replicationDetails.getReplicationInfo().getFormId());
        return customReplicationFilter;
    }

    /**
     * The config carries only the filter and the replication id; no last batch is set.
     */
    private ReplicationMeta buildReplicationConfig(CustomSpecificReplicationDetails replicationDetails,
                                                   ReplicationFilter customReplicationFilter) {
        ReplicationMeta replicationConfig = new ReplicationMeta();
        replicationConfig.setFilter(customReplicationFilter);
        replicationConfig.setReplicationId(replicationDetails.getReplicationInfo().getReplicationId());
        return replicationConfig;
    }

    @Override
    public CustomSpecificPushReplication createSpecificPushReplication(
            CustomSpecificReplicationDetails replicationDetails) {
        ReplicationFilter customReplicationFilter =
                buildReplicationFilter(replicationDetails, ReplicationDirection.PUSH.getId());
        CustomSpecificPushReplication pushReplication = new CustomSpecificPushReplication();
        pushReplication.setReplicationMeta(buildReplicationConfig(replicationDetails, customReplicationFilter));

        // Pending documents are queried from the DAO by filter and replication id when the
        // replication is built and set on it before it is returned.
        pushReplication.setPendingDocs(customReplicationDao.getSpecificPushDocs(customReplicationFilter,
                replicationDetails.getReplicationInfo().getReplicationId()));
        return pushReplication;
    }

    @Override
    public CustomSpecificPullReplication createSpecificPullReplication(
            CustomSpecificReplicationDetails replicationDetails) {
        ReplicationFilter customReplicationFilter =
                buildReplicationFilter(replicationDetails, ReplicationDirection.PULL.getId());
        CustomSpecificPullReplication pullReplication = new CustomSpecificPullReplication();
        pullReplication.setReplicationMeta(buildReplicationConfig(replicationDetails, customReplicationFilter));

        // Built the same way as the push side, with the pull direction and the DAO's pull query.
        pullReplication.setPendingDocs(customReplicationDao.getSpecificPullDocs(customReplicationFilter,
                replicationDetails.getReplicationInfo().getReplicationId()));
        return pullReplication;
    }
}
