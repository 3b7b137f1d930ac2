/*
 * Runs one asset upload for a workflow through a WorkFlowS3UploadExecutor that the task creates
 * itself. The caller's callback goes straight to the executor, so upload results reach it without
 * passing through this task. Cancelling the task cancels the executor as well.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import app.workflow.model.WorkflowRequestParams;
import callbacks.WorkFlowS3UploadCallback;
import net.quaritor.snap.module.workflow.requests.s3.WorkFlowS3UploadExecutor;

public class WorkFlowS3UploadTask extends BackgroundTask {
    private final String assetId;
    private final WorkflowRequestParams workFlowRequestsParams;
    private final WorkFlowS3UploadExecutor s3Uploader;
    private final WorkFlowS3UploadCallback s3UploadCallback;

    public WorkFlowS3UploadTask(WorkflowRequestParams workFlowRequestsParams, String assetId, WorkFlowS3UploadCallback workFlowS3UploadCallback){
        this.workFlowRequestsParams = workFlowRequestsParams;
        this.assetId = assetId;
        this.s3UploadCallback = workFlowS3UploadCallback;
        this.s3Uploader = new WorkFlowS3UploadExecutor();
    }

    public WorkflowRequestParams getWorkFlowRequestsParams() {
        return workFlowRequestsParams;
    }

    @Override
    protected Object doInBackground() {
        // The upload is skipped entirely when the task was cancelled before it started.
        if (isCancelled()) {
            return null;
        }

        s3Uploader.execute(workFlowRequestsParams, assetId, s3UploadCallback);

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        s3Uploader.cancel();
    }
}
