/*
 * Holds the state and persistence steps shared by custom replications: injected DAOs and managers,
 * the meta and pending docs supplied by the caller, and accumulators for batches, status data and
 * errors. Subclasses run the work through start, stop and cancel, and end it through the mark
 * methods. markReplicationAsComplete, markReplicationAsFailed and markReplicationAsQueued each set
 * the in-memory state to STOPPED and update the stored ReplicationMetaEntity only when its current
 * state and restart flag allow. They then hand the replication back to CustomReplicationManager
 * and notify the listener. replicationMeta must be set first, because these methods dereference it
 * and its filter without checks.
 */
package net.quaritor.snap.module.datasyncengine.replications;

import pullstatus.PullAssetStatus;

import app.records.AssetStore;

import sqlite.SqLiteContractManager;

import app.replication.entity.ReplicationMetaEntity;

import listeners.ReplicationChangeListener;

import app.replication2.PendingDocs;
import app.replication2.ReplicationBatch;
import app.replication2.ReplicationChangeEvent;
import app.replication2.ReplicationError;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationMeta;
import app.replication2.ReplicationStatusData;

import app.state.ReplicationState;
import syncstatus.ReplicationStatus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.datasyncengine.CustomReplicationManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.utils.Logger;

/**
 * Common base for custom replications.
 */
public abstract class CustomReplicationBase {
    @Inject
    protected TaskPoolManager taskManager;
    @Inject
    protected InterruptionChecker taskUtils;
    @Inject
    protected CustomReplicationDao replicationDao;
    @Inject
    protected CustomReplicationManager replicationManager;
    @Inject
    protected SqLiteContractManager sqLiteContractManager;
    @Inject
    protected AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper;

    /**
     * Parent docs per push batch, unless a subclass overrides getBatchSize.
     */
    protected static final int DEFAULT_BATCH_SIZE = 10;
    /**
     * Upper limit on the number of uploads a push replication keeps running at once.
     */
    protected static final int MAX_CONCURRENT_UPLOADS = 5;

    protected ReplicationMeta replicationMeta;
    /**
     * Stored entity for this replication; push replications read and write its pushBatchInProgress
     * id through it.
     */
    protected ReplicationMetaEntity appReplicationsMeta;
    protected PendingDocs pendingDocs;
    protected ReplicationChangeListener changeListener;
    /**
     * Batches built by a push replication, indexed by its batchIndex.
     */
    protected List<ReplicationBatch> pushBatches = new ArrayList();
    /**
     * Totals merged from every finished batch and sent with each change notification.
     */
    protected ReplicationStatusData batchStatusData = new ReplicationStatusData();
    protected PullAssetStatus pullAssetStatus = new PullAssetStatus();
    /**
     * Errors in arrival order; markReplicationAsFailed reads the error code of the last one.
     */
    protected List<ReplicationError> failures = new ArrayList();
    /**
     * A single event object, refilled and reused for every notification.
     */
    protected ReplicationChangeEvent changeNotification = new ReplicationChangeEvent();

    /**
     * Fields are injected through the global injector here, so the injected collaborators are set
     * as soon as a subclass has been constructed.
     */
    public CustomReplicationBase() {
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    protected AssetStore getAssetStore(String deviceId) {
        return sqLiteContractManager.getAssetStore(deviceId);
    }

    /**
     * Push batch size.
     */
    public int getBatchSize() {
        return DEFAULT_BATCH_SIZE;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void cancel();

    public PullAssetStatus getPullAssetStatus() {
        return pullAssetStatus;
    }

    public List<ReplicationError> getFailures() {
        return failures;
    }

    public ReplicationMeta getReplicationMeta() {
        return replicationMeta;
    }

    public PendingDocs getPendingDocs() {
        return pendingDocs;
    }

    public ReplicationStatusData getBatchStatusData() {
        return batchStatusData;
    }

    /**
     * Sends only while a listener is set; push replications set it to null after a failure, so
     * nothing more is sent after that.
     */
    protected void notifyChangeListener() {
        if (changeListener != null && changeNotification != null) {
            changeNotification.setErrors(failures);
            changeNotification.setReplicationMeta(replicationMeta);
            changeNotification.setStatusData(batchStatusData);
            changeListener.onReplicationChange(changeNotification);
        }
    }

    /**
     * The stored state is changed to STOPPED only when it is not already STOPPED and no restart
     * was requested; a pending restart request leaves the stored state alone. The manager is told
     * and the listener notified even when no stored entity is found.
     */
    protected void markReplicationAsComplete() {
        Logger.logDebug("[CustomReplication][markReplicationAsComplete] begins");
        replicationMeta.setState(ReplicationState.STOPPED.getId());

        ReplicationFilter filter = replicationMeta.getFilter();
        String deviceId = filter.getDeviceId();
        String replicationId = replicationMeta.getReplicationId();
        String lastBatch;

        ReplicationMetaEntity appReplicationMetaEntity = replicationDao.getReplicationMetaEntity(deviceId, replicationId);
        boolean saveAppReplicationMetaEntity = false;
        if (appReplicationMetaEntity != null) {
            if (appReplicationMetaEntity.getReplicationState() != ReplicationState.STOPPED.getId()
                    && !appReplicationMetaEntity.isRestartRequested()) {
                appReplicationMetaEntity.setReplicationState(ReplicationState.STOPPED.getId());
                saveAppReplicationMetaEntity = true;
            }

            // lastBatch is copied only when the in-memory value is non-null and differs from the
            // stored one, so a null never overwrites it. The entity is saved only if something changed.
            lastBatch = replicationMeta.getLastBatch();
            if (lastBatch != null && !lastBatch.equals(appReplicationMetaEntity.getLastBatch())) {
                appReplicationMetaEntity.setLastBatch(replicationMeta.getLastBatch());
                appMasterConfigDaoHelper.updateLastBatch(deviceId, filter.getAppId(), filter.getEnvironmentId(), replicationMeta.getLastBatch());
                saveAppReplicationMetaEntity = true;
            }

            if (saveAppReplicationMetaEntity) {
                replicationDao.saveReplicationMetaEntity(appReplicationMetaEntity);
            }
        }

        replicationManager.completeReplication(deviceId, replicationId);
        notifyChangeListener();
        Logger.logDebug("[CustomReplication][markReplicationAsComplete] replicationId: " + replicationId);
    }

    /**
     * The stored state changes only for an entity whose app status is ACTIVE, that is not already
     * FAILED and that has no restart requested. errorCode is the last failure's code, or -1 when
     * there are no failures, which leads to FAILED. The logged state stays -1 when no such entity
     * was found.
     */
    protected void markReplicationAsFailed() {
        Logger.logDebug("[CustomReplication][markReplicationAsFailed] begins");
        replicationMeta.setState(ReplicationState.STOPPED.getId());

        String deviceId = replicationMeta.getFilter().getDeviceId();
        String replicationId = replicationMeta.getReplicationId();

        ReplicationMetaEntity appReplicationMetaEntity = replicationDao.getReplicationMetaEntity(deviceId, replicationId);
        int replicationState = -1;
        int errorCode = -1;
        if (appReplicationMetaEntity != null && appReplicationMetaEntity.getAppStatus().equals(ReplicationStatus.ACTIVE.getKey())) {
            if (failures != null && !failures.isEmpty()) {
                errorCode = failures.get(failures.size() - 1).getErrorCode();
             }

            // error 1235 leaves the stored state untouched, 1233 queues the replication again
            if (errorCode != 1235) {
                if (appReplicationMetaEntity.getReplicationState() != ReplicationState.FAILED.getId()
                        && !appReplicationMetaEntity.isRestartRequested()) {
                    if (errorCode == 1233) {
                        appReplicationMetaEntity.setReplicationState(ReplicationState.QUEUED.getId());
                    } else {
                        appReplicationMetaEntity.setReplicationState(ReplicationState.FAILED.getId());
                    }
                    replicationDao.saveReplicationMetaEntity(appReplicationMetaEntity);
                }
            }

            replicationState = appReplicationMetaEntity.getReplicationState();
        }

        replicationManager.completeReplication(deviceId, replicationId);
        notifyChangeListener();
        Logger.logDebug("[CustomReplication][markReplicationAsFailed] replicationId: " + replicationId + ", replicationState: " + replicationState);
    }

    /**
     * Writes QUEUED only when the stored state differs, then releases the replication and notifies
     * the listener, as the other end states do.
     */
    protected void markReplicationAsQueued() {
        Logger.logDebug("[CustomReplication][markReplicationAsQueued] begins");
        replicationMeta.setState(ReplicationState.STOPPED.getId());

        String deviceId = replicationMeta.getFilter().getDeviceId();
        String replicationId = replicationMeta.getReplicationId();

        ReplicationMetaEntity appReplicationMetaEntity = replicationDao.getReplicationMetaEntity(deviceId, replicationId);
        if (appReplicationMetaEntity != null && appReplicationMetaEntity.getReplicationState() != ReplicationState.QUEUED.getId()) {
            appReplicationMetaEntity.setReplicationState(ReplicationState.QUEUED.getId());
            replicationDao.saveReplicationMetaEntity(appReplicationMetaEntity);
        }

        replicationManager.completeReplication(deviceId, replicationId);
        notifyChangeListener();
        Logger.logDebug("[CustomReplication][markReplicationAsQueued] replicationId: " + replicationId);
    }

    public void setAppReplicationMeta(ReplicationMetaEntity appReplicationsMetaEntityV1) {
        this.appReplicationsMeta = appReplicationsMetaEntityV1;
    }

    public void setPullAssetStatus(PullAssetStatus customPullReplicationAssetStatus) {
        this.pullAssetStatus = customPullReplicationAssetStatus;
    }

    public void setChangeListener(ReplicationChangeListener customReplicationChangeListener) {
        this.changeListener = customReplicationChangeListener;
    }

    public void setReplicationMeta(ReplicationMeta customReplicationMeta) {
        this.replicationMeta = customReplicationMeta;
    }

    public void setPendingDocs(PendingDocs customReplicationPendingDocs) {
        this.pendingDocs = customReplicationPendingDocs;
    }

    /**
     * Only writes STOPPED to the stored entity; it does not release the replication in the
     * manager, notify the listener or change the in-memory state.
     */
    protected void markReplicationAsStopped() {
        String deviceId = replicationMeta.getFilter().getDeviceId();
        String replicationId = replicationMeta.getReplicationId();

        ReplicationMetaEntity appReplicationMetaEntity = replicationDao.getReplicationMetaEntity(deviceId, replicationId);
        if (appReplicationMetaEntity != null && appReplicationMetaEntity.getReplicationState() != ReplicationState.STOPPED.getId()) {
            appReplicationMetaEntity.setReplicationState(ReplicationState.STOPPED.getId());
            replicationDao.saveReplicationMetaEntity(appReplicationMetaEntity);
        }
    }

    /**
     * Writes only while restartRequested is false on the entity. Once the flag is true, a call
     * with false changes nothing; a call with false on a false flag still saves.
     */
    public void updateRestartState(boolean restartRequested) {
        Logger.logDebug("[CustomReplication][updateReplicationRequestRestartState] begins");

        String deviceId = replicationMeta.getFilter().getDeviceId();
        String replicationId = replicationMeta.getReplicationId();

        ReplicationMetaEntity appReplicationMetaEntity = replicationDao.getReplicationMetaEntity(deviceId, replicationId);
        if (appReplicationMetaEntity != null && !appReplicationMetaEntity.isRestartRequested()) {
            appReplicationMetaEntity.setRestartRequested(restartRequested);
            replicationDao.saveReplicationMetaEntity(appReplicationMetaEntity);
        }
    }
}
