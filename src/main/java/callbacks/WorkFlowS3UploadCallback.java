package callbacks;

/** The outcome of uploading one workflow asset to S3. */
public interface WorkFlowS3UploadCallback {
    void onS3UploadResult(boolean isSuccess, int errorCode, String errorMessage, String assetId);
}
