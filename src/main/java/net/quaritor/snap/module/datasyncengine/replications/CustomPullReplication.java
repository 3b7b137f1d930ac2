/*
 * Pulls changed data sources for one device in rounds. start stores the ACTIVE state and queues a
 * meta pull, whose callback sorts each app's returned docs into ids to pull and ids to delete. A
 * non-empty pull list is queued as a doc pull, whose callback saves each app's next marker into
 * the metas and starts another meta pull while any app reports more. An error, a missing result or
 * an empty pull list stops the replication: the STOPPED state is stored, the manager is told and
 * the listener gets the status with all collected errors. Both kinds of request share one parallel
 * task group named after the replication id, which stop cancels.
 */
package net.quaritor.snap.module.datasyncengine.replications;

import datasourceentities.DataSourceReplicationsMetaEntity;
import app.replication.PullDataSourceMetaAppResponse;
import app.replication.PullDataSourceMetaDoc;
import app.replication.PullDataSourceMetaResponseDetails;
import listeners.DataSourceReplicationListener;
import listeners.ReplicationMetaListener;
import listeners.ReplicationPullListener;
import app.replication2.ReplicationError;
import app.replication2.ReplicationErrorHolder;
import app.replication2.ReplicationInfo;
import app.replication2.ReplicationMetaResult;
import app.state.ReplicationState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.datasyncengine.CustomReplicationDataSourceManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.datasyncengine.syncexecutors.DataSourcePullExecutor;
import net.quaritor.snap.module.datasyncengine.syncexecutors.DataSourcePullMetaExecutor;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.replications.CustomPullReplicationDataSourceMetaWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.replications.CustomPullReplicationDataSourceWorkRequest;

/**
 * Custom pull replication class
 * It has 2 tasks
 * 1. get list of changed data sources for each application deployed on the device
 * 2. batch take batch of datasources.
 */
public class CustomPullReplication implements ReplicationMetaListener,ReplicationPullListener{

    @Inject
    CustomReplicationDao replicationDao;

    @Inject
    CustomReplicationDataSourceManager dataSourceManager;

    /**
     * Per-app response from the latest meta pull, keyed by app id; null before the first result
     * and again between rounds; getNextMarker and hasPendingDocs read it.
     */
    private ConcurrentHashMap<String, PullDataSourceMetaAppResponse> batchStatuses;
    /**
     * Errors from both callbacks, kept for the whole replication and never cleared; the last one
     * becomes each meta's stored error in updateState, and the list goes out with every
     * notification.
     */
    private final List<ReplicationError> pullStatuses = new ArrayList<>();
    private final ReplicationInfo replicationStatus = new ReplicationInfo();
    private final String replicationId;
    private DataSourceReplicationListener dataSourceChangeListener;
    /**
     * Reassigned by updateMetas to a new list holding the same entities.
     */
    private List<DataSourceReplicationsMetaEntity> dataSourceMetas;
    private final String deviceId;

    /**
     * dataSourceMetas must not be empty. The first entry's device id is used for every DAO
     * call and is reported in the status. Members are injected last, so the DAO and manager are
     * not set before that line.
     */
    public CustomPullReplication(String replicationId, List<DataSourceReplicationsMetaEntity> dataSourceMetas) {
        this.replicationId = replicationId;
        this.dataSourceMetas = dataSourceMetas;
        this.deviceId = dataSourceMetas.get(0).getDeviceId();
        replicationStatus.setReplicationId(replicationId);
        replicationStatus.setDeviceId(deviceId);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }


    /**
     * Removes docs listed under a "deleted" batch type, scoped to the device id of the first meta.
     */
    private void deleteDocs(List<String> deletedDocs) {
        replicationDao.deleteDocs(deviceId, deletedDocs);
    }

    private String getNextMarker(String appId) {
        // get returns null for an app absent from the latest response, which then throws here, so
        // every meta's app id must appear in batchStatuses before updateMetas runs.
        return batchStatuses.get(appId).getNextMarker();
    }

    /**
     * Notify the listener about replication status
     */
    private void notifyChange() {
        // With no listener, nothing is reported and the errors are not copied into the status.
        if (this.dataSourceChangeListener != null) {
            this.replicationStatus.setErrors(pullStatuses);
            this.dataSourceChangeListener.onCustomReplicationChange(this.replicationStatus);
        }
    }
    /**
     * Returns true as soon as one app reports more data; an empty map gives false. batchStatuses
     * must be non-null, which the pull callback checks first.
     */
    private boolean hasPendingDocs() {
        boolean hasPendingDocs = false;

        for (ConcurrentHashMap.Entry<String, PullDataSourceMetaAppResponse> appSatatusEntry : batchStatuses.entrySet()) {
            hasPendingDocs = appSatatusEntry.getValue().isHasMore();

            if (hasPendingDocs) {
                break;
            }
        }

        return hasPendingDocs;
    }

    /**
     * Mark the replication as active
     */
    private void markActive() {
        updateState(ReplicationState.ACTIVE.getId());
    }


    /**
     * The stored state and last error are written before the manager and listener hear of it;
     * callers set the in-memory state to STOPPED first, so the listener sees STOPPED.
     */
    private void stopReplication() {
        updateState(ReplicationState.STOPPED.getId());
        dataSourceManager.notifyStopped(deviceId, replicationId);
        notifyChange();
    }

    private void startDocsPull(List<String> docsToPull) {
        // The callback is bound to this instance, so the result of the doc pull comes back through
        // onDataSourcePullStatus.
        DataSourcePullExecutor executor = new DataSourcePullExecutor(deviceId, docsToPull);
        executor.setCallback(this::onDataSourcePullStatus);
        WorkRequestData workRequestData = new WorkRequestData();
        workRequestData.put(net.quaritor.snap.module.newtaskmanager.Keys.Companion.getExecutor(), executor);

        // The group name matches the one used for meta pulls, so one cancelGroup call in stop
        // reaches both kinds of request.
        TaskGroupRegistry.INSTANCE.submitToGroup(
                CustomPullReplicationDataSourceWorkRequest.class,
                "DATA_SOURCE_PULL_REPLICATION_EXECUTE_TASK_GROUP_" + replicationId,
                workRequestData, ParallelWorkRequestGroup.class);
    }

    private void startMetaPull(){
        // Changes only the in-memory status; stored metas are set ACTIVE once, by markActive in
        // start, not on later rounds.
        replicationStatus.setState(ReplicationState.ACTIVE.getId());
        DataSourcePullMetaExecutor executor = new DataSourcePullMetaExecutor(dataSourceMetas);
        executor.setCallback(this::onDataSourceMetaStatus);
        WorkRequestData workRequestData = new WorkRequestData();
        workRequestData.put(net.quaritor.snap.module.newtaskmanager.Keys.Companion.getExecutor(), executor);

        TaskGroupRegistry.INSTANCE.submitToGroup(
                CustomPullReplicationDataSourceMetaWorkRequest.class,
                "DATA_SOURCE_PULL_REPLICATION_EXECUTE_TASK_GROUP_" + replicationId,
                workRequestData, ParallelWorkRequestGroup.class);
    }

    /**
     * Each meta's last batch becomes its app's next marker and is saved, so the following meta
     * pull resumes from there; for example, if app A's response carries marker M2, A's meta is
     * stored with last batch M2.
     */
    private void updateMetas(){
        List<DataSourceReplicationsMetaEntity> resultMetas = new ArrayList<>();
        for (DataSourceReplicationsMetaEntity dataSourceMeta : dataSourceMetas) {
            dataSourceMeta.setLastBatch(getNextMarker(dataSourceMeta.getAppId()));
            replicationDao.updateDataSourceMeta(dataSourceMeta);
            resultMetas.add(dataSourceMeta);
        }
        dataSourceMetas = resultMetas;
    }

    /**
     * Update the stored replication state of every data source meta
     *
     * @param state the new replication state id
     */
    private void updateState(int state) {
        // Whole seconds since the epoch as a decimal string; for example, 5,999 ms gives "5".
        String date = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        String error = null;
        if (pullStatuses != null && !pullStatuses.isEmpty()) {
            ReplicationError lastError = pullStatuses.get(pullStatuses.size()-1);
            error = lastError.getMessage();
        }
        for (DataSourceReplicationsMetaEntity dataSourceMeta : dataSourceMetas) {
            // Metas already in the target state are not rewritten, so a repeated call keeps their
            // first sync time and error.
            if (dataSourceMeta.getReplicationState() != state) {
                dataSourceMeta.setReplicationState(state);
                dataSourceMeta.setLastSyncTime(date);
                dataSourceMeta.setLastError(error);
                replicationDao.updateDataSourceMeta(dataSourceMeta);
            }
        }
    }

    public String getReplicationId() {
        return replicationId;
    }
    public void setDataSourceChangeListener(DataSourceReplicationListener dataSourceChangeListener){
        this.dataSourceChangeListener = dataSourceChangeListener;
    }
    @Override
    public void onDataSourceMetaStatus(ReplicationMetaResult customReplicationPullDataSourceMetaStatus) {
        // A meta-pull error ends the whole replication at once; no partial results of this round
        // are used.
        if(customReplicationPullDataSourceMetaStatus.getError() != null){
            pullStatuses.add(customReplicationPullDataSourceMetaStatus.getError());
            replicationStatus.setLastError(customReplicationPullDataSourceMetaStatus.getError());
            replicationStatus.setState(ReplicationState.STOPPED.getId());
            stopReplication();
            return;
        }
        PullDataSourceMetaResponseDetails meta = customReplicationPullDataSourceMetaStatus.getMetaResponseDetails();
        if(meta == null){
            replicationStatus.setState(ReplicationState.STOPPED.getId());
            stopReplication();
            return;
        }
        // Replaced wholesale by each meta result, dropping whatever the previous round held.
        batchStatuses = meta.getAppResources();
        if(batchStatuses != null){
            ConcurrentHashMap.Entry<String, PullDataSourceMetaAppResponse> appSatatusEntry;
            PullDataSourceMetaAppResponse appStatus;
            List<PullDataSourceMetaDoc> docs;
            List<String> docsToPull = new ArrayList<>();
            List<String> docsToDelete = new ArrayList<>();
            for (ConcurrentHashMap.Entry<String, PullDataSourceMetaAppResponse> stringPullDataSourceMetaAppResponseEntry : batchStatuses.entrySet()) {
                appSatatusEntry = stringPullDataSourceMetaAppResponseEntry;
                appStatus = appSatatusEntry.getValue();
                // Entries with no status or no batch type are skipped; a batch type other than
                // "deleted", compared case-insensitively, is treated as docs to pull.
                if (appStatus != null && appStatus.getBatchType() != null) {
                    if ("deleted".equalsIgnoreCase(appStatus.getBatchType())) {
                        docs = appStatus.getDocs();
                        if(docs != null){
                            for (PullDataSourceMetaDoc dataSourceMetaDoc : docs) {
                                docsToDelete.add(dataSourceMetaDoc.getDocId());
                            }
                        }
                    } else {
                        docs = appStatus.getDocs();
                        if(docs != null){
                            for (PullDataSourceMetaDoc dataSourceMetaDoc : docs) {
                                docsToPull.add(dataSourceMetaDoc.getDocId());
                            }
                        }
                    }
                }
            }
            // hasMore is not checked on this path, so a round with nothing to pull ends the
            // replication even if apps report more.
            if(docsToPull.isEmpty()){
                replicationStatus.setState(ReplicationState.STOPPED.getId());
                stopReplication();
            }else {
                startDocsPull(docsToPull);
            }
            // Runs after the stop as well, so a round holding only deleted docs still removes them
            // locally.
            if(!docsToDelete.isEmpty()){
                deleteDocs(docsToDelete);
            }
        } else {
            replicationStatus.setState(ReplicationState.STOPPED.getId());
            stopReplication();
        }
    }

    @Override
    public void onDataSourcePullStatus(ReplicationErrorHolder customReplicationPullDataSourceStatus) {
        if(customReplicationPullDataSourceStatus.getError() == null){
            // Null means no meta result is held, for example after it was cleared for a new round,
            // so there are no markers to save.
            if(batchStatuses == null){
                replicationStatus.setState(ReplicationState.STOPPED.getId());
                stopReplication();
                return;
            }
            updateMetas();
            if (hasPendingDocs()) {
                // Cleared so that a pull result arriving before the next meta result stops the
                // replication instead of reusing old markers.
                batchStatuses = null;
                startMetaPull();
            } else {
                replicationStatus.setState(ReplicationState.STOPPED.getId());
                stopReplication();
            }
        }else{
            pullStatuses.add(customReplicationPullDataSourceStatus.getError());
            replicationStatus.setLastError(customReplicationPullDataSourceStatus.getError());
            replicationStatus.setState(ReplicationState.STOPPED.getId());
            stopReplication();
        }
    }

    /**
     * Start this Replication
     */
    public void start() {
        // Stored metas must be ACTIVE before the first meta pull is queued; later rounds do not
        // write this again.
        markActive();
        startMetaPull();
    }

    /**
     * Cancel this Replication
     */
    public void stop() {
        // The callback does nothing; cancellation is not awaited before the status is reported.
        TaskGroupRegistry.INSTANCE.cancelGroup("DATA_SOURCE_PULL_REPLICATION_EXECUTE_TASK_GROUP_" + replicationId, (workRequestGroupId) -> {
        });
        replicationStatus.setState(ReplicationState.STOPPED.getId());
        // Unlike stopReplication, this leaves the stored meta state and the manager untouched.
        notifyChange();
        // Dropped after the final notification, so callbacks still arriving update the database
        // but report nothing.
        dataSourceChangeListener = null;
    }
}
