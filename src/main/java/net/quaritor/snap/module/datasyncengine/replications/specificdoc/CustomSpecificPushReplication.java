/*
 * Pushes one replication's documents to the server, first uploading pending assets to S3 one by
 * one and then sending a single push batch. start keeps only the asset docs whose record still
 * needs sync. processNextDoc then walks that list, skipping ids whose store state is not PENDING
 * and uploading the rest, and each upload's success callback calls processNextDoc again. When no
 * id is left, startPushTaskGroup queues the push. onPushBatchComplete folds the push's status into
 * batchStatusData and ends the run STOPPED or FAILED. Uploads and the push share the group name
 * that cancel uses.
 */
package net.quaritor.snap.module.datasyncengine.replications.specificdoc;

import app.status.AppEnums;
import app.state.ReplicationState;
import app.replication2.ReplicationBatch;
import app.replication2.ReplicationBundle;
import app.replication2.ReplicationStatusData;
import app.sync.ReplicationResult;
import app.records.AppAssetStore;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.module.datasyncengine.replications.CustomPushReplication;
import net.quaritor.snap.module.datasyncengine.s3executors.S3UploadExecutor;
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPushExecutor;
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.taskgroup.SequentialTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPushTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationS3UploadTask;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import org.jetbrains.annotations.NotNull;

public class CustomSpecificPushReplication extends CustomPushReplication {

    /**
     * Asset ids still to upload. An id leaves when its upload succeeds or when the store says it
     * is no longer pending.
     */
    private final List<String> pendingDocIds = new ArrayList<>();
    /**
     * Id of the upload in flight. While it is non-null, processNextDoc starts no other upload.
     */
    private String currentDocId;

    @Override
    public void cancel() {

        // Skipped when there is no replication id to name the group.
        if (replicationMeta != null && replicationMeta.getReplicationId() != null) {
            // Pushes and uploads both go to this one group name, so this cancels both.
            TaskGroupRegistry.INSTANCE.cancelGroup("CUSTOM_SPECIFIC_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), new TaskGroupCallback() {
                @Override
                public void onGroupCancelled(@NotNull String groupId) {
                    Logger.logDebug("[CustomSpecificPushReplication][cancel] cancel" + groupId);
                }
            });
        }
    }

    @Override
    public void start() {

        Logger.logDebug("[CustomSpecificPushReplication][start] begins CustomSpecificPushReplication");

        replicationMeta.setState(ReplicationState.ACTIVE.getId());
        notifyChangeListener();

        // Only asset docs are filtered; parent docs reach the push batch unchanged.
        List<String> pendingDocsList = pendingDocs.getAssetDocs();

        if (!pendingDocsList.isEmpty()) {

            final List<String> filteredPendingDocs = new ArrayList<>();

            for (String docId : pendingDocsList) {
                // Example: for pending asset docs [x, y] where only y's record reports
                // isAssetPendingSync, filteredPendingDocs is [y] and only y is considered for
                // upload.
                if (replicationDao.getRecord(replicationMeta.getFilter(), docId).isAssetPendingSync()) {
                    filteredPendingDocs.add(docId);
                }
            }

            // The filtered list also replaces the batch's asset docs, so x in that example is not
            // sent with the push either.
            pendingDocs.setAssetDocs(filteredPendingDocs);
            pendingDocIds.addAll(filteredPendingDocs);
        }

        // With no assets to upload, the push starts at once.
        if (pendingDocIds.isEmpty()) {
            startPushTaskGroup();
        } else {
            processNextDoc();
        }
    }

    @Override
    public void stop() {
        Logger.logDebug("[CustomSpecificPushReplication][stop] stop");

        cancel();
        currentDocId = null;
        replicationMeta.setState(ReplicationState.STOPPED.getId());
        // The listener hears STOPPED before it is removed.
        notifyChangeListener();
        changeListener = null;
    }

    /**
     * Appends this batch's four result lists to the accumulated ones in batchStatusData.
     */
    private void mergeBatchStatus(ReplicationStatusData customReplicationStatusDataForBatch) {
        batchStatusData.getSuccessParentDocs().addAll(customReplicationStatusDataForBatch.getSuccessParentDocs());
        batchStatusData.getFailedParentDocs().addAll(customReplicationStatusDataForBatch.getFailedParentDocs());
        batchStatusData.getSuccessAssetDocs().addAll(customReplicationStatusDataForBatch.getSuccessAssetDocs());
        batchStatusData.getFailedAssetDocs().addAll(customReplicationStatusDataForBatch.getFailedAssetDocs());
    }

    private ReplicationBatch buildPushBatch() {
        // Each push batch gets a new random id.
        final String batchId = SnapUtils.randomUuid();
        final ReplicationBatch batch = new ReplicationBatch();
        batch.setParentDocs(pendingDocs.getParentDocs());
        batch.setAssetDocs(pendingDocs.getAssetDocs());
        batch.setBatchId(batchId);
        batch.setMeta(getReplicationMeta());
        return batch;
    }

    private void processNextDoc() {
        // Goes on only when no upload is in flight and ids remain. Otherwise, including when the
        // list is empty, the push batch is queued.
        if (currentDocId == null && !pendingDocIds.isEmpty()) {
            final String docId = pendingDocIds.get(0);
            final AppAssetStore storage = (AppAssetStore) getAssetStore(replicationMeta.getFilter().getDeviceId());
            final int pendingState = storage.getPendingState(replicationMeta.getFilter().getAppId(),
                    replicationMeta.getFilter().getEnvironmentId(), replicationMeta.getFilter().getDeviceId(), docId);
            // The store's pending state is checked per id, separately from the isAssetPendingSync
            // filter in start.
            if (pendingState == AppEnums.PendingState.PENDING.getId()) {
                //sending next doc to upload
                currentDocId = docId;
                startUploadTask();
            } else {
                // A non-pending id is dropped and the next one is tried. Recursion depth grows
                // with the number of consecutive skipped ids.
                pendingDocIds.remove(docId);
                processNextDoc();
            }
        } else {
            startPushTaskGroup();
        }
    }

    private void startPushTaskGroup() {

        final ReplicationBatch batch = buildPushBatch();
        final ReplicationPushExecutor pushExecutor = new ReplicationPushExecutor();
        pushExecutor.setBatch(batch);
        pushExecutor.setMeta(replicationMeta);
        pushExecutor.setPushCallback(this::onPushBatchComplete);

        final CustomReplicationPushTask pushTask = new CustomReplicationPushTask(pushExecutor, taskUtils);

        try {
            // Queued in a sequential group under the shared group name.
            taskManager.addTask("CUSTOM_SPECIFIC_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), pushTask,
                    SequentialTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException exception) {
            // A group-creation failure is rethrown unchecked, and the replication state is left as
            // it was.
            throw new RuntimeException(exception);
        }
    }

    private void startUploadTask() {

        final S3UploadExecutor uploadExecutor = new S3UploadExecutor();
        uploadExecutor.setMeta(replicationMeta);
        uploadExecutor.setAssetId(currentDocId);
        // Upload results come back through onS3OperationComplete, which continues the chain.
        uploadExecutor.setCallback(this::onS3OperationComplete);

        final CustomReplicationS3UploadTask uploadTask = new CustomReplicationS3UploadTask(uploadExecutor, taskUtils);

        try {
            // The group is parallel, yet uploads run one at a time, because each next upload
            // starts only from the previous success.
            taskManager.addTask("CUSTOM_SPECIFIC_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), uploadTask,
                    ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException exception) {
            throw new RuntimeException(exception);
        }

    }

    @Override
    public void onS3OperationComplete(ReplicationResult customReplicationS3OperationStatus) {

        Logger.logDebug("[CustomSpecificPushReplication][onS3OperationComplete] isSuccess:" +
                customReplicationS3OperationStatus.isSuccess());

        if (customReplicationS3OperationStatus.isSuccess()) {
            // Cleared before processNextDoc runs, which would otherwise take the push branch.
            currentDocId = null;
            pendingDocIds.remove(customReplicationS3OperationStatus.getAssetId());
            // The store entry is marked not pending before moving to the next id.
            markAssetNotPending(replicationMeta.getFilter(), customReplicationS3OperationStatus.getAssetId());
            processNextDoc();

        } else {
            // One failed upload fails the run, and the push batch is never sent.
            failures.add(customReplicationS3OperationStatus.getCustomReplicationError());
            currentDocId = null;
            replicationMeta.setState(ReplicationState.FAILED.getId());
            notifyChangeListener();
            changeListener = null;
        }
    }

    @Override
    public void onPushBatchComplete(
            ReplicationBundle customPushReplicationBatchStatus) {

        // Status data is merged even when the batch also reports an error.
        if (customPushReplicationBatchStatus.getStatusData() != null) {
            mergeBatchStatus(customPushReplicationBatchStatus.getStatusData());
        }

        // A null error ends the run STOPPED.
        if (customPushReplicationBatchStatus.getError() == null) {
            replicationMeta.setState(ReplicationState.STOPPED.getId());
            notifyChangeListener();
        } else {
            failures.add(customPushReplicationBatchStatus.getError());
            replicationMeta.setState(ReplicationState.FAILED.getId());
            notifyChangeListener();
            changeListener = null;
        }
    }
}
