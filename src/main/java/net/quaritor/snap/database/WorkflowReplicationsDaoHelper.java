/*
 * Reads and updates the per-device replication records of workflow apps. Each record is matched by
 * app, environment and, for lookups, form. Each method gets the device's DAO from
 * TenantDaoProvider, casts it to WorkFlowReplicationsDao and runs one query or update. Failures
 * are logged and swallowed: the list and single lookups return null, and the writes do nothing.
 * Apart from insertOrUpdateReplicationEntity, which reads the device id from the entity, callers
 * pass the device id in.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.snap.database.room.dao.workflowapps.WorkFlowReplicationsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkFlowReplicationsDaoBase;
import net.quaritor.snap.utils.Logger;
import app.state.ReplicationState;
import app.room.entity.WorkFlowReplicationsEntity;
import db.tenant.TenantDaoProvider;

public class WorkflowReplicationsDaoHelper {

    private final TenantDaoProvider roomContractManager;

    @Inject
    public WorkflowReplicationsDaoHelper(TenantDaoProvider roomContractManager) {
        this.roomContractManager = roomContractManager;
    }

    /**
     * Deletes every record for the app and environment. The environment is given as a String.
     */
    public void deleteReplicationForApp(String deviceId, int appId, String environmentId) {
        try {
            WorkFlowReplicationsDao replicationsDao = (WorkFlowReplicationsDao) getReplicationDao(deviceId);
            replicationsDao.deleteByAppEnvironment(appId, environmentId);

        } catch (Exception ex) {
            Logger.logException("[WorkFlowReplicationsDaoHelper][deleteWorkFlowReplicationEntityForApp] exception", ex);
        }
    }

    /**
     * Returns null, not an empty list, when the lookup or query fails, so callers must check for
     * null.
     */
    public List<WorkFlowReplicationsEntity> getReplicationEntities(String deviceId) {
        try {
            WorkFlowReplicationsDao replicationsDao = (WorkFlowReplicationsDao) getReplicationDao(deviceId);
            return replicationsDao.getAll();

        } catch (Exception ex) {
            Logger.logException("[WorkFlowReplicationsDaoHelper][getWorkFlowReplicationEntities] exception", ex);
        }

        return null;
    }

    /**
     * In this lookup the app id is a String, while deleteReplicationForApp and
     * updateReplicationStatus take an int.
     */
    public WorkFlowReplicationsEntity getReplicationEntity(String deviceId, String appId, String environmentId, String formId) {
        try {
            WorkFlowReplicationsDao replicationsDao = (WorkFlowReplicationsDao) getReplicationDao(deviceId);
            return replicationsDao.findByAppEnvironmentForm(appId, environmentId, formId);

        } catch (Exception ex) {
            Logger.logException("[WorkFlowReplicationsDaoHelper][getWorkFlowReplicationEntity] exception", ex);
        }

        return null;
    }

    /**
     * The target database is chosen by the entity's own device id. Whether an existing row is
     * replaced depends on the DAO's insert.
     */
    public void insertOrUpdateReplicationEntity(WorkFlowReplicationsEntity workflowReplication) {
        try {
            WorkFlowReplicationsDao replicationsDao = (WorkFlowReplicationsDao) getReplicationDao(workflowReplication.getDeviceId());
            replicationsDao.insert(workflowReplication);
        } catch (Exception ex) {
            Logger.logException("[WorkFlowReplicationsDaoHelper][insertOrUpdateWorkFlowReplicationEntity] exception", ex);
        }
    }

    /**
     * Stores the numeric id of the replication state. A null replicationState throws inside the
     * try block and is only logged.
     */
    public void updateReplicationStatus(String deviceId, int appId, String environmentId, ReplicationState replicationState) {
        try {
            WorkFlowReplicationsDao replicationsDao = (WorkFlowReplicationsDao) getReplicationDao(deviceId);
            replicationsDao.updateReplicationState(appId, environmentId, replicationState.getId());

        } catch (Exception ex) {
            Logger.logException("[WorkFlowReplicationsDaoHelper][updateReplicationStatus] exception", ex);
        }
    }

    /**
     * Passes the flag to the DAO's updateRestartRequested for the matching app and environment.
     * Here the app id is a String.
     */
    public void updateRestartRequired(String deviceId, String appId, String environmentId, boolean restartRequired) {
        try {
            WorkFlowReplicationsDao replicationsDao = (WorkFlowReplicationsDao) getReplicationDao(deviceId);
            replicationsDao.updateRestartRequested(appId, environmentId, restartRequired);
        } catch (Exception ex) {
            Logger.logException("[WorkFlowReplicationsDaoHelper][updateRestartRequired] exception", ex);
        }
    }

    /**
     * Each call looks the DAO up fresh and returns the base type, which callers cast.
     */
    private WorkFlowReplicationsDaoBase getReplicationDao(String deviceId) {
        return roomContractManager.getWorkflowReplicationsDao(deviceId);
    }
}
