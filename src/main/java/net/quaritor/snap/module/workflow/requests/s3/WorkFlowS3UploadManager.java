/*
 * Turns the attachments of a workflow create-request into per-asset upload tasks and reports to
 * the request's owner once all of them succeed or the first one fails. submitRequest records the
 * WorkFlowS3UploadRequest, collects the attachment keys whose stored state is still pending, and
 * enqueues one WorkFlowS3UploadTask per key with this manager as its callback. onS3UploadResult
 * finds the request by asset id. A success is marked not pending in the asset store and fires the
 * owner's callback once no ids remain; a failure cancels the rest. All non-private methods are
 * synchronized on the manager, which guards the shared request list.
 */
package net.quaritor.snap.module.workflow.requests.s3;

import app.workflow.model.WorkflowRequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import callbacks.WorkFlowS3UploadCallback;

import net.quaritor.snap.module.taskmanager.taskgroup.BatchOfFiveLegacyTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.WorkFlowS3UploadTask;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequest;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestAttachment;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestDoc;
import net.quaritor.snap.utils.Logger;

import app.status.AppEnums;

import app.records.AppAssetStore;
import app.records.AssetStore;

import sqlite.SqLiteContractManager;

import net.quaritor.snap.module.taskmanager.TaskPoolManager;

public class WorkFlowS3UploadManager implements WorkFlowS3UploadCallback {
    private final TaskPoolManager taskPoolManager;
    private final SqLiteContractManager databaseManager;
    /**
     * Each submitted request is added here and nothing in this class removes it; finished or
     * failed requests remain with an empty asset id list.
     */
    private final List<WorkFlowS3UploadRequest> uploadRequests;

    @Inject
    WorkFlowS3UploadManager(TaskPoolManager taskPoolManager, SqLiteContractManager databaseManager) {
        this.taskPoolManager = taskPoolManager;
        this.databaseManager = databaseManager;
        this.uploadRequests = new ArrayList<>();
    }

    private AssetStore getDeviceDatabase(String deviceId) {
        return this.databaseManager.getAssetStore(deviceId);
    }

    /**
     * Returns the first request holding the id, so if two requests share an asset id the result
     * goes to the earlier one.
     */
    private WorkFlowS3UploadRequest findRequestByAssetId(String assetId) {
        for (WorkFlowS3UploadRequest uploadRequest : uploadRequests) {
            if (uploadRequest.containsAssetId(assetId)) {
                return uploadRequest;
            }
        }

        return null;
    }

    /**
     * Fires success with an empty asset id once the last pending id has been removed.
     */
    private void checkUploadCompletion(WorkFlowS3UploadRequest uploadRequest) {
        if (uploadRequest.getAssetIds().isEmpty()) {
            uploadRequest.getCallback().onAssetUploadResult(true, -1, "", "", uploadRequest);
        }
    }

    private synchronized void enqueueAssetUploads(WorkFlowS3UploadRequest uploadRequest) {
        List<String> assetIds = uploadRequest.getAssetIds();

        // A request with nothing to upload completes immediately, so the owner's network call is
        // not held up.
        if (assetIds.isEmpty()) {
            uploadRequest.getCallback().onAssetUploadResult(true, -1, "", "", uploadRequest);
            return;
        }

        WorkflowRequestParams requestParams = uploadRequest.getRequestParams();

        for (String assetId : assetIds) {
            WorkFlowS3UploadTask uploadTask = new WorkFlowS3UploadTask(requestParams, assetId, this);
            uploadRequest.addUploadTask(uploadTask);
            try {
                // Tasks are grouped per device under WORKFLOW_ASSET_UPLOAD_TASK_GROUP_{deviceId}.
                // The task is recorded on the request first so cancelTasks can reach it. A failure
                // to add is only logged, and the loop goes on.
                taskPoolManager.addTask("WORKFLOW_ASSET_UPLOAD_TASK_GROUP_" + requestParams.getDeviceId(), uploadTask, BatchOfFiveLegacyTaskGroup.class);
            } catch (IllegalAccessException | InstantiationException e) {
                Logger.logError("[WorkFlowS3UploadManager][assetToUploadQueue] exception:" + e);
            }
        }
    }

    @Override
    public synchronized void onS3UploadResult(boolean isSuccess, int errorCode, String message, String assetId) {

        WorkFlowS3UploadRequest uploadRequest = findRequestByAssetId(assetId);
        // Results for ids not found in any request are dropped.
        if (uploadRequest == null) {
            return;
        }

        if (isSuccess) {
            uploadRequest.removeAssetId(assetId);

            WorkflowRequestParams requestParams = uploadRequest.getRequestParams();

            ((AppAssetStore) getDeviceDatabase(requestParams.getDeviceId())).updatePendingState(
                    Integer.toString(requestParams.getAppId()),
                    requestParams.getEnvironmentId(),
                    requestParams.getDeviceId(),
                    assetId,
                    AppEnums.PendingState.NOT_PENDING.getId(),
                    null
            );

            // Example: with three assets, two successes leave one id, and the third success
            // empties the list and triggers the owner's success callback.
            checkUploadCompletion(uploadRequest);
        } else {
            // On the first failure the remaining tasks are cancelled and the ids cleared, so the
            // owner hears one failure carrying that asset's id and error code.
            cancelTasks(uploadRequest);
            uploadRequest.getAssetIds().clear();

            uploadRequest.getCallback().onAssetUploadResult(false, errorCode, message, assetId, uploadRequest);
        }

    }

    /**
     * Only the first matching request that still holds asset ids is cancelled. deviceId and
     * environmentId must be non-null.
     */
    public synchronized void cancelRequests(String deviceId, int appId, String environmentId) {
        for (WorkFlowS3UploadRequest uploadRequest : uploadRequests) {
            WorkflowRequestParams requestParams = uploadRequest.getRequestParams();
            if (!uploadRequest.getAssetIds().isEmpty() && deviceId.equals(requestParams.getDeviceId()) && appId == requestParams.getAppId() && environmentId.equals(requestParams.getEnvironmentId())) {
                // Stops the tasks but leaves the asset ids and does not call the owner's callback
                // here.
                cancelTasks(uploadRequest);
                break;
            }
        }
    }

    public synchronized void cancelTasks(WorkFlowS3UploadRequest uploadRequest) {
        List<WorkFlowS3UploadTask> uploadTasks = uploadRequest.getUploadTasks();

        for (WorkFlowS3UploadTask uploadTask : uploadTasks) {
            uploadTask.cancel();
        }

        // Empties the task list obtained from the request after cancelling each task.
        uploadTasks.clear();
    }

    public synchronized void submitRequest(final WorkFlowCreateRequest workFlowCreateRequest, final WorkFlowS3UploadRequest uploadRequest) {
        // Added before any task is queued, so a result arriving early can already be matched.
        uploadRequests.add(uploadRequest);
        WorkflowRequestParams requestParams = uploadRequest.getRequestParams();
        List<WorkFlowCreateRequestDoc> docs = workFlowCreateRequest.getDocs();

        final AppAssetStore databaseHelper = (AppAssetStore) getDeviceDatabase(requestParams.getDeviceId());

        for (WorkFlowCreateRequestDoc doc : docs) {
            Map<String, WorkFlowCreateRequestAttachment> attachmentMap = doc.getAttachments();
            Set<String> keys = attachmentMap.keySet();

            // Attachment keys serve as asset ids. Example: keys A (pending), B (not pending) and C
            // (delete marker) queue only A.
            for (String key : keys) {
                int pendingStatus = databaseHelper.getPendingState(Integer.toString(requestParams.getAppId()), requestParams.getEnvironmentId(), requestParams.getDeviceId(), key);
                WorkFlowCreateRequestAttachment attachment = doc.getAttachments().get(key);
                // only attachments still pending and not marked deleted are uploaded
                if (AppEnums.PendingState.NOT_PENDING.getId() == pendingStatus || attachment.isDeleteMarker()) {
                    continue;
                }

                uploadRequest.addAssetId(key);
            }
        }

        enqueueAssetUploads(uploadRequest);
    }
}
