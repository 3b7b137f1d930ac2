/*
 * Uploads a replication's pending asset docs and then pushes its parent docs, one batch at a time.
 * start splits the parent docs into batches. For each batch, the asset docs still marked pending
 * in the asset store are sent as parallel upload tasks, at most MAX_CONCURRENT_UPLOADS at once.
 * When no upload remains, tryPushBatchDocs queues one sequential push task for that batch. The
 * push callback merges the batch's status into batchStatusData, then starts the next batch or
 * completes the replication. The upload and push callbacks drive the whole flow through the shared
 * assetIndex, batchIndex and uploading list, and once cancel sets its flag each step stops.
 */
package net.quaritor.snap.module.datasyncengine.replications;

import com.google.common.collect.Lists;

import app.records.AppAssetStore;

import app.replication.entity.ReplicationMetaEntity;

import app.status.AppEnums;

import listeners.PushBatchListener;
import listeners.S3OperationListener;

import app.replication2.ReplicationBatch;
import app.replication2.ReplicationBundle;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationStatusData;

import app.state.ReplicationState;

import app.sync.ReplicationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.snap.module.datasyncengine.s3executors.S3UploadExecutor;
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPushExecutor;
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPushTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationS3UploadTask;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.taskgroup.SequentialTaskGroup;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Replication that pushes pending docs and their assets in batches.
 */
public class CustomPushReplication extends CustomReplicationBase implements S3OperationListener, PushBatchListener {

  /**
   * Asset doc ids of the current batch; beginBatchAssets replaces the list for every batch that
   * has assets.
   */
  private List<String> pendingAssetIds = new ArrayList();
  /**
   * Ids whose upload task was queued and has not yet reported success; its size is the number of
   * busy upload slots, and the batch push waits until it is empty.
   */
  private List<String> uploadingAssetIds = new ArrayList();

  /**
   * Index into pushBatches of the batch being worked on; starts at 0 on a new object and is
   * advanced only by onPushBatchComplete.
   */
  private int batchIndex;
  /**
   * Set by tryPushBatchDocs and cleared when a push reports back, so that uploads finishing
   * together start one push and not several.
   */
  private boolean batchPushInProgress;
  /**
   * Index into pendingAssetIds of the last asset handled; it stays put while all upload slots are
   * busy and moves on once a slot frees.
   */
  private int assetIndex;
  /**
   * Set on the first upload failure and never cleared in this class, so the batch's docs are not
   * pushed afterwards and later failures are not recorded again.
   */
  private boolean assetUploadFailed;
  /**
   * Set by cancel; processBatch and both callbacks return early once it is true.
   */
  private boolean cancelled;

  private boolean canProcessNextAsset(){
    return !pendingAssetIds.isEmpty() && pendingAssetIds.size() > assetIndex && uploadingAssetIds.size() < MAX_CONCURRENT_UPLOADS;
  }

  /**
   * Handles the asset at assetIndex. An asset still PENDING in the device's asset store gets an
   * upload task, and any other state is skipped; in both cases the walk goes on to the next asset.
   * When no asset can be handled, the batch push is attempted instead, and that attempt waits
   * while uploads remain.
   */
  private void processNextAsset(){
    if(canProcessNextAsset()){
      String assetId = pendingAssetIds.get(assetIndex);
      AppAssetStore assetStore = (AppAssetStore) getAssetStore(replicationMeta.getFilter().getDeviceId());
      int pendingState =  assetStore.getPendingState(replicationMeta.getFilter().getAppId(), replicationMeta.getFilter().getEnvironmentId(), replicationMeta.getFilter().getDeviceId(), assetId);
      if (pendingState == AppEnums.PendingState.PENDING.getId()) {
        uploadingAssetIds.add(assetId);
        startS3Upload(assetId);
        advanceToNextAsset();
      } else {
        advanceToNextAsset();
      }
    } else {
      tryPushBatchDocs();
    }
  }

  /**
   * Moves on only if a next asset exists and an upload slot is free. Trace with 7 assets, all
   * pending: assets 0 to 4 start uploads, and at index 4 the five slots are full, so
   * tryPushBatchDocs returns and assetIndex stays 4. The first success frees a slot, the index
   * becomes 5 and asset 5 starts. This method and processNextAsset call each other, adding stack
   * frames for each asset handled in one run.
   */
  private void advanceToNextAsset(){
    int nextIndex = assetIndex + 1;
    if (nextIndex < pendingAssetIds.size() && uploadingAssetIds.size() < MAX_CONCURRENT_UPLOADS) {
      assetIndex = nextIndex;
      processNextAsset();
    } else {
      tryPushBatchDocs();
    }
  }

  /**
   * Splits the parent docs into chunks of getBatchSize(); with the default of 10, 23 docs give
   * batches of 10, 10 and 3. Only the first batch takes the id stored as pushBatchInProgress, so
   * an interrupted push is resent under the same batch id; the other batches get fresh random ids.
   */
  private void createBatches() {
    List<List<String>> partitions = Lists.partition(pendingDocs.getParentDocs(), getBatchSize());
    for (int i = 0; i < partitions.size(); i++) {
      String uuid = SnapUtils.randomUuid();
      if (i == 0 && appReplicationsMeta.getPushBatchInProgress() != null) {
        uuid = appReplicationsMeta.getPushBatchInProgress();
        Logger.logCdr("[CustomPushReplication][createBatches] previous batch restarted with batch id: " + uuid);
      }
      ReplicationBatch replicationBatch = buildBatch(uuid, partitions.get(i));
      pushBatches.add(replicationBatch);
    }
    Logger.logCdr("[CustomPushReplication][createBatches] batch size is: " + pushBatches.size());
  }

  /**
   * Collects, in parent order, the asset doc ids mapped to each parent in this batch; a parent
   * with no mapping, or with a null or empty list, adds nothing.
   */
  private ReplicationBatch buildBatch(String uuid, List<String> parentDocs) {
    Map<String, List<String>> assetDocsMapping = pendingDocs.getAssetDocsMapping();
    List<String> assetDocs = new ArrayList();
    for (String parentId : parentDocs) {
      if (assetDocsMapping.containsKey(parentId)) {
        List<String> assetDocIds = assetDocsMapping.get(parentId);
        if (assetDocIds != null && !assetDocIds.isEmpty()) {
          assetDocs.addAll(assetDocIds);
        }
      }
    }

    ReplicationBatch replicationBatch = new ReplicationBatch();
    replicationBatch.setParentDocs(parentDocs);
    replicationBatch.setAssetDocs(assetDocs);
    replicationBatch.setBatchId(uuid);
    replicationBatch.setMeta(getReplicationMeta());
    return replicationBatch;
  }

  /**
   * Stores the batch id as in progress, both on the entity and through the DAO, before queuing, so
   * that createBatches can reuse it on a restart. The push task goes into this replication's
   * sequential group, and its result returns through onPushBatchComplete.
   */
  private void processBatch(int batchIndex) {
    if (cancelled) {
      Logger.logCdr("[CustomPushReplication][processBatch] Replication: " + replicationMeta.getReplicationId() + " is cancelled, do nothing");
      return;
    }
    Logger.logCdr("[CustomPushReplication][processBatch] begins, index: " + batchIndex);
    this.batchIndex = batchIndex;
    ReplicationBatch replicationBatch = pushBatches.get(batchIndex);
    markBatchInProgress(replicationBatch.getBatchId());

    ReplicationPushExecutor replicationPushExecutor = new ReplicationPushExecutor();
    replicationPushExecutor.setBatch(replicationBatch);
    replicationPushExecutor.setMeta(replicationMeta);
    replicationPushExecutor.setPushCallback(this::onPushBatchComplete);

    CustomReplicationPushTask customReplicationPushTask = new CustomReplicationPushTask(replicationPushExecutor, taskUtils);
    try {
      taskManager.addTask("CUSTOM_PUSH_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), customReplicationPushTask, SequentialTaskGroup.class);
    } catch (IllegalAccessException ex) {
      throw new RuntimeException(ex);
    } catch (InstantiationException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Starts a batch. With no asset docs the push runs at once, without setting batchPushInProgress;
   * otherwise the asset walk restarts at index 0 over this batch's assets.
   */
  private void beginBatchAssets(int batchIndex) {
    Logger.logCdr("[CustomPushReplication][createBatches] start processing batch assets");
    this.batchIndex = batchIndex;
    ReplicationBatch replicationBatch = pushBatches.get(batchIndex);
    if(replicationBatch.getAssetDocs().isEmpty()){
      Logger.logCdr("[CustomPushReplication][createBatches] processing batch, assets docs is empty");
      processBatch(this.batchIndex);
    }else{
      assetIndex = 0;
      pendingAssetIds = replicationBatch.getAssetDocs();
      processNextAsset();
    }

  }

  /**
   * Queues one upload task in the replication's parallel group; the caller has already counted the
   * asset in uploadingAssetIds. The result arrives in onS3OperationComplete.
   */
  private void startS3Upload(String assetId) {
    Logger.logCdr("[CustomPushReplication][startS3UploadExecutor] start uploading assetId: " + assetId);
    S3UploadExecutor s3UploadExecutor = new S3UploadExecutor();
    s3UploadExecutor.setMeta(replicationMeta);
    s3UploadExecutor.setAssetId(assetId);
    s3UploadExecutor.setCallback(this::onS3OperationComplete);
    CustomReplicationS3UploadTask taskS3Upload = new CustomReplicationS3UploadTask(s3UploadExecutor, taskUtils);
    try {
      taskManager.addTask("S3_UPLOAD_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), taskS3Upload, ParallelTaskGroup.class);
    } catch (IllegalAccessException ex) {
      throw new RuntimeException(ex);
    } catch (InstantiationException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Passing null clears the stored id after a batch succeeds. Nothing is written when
   * appReplicationsMeta was never set.
   */
  private void markBatchInProgress(String pushBatchIdInProgress) {
    ReplicationMetaEntity replicationMeta = appReplicationsMeta;
    if (replicationMeta != null) {
      replicationMeta.setPushBatchInProgress(pushBatchIdInProgress);
      replicationDao.updatePushBatchInProgress(appReplicationsMeta.getDeviceId(), appReplicationsMeta.getReplicationId(), pushBatchIdInProgress);
    }
  }

  /**
   * Appends this batch's successes and failures to the totals kept across all batches, which
   * notifyChangeListener reports.
   */
  private void mergeBatchStatus(ReplicationStatusData customPushReplicationBatchStatus) {
    batchStatusData.getSuccessParentDocs().addAll(customPushReplicationBatchStatus.getSuccessParentDocs());
    batchStatusData.getFailedParentDocs().addAll(customPushReplicationBatchStatus.getFailedParentDocs());
    batchStatusData.getSuccessAssetDocs().addAll(customPushReplicationBatchStatus.getSuccessAssetDocs());
    batchStatusData.getFailedAssetDocs().addAll(customPushReplicationBatchStatus.getFailedAssetDocs());
  }

  /**
   * Pushes the current batch only after every upload has succeeded and none has failed; otherwise
   * the callback of the last running upload calls this again.
   */
  private void tryPushBatchDocs(){
    if(!uploadingAssetIds.isEmpty() || assetUploadFailed){
      return;
    }
    if (batchPushInProgress) {
      Logger.logCdr("[CustomPushReplication][canProcessBatch] multiple asset uploading completed at same time and initiated docs JSON push for: " + this.batchIndex);
      return;
    } else {
      batchPushInProgress = true;
      processBatch(this.batchIndex);
    }
  }

  /**
   * Setting NOT_PENDING makes processNextAsset skip this asset in any later run.
   */
  @SuppressWarnings("Duplicates")
  protected void markAssetNotPending(ReplicationFilter filter, String assetId) {
    AppAssetStore assetStore = (AppAssetStore) getAssetStore(filter.getDeviceId());
    assetStore.updatePendingState(filter.getAppId(), filter.getEnvironmentId(), filter.getDeviceId(), assetId, AppEnums.PendingState.NOT_PENDING.getId(), null);
  }

  @Override
  public void onS3OperationComplete(ReplicationResult customReplicationS3OperationStatus) {
    Logger.logCdr("[CustomPushReplication][onS3OperationComplete] assetId: " + customReplicationS3OperationStatus.getAssetId() + ", isSuccess: " + customReplicationS3OperationStatus.isSuccess());
    if (cancelled) {
      Logger.logCdr("[CustomPushReplication][onS3OperationComplete] Replication: " + replicationMeta.getReplicationId() + " is cancelled, do nothing");
      return;
    }
    // On success the slot is freed and the asset marked not pending, then the walk continues to
    // fill the slot, or the push is tried.
    if (customReplicationS3OperationStatus.isSuccess()) {
      uploadingAssetIds.remove(customReplicationS3OperationStatus.getAssetId());
      markAssetNotPending(replicationMeta.getFilter(), customReplicationS3OperationStatus.getAssetId());
      if(assetIndex < pendingAssetIds.size()){
        advanceToNextAsset();
      }else{
        tryPushBatchDocs();
      }
    } else {
      // Only the first failure is recorded. markReplicationAsFailed notifies the listener before
      // it is set to null, so the listener hears of this failure once and of nothing after it.
      if(!assetUploadFailed){
        failures.add(customReplicationS3OperationStatus.getCustomReplicationError());
        markReplicationAsFailed();
        changeListener = null;
        assetUploadFailed = true;
      }
    }
  }

  @Override
  public void onPushBatchComplete(ReplicationBundle customPushReplicationBatchStatus) {
    // Cleared first so that the next batch's push can set it again.
    batchPushInProgress = false;
    if (customPushReplicationBatchStatus.getStatusData() != null) {
      mergeBatchStatus(customPushReplicationBatchStatus.getStatusData());
    }

    if (customPushReplicationBatchStatus.getError() == null) {
      // The id is cleared even when the run was cancelled, so a restart gives this finished
      // batch's slot a fresh id.
      markBatchInProgress(null);

      if (cancelled) {
        Logger.logCdr("[CustomPushReplication][onPushBatchComplete] Replication: " + replicationMeta.getReplicationId() + " is cancelled, do nothing");
        return;
      }
      // Reaching pushBatches.size() means every batch has succeeded.
      batchIndex++;
      if (batchIndex < pushBatches.size()) {
        beginBatchAssets(batchIndex);
      } else {
        markReplicationAsComplete();
      }
    }else {
      if (cancelled) {
        Logger.logCdr("[CustomPushReplication][onPushBatchComplete] Replication: " + replicationMeta.getReplicationId() + " is cancelled, do nothing");
        return;
      }
      // A failed push ends the run, and no later batch is started.
      failures.add(customPushReplicationBatchStatus.getError());
      markReplicationAsFailed();
      changeListener = null;
    }
  }

  /**
   * The flag is set before the task groups are cancelled, so callbacks that arrive meanwhile are
   * ignored. Without a replication id, only the flag is set.
   */
  @Override
  public void cancel() {
    cancelled = true;
    if (replicationMeta == null || replicationMeta.getReplicationId() == null) {
      return;
    }
    TaskGroupRegistry taskGroupRegistry = TaskGroupRegistry.INSTANCE;
    taskGroupRegistry.cancelGroup("CUSTOM_PUSH_REPLICATION_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), new TaskGroupCallback() {
      @Override
      public void onGroupCancelled(@NotNull String workRequestGroupId) {
        Logger.logCdr("[CustomPushReplication][cancel] cancel" + workRequestGroupId);
      }
    });

    taskGroupRegistry.cancelGroup("S3_UPLOAD_EXECUTE_TASK_GROUP_" + replicationMeta.getReplicationId(), new TaskGroupCallback() {
      @Override
      public void onGroupCancelled(@NotNull String workRequestGroupId) {
        Logger.logCdr("[CustomPushReplication][cancel] cancel" + workRequestGroupId);
      }
    });
  }

  /**
   * A replication already ACTIVE is not run a second time; a restart is requested on its stored
   * entity instead. Otherwise a replication with no parent docs completes at once, and any other
   * is marked ACTIVE in memory before its batches are built.
   */
  @Override
  public void start() {
    Logger.logCdr("[CustomPushReplication][start] begins customPushReplication of " + replicationMeta.getReplicationId() + " with " + replicationMeta.getState() + " state");

    if (replicationMeta.getState() == ReplicationState.ACTIVE.getId()) {
      Logger.logCdr("[CustomPullReplication][start] request restart true");
      updateRestartState(true);
    } else {
      boolean replicationCompleted = pendingDocs.getParentDocs().isEmpty();
      if (replicationCompleted) {
        markReplicationAsComplete();
      } else {

        replicationMeta.setState(ReplicationState.ACTIVE.getId());
        createBatches();
        // batchIndex is 0 on a new object, so the first batch starts here.
        beginBatchAssets(batchIndex);
      }
    }
  }

  @Override
  public void stop() {
    // cancel halts the tasks and callbacks, then the stored state is set to STOPPED; unlike
    // completion or failure, no listener is notified.
    Logger.logCdr("[CustomPushReplication][stop] stop");
    cancel();
    markReplicationAsStopped();
  }
}
