/*
 * Downloads one asset from S3 and reports the outcome to the callback set on the base class.
 * execute asks S3PresignedUrlFetcher for a presigned URL for the single assetId.
 * onPresignedUrlFetched then either removes the local asset, when the server says no download is
 * needed, or downloads the URL to assetPath through NetworkHelper. The download result arrives in
 * onDownloadSuccess or onDownloadFailed. Failures go through handleFailure, which builds a
 * ReplicationError and reports it through notifyResult.
 */
package net.quaritor.snap.module.datasyncengine.s3executors;

import callbacks.S3PresignedUrlCallback;
import dialogs.ErrorCode;
import app.replication2.ReplicationError;
import app.replication2.ReplicationFilter;
import app.sync.ResponseData;
import app.sync.ReplicationResult;
import app.sync.ServiceResponse;
import app.records.RecordDeleteHelper;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.model.DownloadResult;
import net.quaritor.snap.model.FileDownloadInfo;
import net.quaritor.snap.module.appsyncmanager.DownloadListener2;
import net.quaritor.snap.utils.Logger;

public class CustomReplicationS3DownloadExecutor extends CustomReplicationS3Executor
        implements S3Executable,
        S3PresignedUrlCallback,
        DownloadListener2 {

    /**
     * Set on the first aborted-connection failure, so this executor retries at most once.
     */
    private boolean urlRetried;

    private void deleteLocalAsset(String assetId, String assetPath) {
        // Removes both the asset's record and its file at assetPath.
        ReplicationFilter filter = meta.getFilter();
        ((RecordDeleteHelper) getStorage(filter.getDeviceId())).deleteAppRecordQuietly(filter.getAppId(),
                filter.getEnvironmentId(), assetId, filter.getDeviceId());
        fileHelper.deleteFilePath(assetPath);
    }

    private void downloadAsset(String presignedUrl, String assetPath) {
        FileDownloadInfo httpRequestInfo = new FileDownloadInfo();
        httpRequestInfo.setUrl(presignedUrl);
        httpRequestInfo.setDownloadLocation(assetPath);
        httpRequestInfo.setWhiteList(new String[]{".*"});
        try {
            // Results arrive in onDownloadSuccess or onDownloadFailed, since this executor is the
            // listener.
            networkHelper.downloadFile(httpRequestInfo, true, this);
        } catch (InterruptedException exception) {
            Logger.logError("[CustomReplicationS3DownloadExecutor][downloadAsset]onDownloadFailed NetworkFailureCode: " + exception);
            // An interrupted download reports 1239 with the exception as its cause.
            handleFailure(1239, null, exception);
        }
    }

    /**
     * The message is set only when given. When an exception is present it becomes the cause and is
     * logged with its trace.
     */
    private void handleFailure(int errorCode, String msg, Throwable exception) {

        final ReplicationError error = new ReplicationError();
        error.setErrorCode(errorCode);

        if (msg != null) {
            error.setMessage(msg);
        }

        if (exception == null) {
            Logger.logError("[CustomReplicationS3DownloadExecutor][handleFailureResponse] errorCode: " + errorCode);
        } else {
            error.setCause(exception);
            Logger.logException("[CustomReplicationS3DownloadExecutor][handleFailureResponse] errorCode: " + errorCode +
                    ", exception: ", exception);
        }
        notifyResult(false, error);
    }

    private void notifyResult(Boolean isSuccess,
                              ReplicationError customReplicationError) {
        final ReplicationResult customReplicationS3OperationStatus
                = new ReplicationResult();
        customReplicationS3OperationStatus.setSuccess(isSuccess);
        // Carries the ids given by the setters back, so the replication can update the right
        // record.
        customReplicationS3OperationStatus.setAssetId(assetId);
        customReplicationS3OperationStatus.setAssetPath(assetPath);
        customReplicationS3OperationStatus.setCustomReplicationMeta(meta);
        customReplicationS3OperationStatus.setCustomReplicationError(customReplicationError);
        callback.onS3OperationComplete(customReplicationS3OperationStatus);
    }

    @Override
    public void onError(Exception exception) {
        Logger.logError("[CustomReplicationS3DownloadExecutor][onError] exception: " + exception);
        // Both cancel and error end as code 1235 with the cancellation message.
        handleFailure(1235, "S3 download gets cancelled", exception);
    }

    @Override
    public void execute() {
        List<String> assetDocId = new ArrayList<>();
        assetDocId.add(assetId);
        // The fetcher is asked for this asset only and answers in onPresignedUrlFetched.
        presignedUrlFetcher.fetchPresignedUrl(meta.getFilter(), assetDocId, this::onPresignedUrlFetched);
    }

    @Override
    public void onPresignedUrlFetched(boolean isSuccess,
                                      ServiceResponse s3PresignedUrlResponse,
                                      int errorCode) {

        // Success needs all three: the fetch succeeded, a body was parsed, and that body reports
        // success.
        if (isSuccess &&
                s3PresignedUrlResponse != null &&
                s3PresignedUrlResponse.isSuccessful()) {

            // Only the first entry is read, matching the single id sent in execute.
            ResponseData presignedUrl = s3PresignedUrlResponse.getData().get(0);
            boolean isNoDownloadRequired = presignedUrl.isNoDownloadRequired();

            // When no download is needed, the local record and file are deleted and the result
            // still counts as success.
            if (isNoDownloadRequired) {
                deleteLocalAsset(this.assetId, this.assetPath);
                notifyResult(true, null /*error*/);
            } else {
                downloadAsset(presignedUrl.getUrl(), this.assetPath);
            }
        } else {
            Logger.logError("[CustomReplicationS3DownloadExecutor][onAssetPresignedUrlFetch] errorCode: " + errorCode);
            // 1233 is the code the fetcher reports for an IO exception. It is passed on with a
            // message, and every other code becomes 1234.
            if (errorCode == 1233) {
                handleFailure(1233,
                        "Not connected to internet", null);
            } else {
                handleFailure(1234, null, null);
            }
        }
    }

    @Override
    public void cancel() {
        Logger.logError("[CustomReplicationS3DownloadExecutor][cancel] cancelled");
        // A cancel is reported to the callback as an error rather than dropped.
        onError(new Exception("S3 download gets cancelled"));
    }

    @Override
    public void onDownloadFailed(DownloadResult appDownloadResponse) {

        Logger.logError("[CustomReplicationS3DownloadExecutor][onDownloadFailed] onDownloadFailed");

        if (appDownloadResponse.getNetworkFailureCode() == ErrorCode.IO_EXCEPTION) {

            // The message is lowercased before the check, so the phrase matches in any case. A
            // null or empty message skips the retry.
            final String getS3AssetFailureMessage = appDownloadResponse.getFailureMessage();

            // An aborted connection is retried once with a fresh presigned URL
            if (getS3AssetFailureMessage != null &&
                    !getS3AssetFailureMessage.isEmpty() &&
                    getS3AssetFailureMessage.toLowerCase().contains(
                            "software caused connection abort")) {
                // Example: the first aborted connection sets urlRetried and fetches a new URL. A
                // second one on the same executor reports 1233.
                if (urlRetried) {
                    handleFailure(1233,
                            "Not connected to internet", null);
                } else {
                    urlRetried = true;
                    execute();
                }
            } else {
                // Other IO failures report 1233 without a retry.
                handleFailure(1233,
                        "Not connected to internet", null);
            }
            return;
        }
        // Any non-IO network failure reports 1239.
        handleFailure(1239, null, null);

    }

    @Override
    public void onDownloadSuccess(DownloadResult appDownloadResponse) {
        Logger.logCdr("[CustomReplicationS3DownloadExecutor][onDownloadSuccess] onDownloadSuccess");
        // The file is now at assetPath, which notifyResult passes back.
        notifyResult(true, null/*error*/);
    }
}
