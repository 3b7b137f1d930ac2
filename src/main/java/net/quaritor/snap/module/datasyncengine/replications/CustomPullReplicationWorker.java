package net.quaritor.snap.module.datasyncengine.replications;

import app.status.AppEnums;
import app.records.AppAssetStore;
import listeners.PullBatchListener;
import listeners.ReplicationLifecycle;
import listeners.S3OperationListener;
import app.pullmeta.PullMetaResponseData;
import pullmeta.PullMetaResponseDoc;
import pullstatus.PullAssetStatus;
import sync.RecordSequenceRevId;
import app.replication.entity.ReplicationMetaEntity;
import app.replication2.ReplicationBatch;
import app.replication2.ReplicationError;
import app.replication2.ReplicationErrorWrapper;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationPullMetaResult;
import app.state.ReplicationState;
import app.sync.ReplicationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.module.datasyncengine.s3executors.CustomReplicationS3DownloadExecutor;
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPullExecutor;
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPullMetaExecutor;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.taskgroup.SequentialTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationMetaPullTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPullTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationS3DownloadTask;
import net.quaritor.snap.utils.Logger;

/**
 * Custom pull replication class
 * Pull process has three steps
 * 1. Request the metadata of the batch to pull (PullBatch)
 * 2. Pull the docs listed in that metadata which are not yet up to date locally
 * 3. For asset batches, download the assets (if any)
 * This is done in a batch. Same process is being followed repeatedly till we do not have any more data to pull.
 */
public class CustomPullReplicationWorker extends CustomReplicationBase implements S3OperationListener, PullBatchListener, ReplicationLifecycle {

    /**
     * Appended after the replication id in log lines from callbacks that arrive after cancel().
     */
    private static final String CANCELLED_MESSAGE = " is cancelled, do nothing";
    /**
     * Response of the current batch's meta pull, or null between batches.
     */
    PullMetaResponseData pullBatchMeta;
    private PullAssetStatus assetStatus;
    /**
     * Position in assetStatus.getAssetIds() of the last asset handled.
     */
    private int assetIndex;
    /**
     * Set once completion is marked, so later checks do not complete the replication twice.
     */
    private boolean finalizing;
    private boolean hasFailed;
    /**
     * True while a meta pull is queued and has not yet called back.
     */
    private boolean startingBatch;
    private boolean cancelled;
    /**
     * Ids of downloads that have been scheduled and have not yet succeeded. Its size is capped at
     * 5.
     */
    private final List<String> inFlightAssetIds = new ArrayList<>();

    /**
     * Schedules the download of the current asset if it is still pending, keeping at most 5 downloads in flight,
     * then moves on to the next asset. When no asset can be scheduled, checks whether all downloads are done.
     */
    private void downloadNextAsset() {
        // Local copy, so the null check and the size check use the same object.
        PullAssetStatus assetStatus = this.assetStatus;
        while (assetStatus != null && assetStatus.getAssetIds().size() > assetIndex && inFlightAssetIds.size() < 5) {
            String assetId = this.assetStatus.getAssetIds().get(assetIndex);
            // The asset store for this device id must be an AppAssetStore.
            AppAssetStore assetStore = (AppAssetStore) getAssetStore(replicationMeta.getFilter().getDeviceId());
            int pendingState = assetStore.getPendingState(
                    replicationMeta.getFilter().getAppId(),
                    replicationMeta.getFilter().getEnvironmentId(),
                    replicationMeta.getFilter().getDeviceId(),
                    assetId);

            // Assets that are not pending are skipped without a download, but still advance the
            // index.
            if (pendingState == AppEnums.PendingState.PENDING.getId()) {
                inFlightAssetIds.add(assetId);
                scheduleAssetDownload(assetId);
            }
            // A long run of skipped assets is walked by this loop, one pass per asset.
            int next = assetIndex + 1;
            if (next >= assetStatus.getAssetIds().size() || inFlightAssetIds.size() >= 5) {
                break;
            }
            assetIndex = next;
        }
        // Reached when there is no asset status, every id has been passed, or 5 downloads are in
        // flight.
        checkAllAssetsDownloaded();
    }

    /**
     * Once nothing is in flight and nothing failed, either starts the next batch or marks the replication complete.
     */
    private void checkAllAssetsDownloaded() {
        // Downloads still in flight, a failure, or completion already marked: nothing to do
        if (!inFlightAssetIds.isEmpty() || hasFailed || finalizing) {
            return;
        }

        // Example with 7 pending assets: ids 0-4 are scheduled and assetIndex stops at 4.
        // Successes then schedule 5 and 6. Later successes push the index to 7, and the last one
        // reaches this point.
        if (pullBatchMeta != null && pullBatchMeta.isHasMore()) {
            Logger.logCdr("[CustomPullReplication][checkAllS3DownloadCompleted] total "
                    + (this.assetStatus == null ? 0 : this.assetStatus.getAssetIds().size())
                    + " assets download successfully for batch:"
                    + replicationMeta.getLastBatch()
                    + " starting next batch");
            // completeBatch persists the marker set in onPullBatchComplete before startBatch reads
            // it for the next request.
            pullBatchMeta = null;
            if (this.assetStatus != null) {
                this.assetStatus.clear();
            }
            completeBatch();
            startBatch();
        } else {
            // Set before marking completion so any later call returns at the guard above.
            finalizing = true;
            completeBatch();
            markReplicationAsComplete();
        }
    }

    /**
     * Returns the doc ids to fetch. If the response repeats an id, only its first entry is kept.
     * Ids are matched case-insensitively against stored sequences. A batch type that is not
     * exactly appData or assetData gives an empty list.
     */
    private List<String> findDocsToPull(List<PullMetaResponseDoc> customReplicationPullMetaResponseDocsMetas,
                                        String batchType){
        List<String> docsToPull = new ArrayList<>();
        List<RecordSequenceRevId> recordSequenceRevIdList;
        ConcurrentHashMap<String, PullMetaResponseDoc> customReplicationPullMetaResponseDocsMap;
        customReplicationPullMetaResponseDocsMap = new ConcurrentHashMap<>(customReplicationPullMetaResponseDocsMetas.size());
        for (PullMetaResponseDoc customReplicationPullMetaResponseDocsMeta : customReplicationPullMetaResponseDocsMetas) {
            customReplicationPullMetaResponseDocsMap.putIfAbsent(customReplicationPullMetaResponseDocsMeta.getDocId(),customReplicationPullMetaResponseDocsMeta);
        }
        PullMetaResponseDoc pullMetaResponseDoc;
        boolean found;

        if(batchType.equals(AppEnums.AppDataKind.APPDATA.getValue())) {
            recordSequenceRevIdList = replicationDao.getRecordSequences(replicationMeta.getFilter(),
                    new ArrayList<>(customReplicationPullMetaResponseDocsMap.keySet()));
            List<RecordSequenceRevId> recordSequenceRevIdsToResolve;
            recordSequenceRevIdsToResolve = new ArrayList<>();



            for (ConcurrentHashMap.Entry<String, PullMetaResponseDoc> customReplicationPullMetaResponseDocEntry : customReplicationPullMetaResponseDocsMap.entrySet()) {
                //loop through each record.
                String docId = customReplicationPullMetaResponseDocEntry.getKey();
                found = true;
                for (RecordSequenceRevId recordSequenceRevId : recordSequenceRevIdList) {
                    //When both meta have same record
                    if (docId.equalsIgnoreCase(recordSequenceRevId.getDocId())) {
                        //Ignore in list
                        pullMetaResponseDoc = customReplicationPullMetaResponseDocsMap.get(docId);
                        if( pullMetaResponseDoc == null){
                            found = false;
                            continue;
                        }
                        // Same doc type: the doc is not pulled. Its stored sequence is replaced
                        // with the incoming one and its revId is cleared.
                        if(recordSequenceRevId.getDocType() != null && recordSequenceRevId.getDocType().equalsIgnoreCase(pullMetaResponseDoc.getDocType())) {

                            recordSequenceRevId.setRevId(null);
                            recordSequenceRevId.setSequence(pullMetaResponseDoc.getSequence());

                            recordSequenceRevIdsToResolve.add(recordSequenceRevId);
                        }else{
                            //If the given record <> record in replication db , then compare the sequence of record in Payload to that of sequence of the record in Replication db
                            //If the record has greater sequence number than record in db - it is a new one.
                            if(recordSequenceRevId.getSequence() == null || Integer.parseInt(pullMetaResponseDoc.getSequence()) > Integer.parseInt(recordSequenceRevId.getSequence())){
                                docsToPull.add(docId);
                            }
                        }
                        found = false;
                        break;
                    }
                }
                // Still true only when no stored record has this id.
                if (found) {
                    //When record didn't match, we has to create new and process
                    docsToPull.add(docId);
                }
            }

            //update sequence for app data whose docType is unchanged
            if (!recordSequenceRevIdsToResolve.isEmpty()) {
                // Written even though these docs are not pulled, so the next comparison uses the
                // new sequence.
                replicationDao.updateRecordSequences(replicationMeta.getFilter().getAppId(),
                        replicationMeta.getFilter().getEnvironmentId(),
                        replicationMeta.getFilter().getDeviceId(),
                        recordSequenceRevIdsToResolve);
            }
        }else if(batchType.equals(AppEnums.AppDataKind.ASSETDATA.getValue())){
            // even the documents in the pull meta is for assets, they utilize the same db as that of app data, so the variable name for holding them has been named same.
            recordSequenceRevIdList = replicationDao.getRecordSequences(replicationMeta.getFilter(), new ArrayList<>(customReplicationPullMetaResponseDocsMap.keySet()));


            List<RecordSequenceRevId> recordSequenceRevIdsToResolve;
            recordSequenceRevIdsToResolve = new ArrayList<>();

            for (ConcurrentHashMap.Entry<String, PullMetaResponseDoc> customReplicationPullMetaResponseDocEntry : customReplicationPullMetaResponseDocsMap.entrySet()) {
                //loop through each record.
                String docId = customReplicationPullMetaResponseDocEntry.getKey();
                found = true;
                for (RecordSequenceRevId recordSequenceRevId : recordSequenceRevIdList) {
                    //When both meta have same record
                    if (docId.equalsIgnoreCase(recordSequenceRevId.getDocId())) {
                        pullMetaResponseDoc = customReplicationPullMetaResponseDocsMap.get(docId);
                        // found is cleared before continue, so a doc whose stored records all
                        // differ in doc type is neither pulled nor updated.
                        if(pullMetaResponseDoc == null || recordSequenceRevId.getDocType() == null
                                || !recordSequenceRevId.getDocType().equalsIgnoreCase(pullMetaResponseDoc.getDocType())) {
                            found = false;
                            continue;
                        }
                        //Its same so ignore in list
                        recordSequenceRevId.setRevId(null);
                        recordSequenceRevId.setSequence(pullMetaResponseDoc.getSequence());
                        recordSequenceRevIdsToResolve.add(recordSequenceRevId);
                        found = false;
                        break;
                    }
                }

                // Assets are pulled only when no stored record exists at all. Their sequences are
                // never compared.
                if (found) {
                    //When record didn't match, we has to create new and process
                    docsToPull.add(docId);
                }
            }

            //update sequence for asset data whose docType is unchanged
            if (!recordSequenceRevIdsToResolve.isEmpty()) {
                replicationDao.updateRecordSequences(replicationMeta.getFilter().getAppId(),
                        replicationMeta.getFilter().getEnvironmentId(),
                        replicationMeta.getFilter().getDeviceId(),
                        recordSequenceRevIdsToResolve);
            }
        }
        return docsToPull;
    }


    /**
     * Requires pullBatchMeta to be set. For other batch types the marker is advanced and the
     * replication completes, whatever hasMore says.
     */
    private void processPullResult(String nextMarker) {
        String batchType = pullBatchMeta.getBatchType();
        if (batchType == null || (!batchType.equalsIgnoreCase(AppEnums.AppDataKind.APPDATA.getValue())
                && !batchType.equalsIgnoreCase(AppEnums.AppDataKind.ASSETDATA.getValue()))) {
            // Other batch types: only advance the marker and finish
            if (nextMarker != null && !nextMarker.isEmpty()) {
                replicationMeta.setLastBatch(nextMarker);
            }
            completeBatch();
            markReplicationAsComplete();
            return;
        }
        List<PullMetaResponseDoc> docsList = pullBatchMeta.getDocs();
        // getDocs must not return null. An empty list completes the replication without advancing
        // or persisting the marker.
        if (docsList.isEmpty()) {
            //Mark the replication as complete when no records both AppData and assetData
            markReplicationAsComplete();
            return;
        }
        processDocsList(docsList, batchType, nextMarker);
    }

    /**
     * If nothing needs pulling, the marker is advanced and persisted here. Otherwise
     * onPullBatchComplete advances it after the pull succeeds.
     */
    private void processDocsList(List<PullMetaResponseDoc> docsList, String batchType, String nextMarker) {
        List<String> docsToPull = findDocsToPull(docsList, batchType);
        if (docsToPull.isEmpty()) {
            if (nextMarker != null && !nextMarker.isEmpty()) {
                replicationMeta.setLastBatch(nextMarker);
            }
            completeBatch();
            if (this.pullBatchMeta.isHasMore()) {
                startBatch();
            } else {
                markReplicationAsComplete();
            }
        } else {
            scheduleDocsDownload(docsToPull, batchType);
        }
    }




    private void scheduleDocsDownload(List<String> docsIds, String batchType) {
        ReplicationBatch replicationBatch = new ReplicationBatch();
        // Uses the marker from before this batch, because lastBatch is advanced only after the
        // pull succeeds.
        replicationBatch.setBatchId(replicationMeta.getLastBatch());
        replicationBatch.setBatchType(batchType);
        replicationBatch.setMeta(replicationMeta);

        // Matched case-sensitively, so any other spelling leaves both doc lists unset.
        if("appData".equals(batchType)) {
            replicationBatch.setParentDocs(docsIds);
        }else if("assetData".equals(batchType)) {
            replicationBatch.setAssetDocs(docsIds);
        }

        ReplicationPullExecutor pullExecutor = new ReplicationPullExecutor();
        pullExecutor.setBatch(replicationBatch);
        pullExecutor.setMeta(replicationMeta);
        pullExecutor.setPullCallback(this::onPullBatchComplete);

        CustomReplicationPullTask task = new CustomReplicationPullTask(pullExecutor, taskUtils);
        try {
            // Shares the sequential group with the meta pull, so the two run one after the other.
            // cancel() cancels the group by this name.
            taskManager.addTask("CUSTOM_PULL_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), task, SequentialTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Does nothing after cancel(). assetIndex is reset before the guard, so a duplicate call still
     * resets it.
     */
    private void startBatch() {
        if (cancelled) {
            Logger.logCdr("[CustomPullReplication][startBatch] Replication: " + replicationMeta.getReplicationId() + CANCELLED_MESSAGE);
            return;
        }
        assetIndex = 0;
        // Only one meta pull may be queued at a time. The flag is cleared in
        // onPullBatchMetaComplete.
        if (startingBatch) {
            Logger.logCdr("[CustomPullReplication][startBatch] multiple asset downloading completed at same time and initiated docs JSON pull for next batch");
            return;
        }
        startingBatch = true;
        Logger.logCdr("[CustomPullReplication][startBatch] batchId: " + replicationMeta.getLastBatch());
        replicationMeta.setState(ReplicationState.ACTIVE.getId());
        ReplicationBatch replicationBatch = new ReplicationBatch();
        replicationBatch.setBatchId(replicationMeta.getLastBatch());
        replicationBatch.setMeta(replicationMeta);

        ReplicationPullMetaExecutor pullMetaExecutor = new ReplicationPullMetaExecutor();
        pullMetaExecutor.setBatch(replicationBatch);
        pullMetaExecutor.setMeta(replicationMeta);
        pullMetaExecutor.setPullMetaCallback(this::onPullBatchMetaComplete);
        CustomReplicationMetaPullTask task = new CustomReplicationMetaPullTask(pullMetaExecutor, taskUtils);
        try {
            taskManager.addTask("CUSTOM_PULL_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), task, SequentialTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The asset path is looked up by id in the current asset status. Downloads go to a parallel
     * group that is separate from the sequential pull group.
     */
    private void scheduleAssetDownload(String assetId) {
        String assetPath = this.assetStatus.getAssetPaths().get(assetId);
        CustomReplicationS3DownloadExecutor downloadExecutor = new CustomReplicationS3DownloadExecutor();
        downloadExecutor.setMeta(this.replicationMeta);
        downloadExecutor.setAssetId(assetId);
        downloadExecutor.setAssetPath(assetPath);
        downloadExecutor.setCallback(this::onS3OperationComplete);
        CustomReplicationS3DownloadTask task = new CustomReplicationS3DownloadTask(downloadExecutor, taskUtils);
        try {
            taskManager.addTask("S3_DOWNLOAD_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), task, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Storing NOT_PENDING makes later passes skip this asset in downloadNextAsset.
     */
    private void markAssetDownloaded(ReplicationFilter assetFilter, String assetId, String assetFullPath) {
        AppAssetStore assetStore = (AppAssetStore) getAssetStore(assetFilter.getDeviceId());
        assetStore.updatePendingState(assetFilter.getAppId(),
                assetFilter.getEnvironmentId(),
                assetFilter.getDeviceId(), assetId, AppEnums.PendingState.NOT_PENDING.getId(), assetFullPath);
    }

    /**
     * Persists lastBatch both in the meta entity and in the app master configurations. If no entity is
     * stored, neither is written.
     */
    private void completeBatch() {
        ReplicationFilter customReplicationFilter = replicationMeta.getFilter();
        String deviceId = customReplicationFilter.getDeviceId();
        String replicationId = replicationMeta.getReplicationId();
        ReplicationMetaEntity replicationMetaEntity = replicationDao.getReplicationMetaEntity(deviceId, replicationId);
        if (replicationMetaEntity != null) {
            replicationMetaEntity.setLastBatch(replicationMeta.getLastBatch());
            replicationDao.updateReplicationMeta(replicationMetaEntity);
            appMasterConfigDaoHelper.updateLastBatch(deviceId, customReplicationFilter.getAppId(), customReplicationFilter.getEnvironmentId(), replicationMeta.getLastBatch());
        }
    }

    private void setAssetStatus(PullAssetStatus assetStatus) {
        this.assetStatus = assetStatus;
    }

    /**
     * Called when the download of an asset has finished.
     *
     * @param status        contains the status of download i.e., whether successful or it failed for some reason.
     */
    @Override
    public void onS3OperationComplete(ReplicationResult status) {
        String assetId = status.getAssetId();
        Logger.logCdr("[CustomPullReplication][onS3OperationComplete] assetId: " + assetId + ", isSuccess: " + status.isSuccess());
        if (cancelled) {
            Logger.logCdr("[CustomPullReplication][onS3OperationComplete] Replication: " + replicationMeta.getReplicationId() + CANCELLED_MESSAGE);
            return;
        }
        if (status.isSuccess()) {
            // Frees a download slot before the next asset is scheduled.
            inFlightAssetIds.remove(assetId);
            // mark asset downloaded and move to next asset
            markAssetDownloaded(replicationMeta.getFilter(), assetId, status.getAssetPath());

            // Keeps assetIndex no larger than the number of assets, so the next call only checks
            // for completion.
            if (assetIndex < this.assetStatus.getAssetIds().size()) {
                assetIndex++;
            }
            downloadNextAsset();
        } else {
            //there is no meaning of getting another asset as we are marking the replication as failed
            if (!hasFailed) {
                failures.add(status.getCustomReplicationError());
                // clear the asset status object.
                this.assetStatus.clear();
                markReplicationAsFailed();
                changeListener = null;
                hasFailed = true;
            }
        }
    }

    /**
     * It is a callback method which will be used to retrieve the list ids as well as details of records to be downloaded.
     *
     * @param status the status of get operation
     */
    @Override
    public void onPullBatchMetaComplete(ReplicationPullMetaResult status) {
        if (cancelled) {
            Logger.logCdr("[CustomPullReplication][onPullBatchMetaComplete] Replication: " + replicationMeta.getReplicationId() + CANCELLED_MESSAGE);
            return;
        }
        // Cleared so the next startBatch can queue a meta pull. After cancel() it stays set, and
        // startBatch returns early anyway.
        startingBatch = false;
        ReplicationError replicationError = status.getError();
        if (replicationError == null) {
            this.pullBatchMeta = status.getPullMetaResponseData();
            if (pullBatchMeta != null) {
                String lastBatch = replicationMeta.getLastBatch();
                String nextMarker = pullBatchMeta.getNextMarker();
                // If the marker is the same as the last batch, stop the replication
                if(lastBatch != null && lastBatch.equalsIgnoreCase(nextMarker)){
                    markReplicationAsComplete();
                }else{
                    processPullResult(nextMarker);
                }
            } else {
                //Mark the replication as complete if there is no batch meta
                markReplicationAsComplete();
            }
        } else {
            Logger.logError("[CustomPullReplication][onPullBatchMetaComplete] error occur with errorCode :" + replicationError.getErrorCode() + "and errorMessage: " + replicationError.getMessage());
            failures.add(replicationError);
            replicationMeta.setState(ReplicationState.STOPPED.getId());
            markReplicationAsFailed();
        }
    }

    @Override
    public void onPullBatchComplete(ReplicationErrorWrapper status,PullAssetStatus customReplicationAssetStatus) {
        if(cancelled){
            Logger.logCdr("[CustomPullReplication][onPullBatchComplete] Replication: "+replicationMeta.getReplicationId() + CANCELLED_MESSAGE);
            return;
        }

        ReplicationError error = status.getError();
        if(error != null){
            Logger.logError("[CustomPullReplication][onPullBatchComplete] error occur with errorCode :"+ error.getErrorCode()+" and errorMessage: "+error.getMessage());
            failures.add(error);
            replicationMeta.setState(ReplicationState.STOPPED.getId());
            markReplicationAsFailed();
        }else {
            if (pullBatchMeta != null) {
                // For app data the new marker is persisted right away. For asset data it is
                // persisted only after every asset has downloaded.
                replicationMeta.setLastBatch(pullBatchMeta.getNextMarker());

                if ("appData".equalsIgnoreCase(pullBatchMeta.getBatchType())) {
                    completeBatch();
                    if (pullBatchMeta.isHasMore()) {
                        // Cleared before the next batch so its response replaces this one.
                        pullBatchMeta = null;
                        startBatch();
                    } else {
                        //Mark the replication as complete if no more data to pull
                        markReplicationAsComplete();
                    }
                } else if ("assetData".equalsIgnoreCase(pullBatchMeta.getBatchType())) {
                    // No DB update here; the batch is completed once all assets are downloaded.
                    setAssetStatus(customReplicationAssetStatus);
                    downloadNextAsset();
                }
            } else {
                //Mark the replication as complete if there is no batch meta
                markReplicationAsComplete();
            }
        }
    }

    /**
     * used cancel all the tasks during replication.
     */
    @Override
    public void cancel() {
        // Set first, so callbacks that arrive during or after cancellation return early. The state
        // is not changed here; stop() marks it stopped.
        cancelled = true;
        Logger.logCdr("[CustomPullReplication][cancel] cancel");
        if(replicationMeta != null && replicationMeta.getReplicationId() != null) {
            TaskGroupRegistry.INSTANCE.cancelGroup("CUSTOM_PULL_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), (workRequestGroupId) -> {
            });
            TaskGroupRegistry.INSTANCE.cancelGroup("S3_DOWNLOAD_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), (workRequestGroupId) -> {
            });
        }
    }

    /**
     *  Triggers the pull replication process
     */
    @Override
    public void start() {
        Logger.logCdr("[CustomPullReplication][start] begins customPullReplication of " +  replicationMeta.getReplicationId() + " with " +replicationMeta.getState() + " state");
        // When the state is already ACTIVE, no batch is started here and updateRestartState(true)
        // is called instead.
        if(replicationMeta.getState() == ReplicationState.ACTIVE.getId()) {
            Logger.logCdr("[CustomPullReplication][start] request restart true");
            updateRestartState(true);
        } else {
          startBatch();
        }

    }

    @Override
    public void stop() {
        Logger.logCdr("[CustomPullReplication][stop] stop");
        // Cancels queued work before marking the replication stopped.
        cancel();
        markReplicationAsStopped();
    }
}
