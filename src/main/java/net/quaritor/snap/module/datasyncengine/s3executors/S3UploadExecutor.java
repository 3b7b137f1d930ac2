/*
 * Runs one upload as a chain of callbacks: execute asks for a token, onTokenFetch builds the
 * Cognito session from the tenant's stored settings and starts the transfer, and the
 * TransferListener methods turn transfer states and errors into a ReplicationResult for the
 * callback. Two flags are shared across these callbacks: retried allows a single forced token
 * re-fetch after a transfer error, and cancelled drops every report that comes after cancel has
 * sent its own failure.
 */
package net.quaritor.snap.module.datasyncengine.s3executors;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;

import java.io.File;

import app.aws.CognitoToken;
import app.replication2.ReplicationError;
import app.replication2.ReplicationFilter;
import app.sync.CognitoSessionConfig;
import app.sync.ReplicationResult;
import callbacks.TokenFetchCallback;
import net.quaritor.snap.utils.Logger;

/**
 * Uploads one pending asset of a push replication to S3, under
 * app_assets/tenant_{tenant}/app_{app}/{assetId}, with a Cognito token of the tenant. A failed
 * transfer is retried once with a new token. Each run ends in one callback result.
 */
public class S3UploadExecutor extends CustomReplicationS3Executor
        implements S3Executable, TransferListener, TokenFetchCallback {

    private TransferUtility transferUtility;
    /**
     * Stays -1 until upload has a TransferObserver; cancel only asks the TransferUtility to stop a
     * transfer once this is 0 or more.
     */
    private int transferId = -1;
    /**
     * Set by the first transfer error, so a second error reports failure 1233 instead of fetching
     * yet another token.
     */
    private boolean retried;
    private boolean cancelled;

    @Override
    public void execute() {
        // false asks for no forced refresh, so an already held token may come back at once; either
        // way the answer arrives in onTokenFetch.
        awsHelper.fetchToken(meta.getFilter().getDeviceId(), false, this);
    }

    @Override
    public void onTokenFetch(boolean isSuccessful, CognitoToken awsToken, int errorCode) {
        // A token answer that arrives after cancel starts no transfer.
        if (cancelled) {
            return;
        }
        if (!isSuccessful) {
            // An error code of 0 would read as no error, so it becomes 1238; any other code, such
            // as an HTTP status of 401, passes through unchanged.
            notifyFailure(errorCode == 0 ? 1238 : errorCode, null);
            return;
        }
        String deviceId = meta.getFilter().getDeviceId();
        // A new session is built for every token, so the retry after a transfer error uploads with
        // the freshly fetched token.
        session = new CognitoSessionConfig();
        session.setDeveloperProviderName(prefs.getDeveloperProviderName(deviceId));
        session.setDeviceId(deviceId);
        session.setIdentityId(awsToken.getIdentityId());
        session.setIdentityPoolId(prefs.getIdentityPoolId(deviceId));
        session.setRegionName(prefs.getRegionName(deviceId));
        // Regions.fromName needs a region name that the SDK knows.
        session.setRegion(Regions.fromName(prefs.getRegionName(deviceId)));
        session.setTempBucketName(prefs.getTempBucketName(deviceId));
        session.setToken(awsToken.getToken());
        upload();
    }

    private void upload() {
        File asset = parser.getAssetFile(meta, assetId);
        // A missing asset file ends the run with 1237 before any transfer exists, so transferId
        // stays -1.
        if (asset == null || !asset.exists()) {
            notifyFailure(1237, null);
            return;
        }
        assetPath = asset.getPath();
        ReplicationFilter filter = meta.getFilter();
        // For example, tenant 7, app 3 and asset a1 give the key app_assets/tenant_7/app_3/a1.
        String key = "app_assets/tenant_" + prefs.getTenantId(filter.getDeviceId()) + "/app_" + filter.getAppId() + "/" + assetId;
        transferUtility = awsClient.getTransferUtility(session);
        TransferObserver observer = transferUtility.upload(key, asset);
        // The id is kept before the listener is attached, so cancel can stop this transfer even if
        // no state has arrived yet.
        transferId = observer.getId();
        observer.setTransferListener(this);
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        // Only these three states end the run; in-progress and other states are ignored.
        if (state == TransferState.COMPLETED) {
            notifyResult(true, null);
        } else if (state == TransferState.CANCELED) {
            notifyFailure(1235, "S3 upload gets cancelled");
        } else if (state == TransferState.WAITING_FOR_NETWORK) {
            // The transfer is stopped rather than left to resume by itself, and the run is
            // reported as failed with 1233.
            transferUtility.cancel(id);
            notifyFailure(1233, "Not connected to internet");
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    @Override
    public void onError(int id, Exception exception) {
        Logger.logError("[S3UploadExecutor][onError] id: " + id + ", exception: " + exception);
        if (cancelled) {
            return;
        }
        // A second error ends the run with the exception's message, or with no message if the
        // exception is null.
        if (retried) {
            notifyFailure(1233, exception == null ? null : exception.getMessage());
        } else {
            retried = true;
            awsHelper.fetchToken(meta.getFilter().getDeviceId(), true, this);
        }
    }

    /**
     * An outside error ends the run by cancelling it, so it is reported as the 1235 cancel
     * failure.
     */
    @Override
    public void onError(Exception exception) {
        Logger.logError("[S3UploadExecutor][onError] exception: " + exception);
        cancel();
    }

    @Override
    public void cancel() {
        // After a first cancel, or before a transfer has started, no TransferUtility cancel is
        // issued.
        if (!cancelled && transferUtility != null && transferId >= 0) {
            transferUtility.cancel(transferId);
        }
        // The failure is sent before cancelled is set, because notifyResult drops everything once
        // cancelled is true; a second cancel therefore reports nothing.
        notifyFailure(1235, "S3 upload gets cancelled");
        cancelled = true;
    }

    private void notifyFailure(int errorCode, String message) {
        ReplicationError error = new ReplicationError();
        error.setErrorCode(errorCode);
        if (message != null) {
            error.setMessage(message);
        }
        notifyResult(false, error);
    }

    /**
     * Success carries a null error; assetPath is only set once upload has found the file.
     */
    private void notifyResult(boolean isSuccess, ReplicationError error) {
        if (cancelled) {
            return;
        }
        ReplicationResult result = new ReplicationResult();
        result.setSuccess(isSuccess);
        result.setAssetId(assetId);
        result.setAssetPath(assetPath);
        result.setCustomReplicationMeta(meta);
        result.setCustomReplicationError(error);
        callback.onS3OperationComplete(result);
    }
}
