/*
 * Uploads one workflow asset file to S3 and reports the result for its asset id through a
 * WorkFlowS3UploadCallback. execute records the request and asks for an AWS token. onTokenFetch
 * builds the session config from stored preferences and the token, then startUpload resolves the
 * file, builds the object key and starts the transfer with this object as listener. Transfer
 * events in onStateChanged, onProgressChanged and onError become a success or failure report. Two
 * flags are shared across these steps: cancelled, checked at each stage, and retried, which allows
 * a single forced-token retry per execute call.
 */
package net.quaritor.snap.module.workflow.requests.s3;

import app.workflow.model.WorkflowRequestParams;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.google.inject.Inject;

import app.aws.CognitoToken;

import app.sync.CognitoSessionConfig;

import sqlite.SqLiteContractManager;

import preferences.AppSharedPreferences;

import callbacks.TokenFetchCallback;

import java.io.File;
import java.io.IOException;

import callbacks.WorkFlowS3UploadCallback;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTokenHelper;
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTransferUtilsProvider;
import net.quaritor.snap.module.workflow.utils.WorkflowAssetFileProvider;
import net.quaritor.snap.utils.Logger;

import app.records.AppAssetStore;
import app.records.AssetStore;

public class WorkFlowS3UploadExecutor implements TransferListener, TokenFetchCallback {

    /**
     * Object key layout is app_assets/tenant_{tenantId}/app_{appId}/{assetId}. Example: tenant 5,
     * app 12, asset a1 gives app_assets/tenant_5/app_12/a1.
     */
    private static final String TENANT_ASSET_PREFIX = "app_assets/tenant_";
    private static final String APP_PATH_PREFIX = "/app_";

    /**
     * These fields are injected in the constructor through the ServiceLocator injector rather than
     * by a Guice constructor.
     */
    @Inject
    private AppSharedPreferences appSharedPreferences;
    @Inject
    private AwsTransferUtilsProvider transferUtilityFactory;
    @Inject
    private AwsTokenHelper awsTokenFetcher;
    @Inject
    private WorkflowAssetFileProvider assetFileProvider;
    @Inject
    private SqLiteContractManager databaseManager;

    private WorkFlowS3UploadCallback callback;
    private TransferUtility transferUtility;
    /**
     * Built in onTokenFetch and read by startUpload, which only runs after a successful fetch.
     */
    private CognitoSessionConfig transferConfig;
    private WorkflowRequestParams requestParams;
    private String assetId;
    private String deviceId;
    private String environmentId;
    /**
     * volatile so a write in cancel() is visible to token and transfer callbacks on other threads.
     * Cancelling only sets this flag, and the next callback acts on it.
     */
    private volatile boolean cancelled;
    private int appId;
    /**
     * One retry budget shared by startUpload errors and transfer errors; only execute resets it.
     */
    private volatile boolean retried;

    public WorkFlowS3UploadExecutor() {
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }


    private AssetStore getDeviceDatabase(String deviceId) {
        return this.databaseManager.getAssetStore(deviceId);
    }

    private void notifyFailure(int errorCode, String errorMessage) {
        Logger.logDebug("[WorkFlowS3UploadExecutor][handleFailureResponse] errorCode: " + errorCode);
        this.callback.onS3UploadResult(false, errorCode, errorMessage, this.assetId);
    }

    /**
     * A message containing "token" uses the single retry with a forced token.
     * An IOException cause or an unresolved host fails at once with 1233. Any other error retries
     * once, then fails with 1235.
     */
    private void handleUploadException(Exception e) {
        Logger.logError("[WorkFlowS3UploadExecutor][startUpload] Error while uploading assets: " + e);
        // Example: a first error mentioning Token triggers the retry. A second such error then
        // skips this branch and, unless its cause is an IOException or the host is unresolved,
        // fails with 1235.
        if (!this.retried && e.getMessage() != null && e.getMessage().toLowerCase().contains("token")) {
            this.retried = true;
            retryWithNewToken();
        } else if (e.getCause() instanceof IOException || (e.getMessage() != null && e.getMessage().toLowerCase().contains("unable to resolve host"))) {
            notifyFailure(1233, "");
        } else {
            if (this.retried) {
                notifyFailure(1235, "");
            } else {
                this.retried = true;
                retryWithNewToken();
            }
        }
    }


    /**
     * Cancellation is reported as a failure with code 1100.
     */
    private void notifyCancelled() {
        Logger.logDebug("[WorkFlowS3UploadExecutor][onCancelled] upload request cancelled " + "deviceId: " + this.deviceId + " ;appId: " + this.appId + " ;environmentId: " + this.environmentId + " ;assetId: " + this.assetId);
        this.callback.onS3UploadResult(false, 1100, "", this.assetId);
    }

    private void retryWithNewToken() {
        Logger.logDebug("[WorkFlowS3UploadExecutor][retryToken] begins");
        // The true argument, unlike the false in execute, asks for a forced token. The result
        // returns through onTokenFetch, which rebuilds the config and restarts the upload.
        awsTokenFetcher.fetchToken(this.deviceId, true, this::onTokenFetch);
    }

    private void retryUpload() {
        // Runs the token retry on a new thread instead of inside the transfer listener callback.
        new Thread(() -> retryWithNewToken()).start();
    }


    private void startUpload() {
        if (this.cancelled) {
            notifyCancelled();
            return;
        }

        try {

            File asset = this.assetFileProvider.getAssetFile(this.requestParams, this.assetId);

            // A missing file whose asset is no longer pending is counted as uploaded, with code
            // -1, so the manager marks it done.
            if (asset == null || !asset.exists()) {

                final String pendingPath = ((AppAssetStore) getDeviceDatabase(this.deviceId))
                        .getPendingAssetPath(Integer.toString(this.requestParams.getAppId()), this.requestParams.getEnvironmentId(),
                                this.requestParams.getDeviceId(), this.assetId);

                // the file is gone while the asset is still pending
                if (pendingPath != null && !pendingPath.isEmpty()) {
                    notifyFailure(1237, null);
                    return;
                }

                this.callback.onS3UploadResult(true, -1, "", this.assetId);
                return;
            }

            // A transfer utility is obtained on each attempt from the freshly built config, so a
            // retry uses the new token.
            this.transferUtility = this.transferUtilityFactory.getTransferUtility(transferConfig);

            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(TENANT_ASSET_PREFIX).append(this.appSharedPreferences.getTenantId(this.deviceId)).append(APP_PATH_PREFIX).append(this.appId).append("/").append(this.assetId);

            // This object becomes the listener, so completion and errors arrive in onStateChanged
            // and onError.
            this.transferUtility.upload(keyBuilder.toString(), asset).setTransferListener(this);
        } catch (Exception e) {
            handleUploadException(e);
        }
    }

    public void cancel() {
        this.cancelled = true;
        Logger.logDebug("[WorkFlowS3UploadExecutor][cancel] cancel task " + "deviceId: " + this.deviceId + " ;appId: " + this.appId + " ;environmentId: " + this.environmentId + " ;assetId: " + this.assetId);
    }

    /**
     * Entry point: resets the retry budget and stores the request before the first, unforced token
     * fetch. The cancelled flag is not reset here.
     */
    public void execute(WorkflowRequestParams workFlowRequestsParams, String assetId, WorkFlowS3UploadCallback callback) {
        this.retried = false;
        this.requestParams = workFlowRequestsParams;
        this.assetId = assetId;
        this.deviceId = workFlowRequestsParams.getDeviceId();
        this.appId = workFlowRequestsParams.getAppId();
        this.environmentId = workFlowRequestsParams.getEnvironmentId();
        this.callback = callback;
        awsTokenFetcher.fetchToken(workFlowRequestsParams.getDeviceId(), false, this::onTokenFetch);
    }

    @Override
    public void onError(int id, Exception e) {
        Logger.logDebug("[WorkFlowS3UploadExecutor][onError] id: " + id + ", exception: " + e);

        if (this.cancelled) {
            notifyCancelled();
            return;
        }

        final String message = e.getMessage();
        // An unresolvable host fails at once with 1233 and no retry.
        if (message != null && message.toLowerCase().contains("unable to resolve host")) {
            notifyFailure(1233, null);
            return;
        }

        Logger.logDebug("[WorkFlowS3UploadExecutor][onError] isError: " + this.retried);
        // Any other transfer error retries once. After a retry, including one spent in
        // handleUploadException, it fails with 1236.
        if (this.retried) {
            notifyFailure(1236, null);
        } else {
            this.retried = true;
            retryUpload();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        if (this.cancelled) {
            this.transferUtility.cancel(id);
            notifyCancelled();
        }
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        Logger.logDebug("[WorkFlowS3UploadExecutor][onStateChanged] id: " + id + ", state: " + newState);
        // Mapping: cancelled stops the transfer and gives 1100, COMPLETED gives success with -1,
        // CANCELED gives 1236, and WAITING_FOR_NETWORK stops the transfer and fails with 1233.
        // Other states are ignored.
        if (this.cancelled) {
            this.transferUtility.cancel(id);
            notifyCancelled();
        } else if (newState == TransferState.COMPLETED) {
            this.callback.onS3UploadResult(true, -1, "", this.assetId);
        } else if (newState == TransferState.CANCELED) {
            this.transferUtility.cancel(id);
            notifyFailure(1236, null);
        } else if (newState == TransferState.WAITING_FOR_NETWORK) {
            this.transferUtility.cancel(id);
            notifyFailure(1233, null);
        }
    }

    @Override
    public void onTokenFetch(boolean isSuccessFull, CognitoToken awsToken, int errorCode) {
        Logger.logDebug("[WorkFlowS3UploadExecutor][onTokenFetch] isSuccessFull: " + isSuccessFull + ", errorCode: " + errorCode);
        if (this.cancelled) {
            notifyCancelled();
            return;
        }
        if (isSuccessFull) {
            this.transferConfig = new CognitoSessionConfig();
            this.transferConfig.setDeveloperProviderName(this.appSharedPreferences.getDeveloperProviderName(this.deviceId));
            this.transferConfig.setDeviceId(this.deviceId);
            this.transferConfig.setIdentityId(awsToken.getIdentityId());
            this.transferConfig.setIdentityPoolId(this.appSharedPreferences.getIdentityPoolId(this.deviceId));
            this.transferConfig.setRegionName(this.appSharedPreferences.getRegionName(this.deviceId));
            this.transferConfig.setRegion(Regions.fromName(this.appSharedPreferences.getRegionName(this.deviceId)));
            this.transferConfig.setTempBucketName(this.appSharedPreferences.getTempBucketName(this.deviceId));
            this.transferConfig.setToken(awsToken.getToken());
            startUpload();
            return;
        }

        // A failed fetch with no error code becomes 1238. Example: 0 gives 1238, while 401 is
        // passed through unchanged.
        notifyFailure(errorCode == 0 ? 1238 : errorCode, null);
    }
}
