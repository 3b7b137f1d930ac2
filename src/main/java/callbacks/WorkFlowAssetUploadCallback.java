package callbacks;

import net.quaritor.snap.module.workflow.requests.s3.WorkFlowS3UploadRequest;

/** The outcome of uploading the assets of a workflow request before the request is sent. */
public interface WorkFlowAssetUploadCallback {
    void onAssetUploadResult(boolean isSuccess, int errorCode, String errorMessage, String assetId,
                             WorkFlowS3UploadRequest uploadRequest);
}
