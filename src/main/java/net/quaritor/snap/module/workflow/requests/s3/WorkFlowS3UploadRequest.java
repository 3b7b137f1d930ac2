/*
 * Carries one update through the upload pipeline: the workflow params, the prepared network
 * request to send afterwards, and the callback to notify. It also holds the mutable lists of
 * pending asset ids and their upload tasks, which the manager fills and drains.
 */
package net.quaritor.snap.module.workflow.requests.s3;

import app.workflow.model.WorkflowRequestParams;

import app.network.NetworkRequest;

import records.AppRecordData;

import java.util.ArrayList;
import java.util.List;

import callbacks.WorkFlowAssetUploadCallback;

import net.quaritor.snap.module.taskmanager.tasks.WorkFlowS3UploadTask;

public class WorkFlowS3UploadRequest {
    private final WorkflowRequestParams requestParams;
    private final NetworkRequest networkRequest;
    private final List<WorkFlowS3UploadTask> uploadTasks;
    private final List<String> assetIds;
    /**
     * May be null; WorkFlowUpdateRequest passes null.
     */
    private final List<AppRecordData> appRecordDataList;
    private final WorkFlowAssetUploadCallback callback;

    public WorkFlowS3UploadRequest(WorkflowRequestParams requestParams, WorkFlowAssetUploadCallback callback, List<AppRecordData> appRecordDataList, NetworkRequest networkRequest) {
        this.requestParams = requestParams;
        this.callback = callback;
        this.appRecordDataList = appRecordDataList;
        this.networkRequest = networkRequest;
        this.uploadTasks = new ArrayList<>();
        this.assetIds = new ArrayList<>();
    }

    public void addAssetId(String assetId) {
        this.assetIds.add(assetId);
    }

    public void removeAssetId(String assetId) {
        // List.remove(Object) drops only the first matching entry, so a duplicated id needs one
        // removal per copy.
        this.assetIds.remove(assetId);
    }

    public boolean containsAssetId(String assetId) {
        return this.assetIds.contains(assetId);
    }

    public void addUploadTask(WorkFlowS3UploadTask uploadTask) {
        this.uploadTasks.add(uploadTask);
    }

    public List<AppRecordData> getAppRecordDataList() {
        return appRecordDataList;
    }

    /**
     * Returns the live list, not a copy; the manager clears it directly on failure.
     */
    public List<String> getAssetIds() {
        return assetIds;
    }

    public NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    /**
     * Also the live list; cancelTasks empties it after cancelling each task.
     */
    public List<WorkFlowS3UploadTask> getUploadTasks() {
        return uploadTasks;
    }

    public WorkflowRequestParams getRequestParams() {
        return requestParams;
    }

    public WorkFlowAssetUploadCallback getCallback() {
        return callback;
    }
}
