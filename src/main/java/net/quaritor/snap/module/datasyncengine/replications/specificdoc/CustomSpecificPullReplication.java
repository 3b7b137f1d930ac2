/*
 * Pulls one replication's documents in two passes, then downloads their assets from S3 one at a
 * time. start queues a pull task for the parent documents. The first successful onPullStatus
 * reconciles the asset ids and, if any remain, queues a second pull for asset data. The second
 * success starts the download chain, where each successful onS3OperationComplete marks its asset
 * done and starts the next download. Every pull task and download request goes into one group
 * named after the replication id, and cancel tears that group down. Pull errors, download errors
 * and task-queueing errors all set FAILED and notify the listener.
 */
package net.quaritor.snap.module.datasyncengine.replications.specificdoc;

import callbacks.PullCallback;
import callbacks.S3OperationCallback;
import app.status.AppEnums;
import pullstatus.PullAssetStatus;
import app.state.ReplicationState;
import app.replication2.ReplicationBatch;
import app.replication2.ReplicationError;
import app.replication2.ReplicationErrorWrapper;
import app.replication2.ReplicationFilter;
import app.sync.ReplicationResult;
import app.records.AppAssetStore;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.module.datasyncengine.replications.CustomReplicationBase;
import net.quaritor.snap.module.datasyncengine.s3executors.CustomReplicationS3DownloadExecutor;
import net.quaritor.snap.module.datasyncengine.s3executors.CustomReplicationS3Executor;
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPullExecutor;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.replications.CustomReplicationS3DownloadWorkRequest;
import net.quaritor.snap.module.taskmanager.taskgroup.CancelOnCompleteSequentialTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPullTask;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import org.jetbrains.annotations.NotNull;

public class CustomSpecificPullReplication extends CustomReplicationBase implements PullCallback, S3OperationCallback {

    /**
     * Asset ids still to download. The head of the list is the one in flight, and an entry leaves
     * only when a successful S3 result names it.
     */
    private final List<String> pendingRecordIds = new ArrayList<>();
    /**
     * True until the first successful pull result, which is always the parent-document pass. It
     * tells onPullStatus whether to reconcile or to start downloading.
     */
    private boolean initialFetch = true;
    /**
     * Asset id whose download is in progress, or null once stopped or failed.
     */
    private String currentRecordId;

    @Override
    public void cancel() {

        Logger.logDebug("[CustomSpecificPullReplication][cancel] cancel");

        // Without a replication id there is no group name to cancel, so nothing is done.
        if (replicationMeta != null && replicationMeta.getReplicationId() != null) {
            // Pull tasks and every S3 download request share this group name, so all of them are
            // cancelled together.
            TaskGroupRegistry.INSTANCE.cancelGroup("CUSTOM_SPECIFIC_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), new TaskGroupCallback() {
                @Override
                public void onGroupCancelled(@NotNull String groupId) {
                    Logger.logDebug("[CustomSpecificPullReplication][cancel] all tasks cancelled:" + groupId);
                }
            });
        }
    }

    @Override
    public void start() {

        Logger.logDebug("[CustomSpecificPullReplication][start] begins CustomSpecificPullReplication");

        replicationMeta.setState(ReplicationState.ACTIVE.getId());
        // false selects the parent-document ("appData") pass. Its result comes back through
        // onPullStatus while initialFetch is still true.
        startPullTaskGroup(false);
    }

    @Override
    public void stop() {

        Logger.logDebug("[CustomSpecificPullReplication][stop] stop");

        cancel();
        currentRecordId = null;
        replicationMeta.setState(ReplicationState.STOPPED.getId());
        // The listener is notified of STOPPED before it is dropped, so it sees the final state.
        notifyChangeListener();
        changeListener = null;
    }

    private void reconcileAssetIds() {

        // Only the first parent doc's asset docs on the device are compared. This needs at least
        // one parent doc, because get(0) throws on an empty list.
        List<String> deviceAssetDocs = SnapUtils.toStringList(replicationDao
                .getAssetDocsForParent(replicationMeta.getFilter(), pendingDocs.getParentDocs().get(0)));
        List<String> s3ReceivedAssetDocs = pendingDocs.getAssetDocs();
        final List<String> stage2MigrationDocs = new ArrayList<>();

        // Example: the device has [a, b] and the received list is [b, c]. b is matched and
        // removed, a goes to stage2MigrationDocs, and c is left over and deleted below, so only a
        // is downloaded.
        for (String promotedDoc : deviceAssetDocs) {
            if (s3ReceivedAssetDocs.contains(promotedDoc)) {
                s3ReceivedAssetDocs.remove(promotedDoc);
            } else {
                stage2MigrationDocs.add(promotedDoc);
            }
        }

        // Anything that was received but has no match on the device is deleted from the store.
        for (String nonPromotedDoc : s3ReceivedAssetDocs) {
            replicationDao.deleteAssetDoc(replicationMeta.getFilter(), nonPromotedDoc);
        }

        pendingDocs.setAssetDocs(stage2MigrationDocs);
        // The reconciled ids feed downloadNextRecord later.
        pendingRecordIds.addAll(pendingDocs.getAssetDocs());

        // With nothing to download, the run ends STOPPED without a second pull.
        if (pendingDocs.getAssetDocs().isEmpty()) {
            finishReplication();
        } else {
            // true selects the asset-data pass. Its success reaches onPullStatus with initialFetch
            // now false, which starts the downloads.
            startPullTaskGroup(true);
        }
    }

    private void finishReplication() {
        replicationMeta.setState(ReplicationState.STOPPED.getId());
        notifyChangeListener();
    }

    private void startPullTaskGroup(boolean isAsset) {

        final ReplicationBatch batch = new ReplicationBatch();
        // Both passes reuse the meta's last batch id rather than a fresh one.
        batch.setBatchId(replicationMeta.getLastBatch());
        batch.setMeta(replicationMeta);

        if (isAsset) {
            batch.setAssetDocs(pendingDocs.getAssetDocs());
            batch.setBatchType("assetData");
        } else {
            batch.setParentDocs(pendingDocs.getParentDocs());
            batch.setBatchType("appData");
        }

        ReplicationPullExecutor pullExecutor = new ReplicationPullExecutor();
        pullExecutor.setBatch(batch);
        pullExecutor.setMeta(replicationMeta);
        pullExecutor.setPullCallback(this::onPullStatus);
        CustomReplicationPullTask pullTask = new CustomReplicationPullTask(pullExecutor, taskUtils);

        try {
            // A sequential group under the same name that cancel uses.
            taskManager.addTask("CUSTOM_SPECIFIC_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), pullTask,
                    CancelOnCompleteSequentialTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException exception) {
            // If the group cannot be created the task is never queued, so the run is failed here
            // instead of through onPullStatus.
            Logger.logError("[CustomPullReplication][pullDocsJsonData] replication could not started:" + exception);
            final ReplicationError error = new ReplicationError();
            error.setCause(exception);
            failures.add(error);
            replicationMeta.setState(ReplicationState.FAILED.getId());
            notifyChangeListener();
        }
    }


    private void startS3Download() {

        // The path is looked up for currentRecordId, so downloadNextRecord must set that id before
        // this runs.
        final String pendingDocAssetPath = replicationDao.getAssetPath(replicationMeta.getFilter(),
                currentRecordId);

        final CustomReplicationS3Executor executor = new CustomReplicationS3DownloadExecutor();
        executor.setMeta(replicationMeta);
        executor.setAssetId(currentRecordId);
        executor.setAssetPath(pendingDocAssetPath);
        // Results go to onS3OperationComplete, which advances the chain.
        executor.setCallback(this::onS3OperationComplete);

        WorkRequestData workRequestData = new WorkRequestData();
        workRequestData.put(Keys.Companion.getExecutor(), executor);

        String workRequestGroupQualifier = "CUSTOM_SPECIFIC_REPLICATION_EXECUTE_TASK_GROUP_" +
                replicationMeta.getReplicationId();
        // The group is parallel, but only one download is outstanding at a time, because the next
        // one is submitted from the previous one's success callback.
        TaskGroupRegistry.INSTANCE.submitToGroup(CustomReplicationS3DownloadWorkRequest.class,
                workRequestGroupQualifier, workRequestData, ParallelWorkRequestGroup.class);
    }

    /**
     * Marks the asset NOT_PENDING with the path the executor reported. getAssetStore must return
     * an AppAssetStore, or the cast throws.
     */
    private void updateAssetStatus(ReplicationFilter customReplicationFilter, String assetId, String assetPath) {
        // The device id picks the store, and app, environment and device ids together locate the
        // asset record.
        final AppAssetStore storage = (AppAssetStore) getAssetStore(customReplicationFilter.getDeviceId());
        storage.updatePendingState(customReplicationFilter.getAppId(),
                customReplicationFilter.getEnvironmentId(), customReplicationFilter.getDeviceId(), assetId,
                AppEnums.PendingState.NOT_PENDING.getId(), assetPath);
    }

    private void downloadNextRecord() {
        // An empty list means every asset was handled, so the run ends STOPPED.
        if (pendingRecordIds.isEmpty()) {
            finishReplication();
        } else {
            // The head is read but not removed. Removal waits for a successful result, so a failed
            // id stays in the list.
            currentRecordId = pendingRecordIds.get(0);
            startS3Download();
        }
    }

    @Override
    public void onS3OperationComplete(ReplicationResult customReplicationS3OperationStatus) {
        if (customReplicationS3OperationStatus.isSuccess()) {
            final String assetId = customReplicationS3OperationStatus.getAssetId();
            // The id is removed as the executor reports it, which is the id set in
            // startS3Download.
            pendingRecordIds.remove(assetId);
            updateAssetStatus(replicationMeta.getFilter(), assetId, customReplicationS3OperationStatus.getAssetPath());
            downloadNextRecord();

        } else {
            // One failed download stops the whole chain, and no further ids are tried.
            failures.add(customReplicationS3OperationStatus.getCustomReplicationError());
            currentRecordId = null;
            replicationMeta.setState(ReplicationState.FAILED.getId());
            notifyChangeListener();
            // The listener is cleared only after it has heard FAILED.
            changeListener = null;
        }
    }

    @Override
    public void onPullStatus(ReplicationErrorWrapper replicationPullStatus, PullAssetStatus customPullReplicationAssetStatus) {
        if (replicationPullStatus.getError() == null) {
            // The first success is the parent pass, and every later success is the asset pass.
            if (initialFetch) {
                initialFetch = false;
                reconcileAssetIds();
            } else {
                downloadNextRecord();
            }
        } else {
            // A pull error on either pass fails the run.
            failures.add(replicationPullStatus.getError());
            replicationMeta.setState(ReplicationState.FAILED.getId());
            notifyChangeListener();
        }
    }
}
