/*
 * Uploads one file to S3 after getting a Cognito token, and reports the result through
 * S3UploadCallback. startExecutor stores the file and device details and asks for a token.
 * onTokenFetch builds a CognitoSessionConfig from that token and stored preferences, then
 * startUpload gets a TransferUtility for the session and registers this object as the transfer
 * listener. Errors while starting or during the transfer cause at most one forced token refetch,
 * tracked by isError, before a failure code is reported. cancel only sets a flag, which later
 * callbacks check and answer with code 1100.
 */
package net.quaritor.snap.module.cordova.networkplugin

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.google.inject.Inject
import app.aws.CognitoToken
import app.sync.CognitoSessionConfig
import callbacks.TokenFetchCallback
import preferences.AppSharedPreferences
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTokenHelper
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTransferUtilsProvider
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.SnapUtils
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * This class implements TransferListener, It implements the onStateChanged, onProgressChanged, onError,
 * onTokenFetch method for the callback handling.
 */
class S3UploadExecutor : TransferListener, TokenFetchCallback {

    /**
     * Set to true just before a retry and reset only in startExecutor, so each run gets at most
     * one token refetch, shared by the start-up and transfer error paths.
     */
    private var isError = false

    private var fileDetail: FileDetail? = null

    private var appId: Int = 0

    private var environmentId: String? = null

    private var deviceId: String? = null

    private var transferUtility: TransferUtility? = null

    @Inject
    private var awsUtils: AwsTransferUtilsProvider? = null

    @Inject
    private var appSharedPreferences: AppSharedPreferences? = null

    @Inject
    private var awsTokenHelper: AwsTokenHelper? = null

    /**
     * Null until a token fetch succeeds, then rebuilt on every successful fetch and passed to
     * getTransferUtility.
     */
    private var customReplicationSession: CognitoSessionConfig? = null

    private var callback: S3UploadCallback? = null

    /**
     * Never reset, not even in startExecutor, so once cancelled this instance answers every later
     * callback with 1100.
     */
    private var isCancelled: Boolean = false

    companion object {
        private const val APP_ASSETS_TENANT = "rest_api_assets/"
    }

    init {
        // Fills the @Inject fields; before this runs they are null and the safe calls on them do
        // nothing.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }


    private fun onCancelled() {
        Logger.logDebug("[S3UploadExecutor][onCancelled] upload request cancelled deviceId: $deviceId ;appId: $appId ;environmentId: $environmentId ;assetId: $fileDetail")
        // Cancellation is reported as a failure with code 1100 and an empty id.
        callback?.onS3OperationComplete(false, 1100, "", fileDetail)
    }

    private fun handleFailureResponse(errorCode: Int, id: String?) {
        Logger.logDebug("[S3UploadExecutor][handleFailureResponse] errorCode: $errorCode")
        callback?.onS3OperationComplete(false, errorCode, id, fileDetail)
    }

    /**
     * Requests a token again with the second argument true, where startExecutor passes false; the
     * result returns through onTokenFetch, which starts the upload again.
     */
    private fun retryToken() {
        Logger.logDebug("[S3UploadExecutor][retryToken] begins")
        awsTokenHelper?.fetchToken(
            deviceId, true
        ) { isSuccessFull, awsToken, errorCode ->
            this.onTokenFetch(isSuccessFull, awsToken, errorCode)
        }
    }

    private fun retryTokenOnBackground() {
        // Used by onError so the refetch runs on a new thread instead of the transfer listener's
        // calling thread.
        Thread {
            retryToken()
        }.start()
    }

    private fun startUpload() {

        if (isCancelled) {
            onCancelled()
            return
        }

        try {
            // A null filePath makes this constructor throw, which the catch below passes to
            // handleStartUploadCatchExceptions.
            val myFile = File(fileDetail?.filePath)
            // A new random id is assigned on every attempt, including after a retry, so each
            // attempt uploads under a different key.
            fileDetail?.fileId = SnapUtils.randomUuid()
            if (myFile.exists()) {
                transferUtility = awsUtils?.getTransferUtility(customReplicationSession)

                // For example, tenant id 7, appId 12 and fileId abc give the key
                // app_assets/tenant_7/app_12/restapi_assets/abc.
                val id =
                    "app_assets/tenant_" + appSharedPreferences?.getTenantId(deviceId) +
                            "/app_${appId}" +
                            "/restapi_assets/" +
                            "${fileDetail?.fileId}"

                val observer = transferUtility?.upload(
                    id, myFile
                )
                // From here, transfer events arrive in onStateChanged, onProgressChanged and
                // onError.
                observer?.setTransferListener(this)
            } else {
                // A missing local file is reported as 1237 with no retry.
                handleFailureResponse(1237, null)
            }
        } catch (e: Exception) {
            handleStartUploadCatchExceptions(e)
        }
    }

    private fun handleStartUploadCatchExceptions(e: Exception) {
        Logger.logError("[S3UploadExecutor][handleStartUploadCatchExceptions] Error while uploading assets: $e")
        // Checks run in this order. Token-related messages refetch once, using the single
        // retry tracked by isError. I/O causes and host-resolution failures report 1233 straight
        // away.
        if (!isError && e.message?.lowercase(Locale.getDefault())?.contains("token") == true) {
            isError = true
            retryToken()
        } else if (e.cause is IOException) {
            handleFailureResponse(1233, "")
        } else if (e.message?.lowercase(Locale.getDefault())
                ?.contains("unable to resolve host") == true
        ) {
            handleFailureResponse(1233, "")
        } else {
            // Any other exception triggers one retry the first time and reports 1235 after that.
            if (isError) {
                handleFailureResponse(1235, "")
            } else {
                isError = true
                retryToken()
            }
        }
    }

    fun cancel() {
        // This does not stop a running transfer itself; the flag takes effect at the next callback
        // or token result.
        isCancelled = true
        Logger.logDebug("[S3UploadExecutor][cancel] cancel task deviceId: $deviceId ;appId: $appId ;environmentId: $environmentId ;assetId: ${fileDetail?.fileName}")
    }

    /**
     * This is the error callback of the upload transfer
     * @param errorResponse is the error response
     */
    override fun onError(id: Int, errorResponse: Exception) {
        Logger.logDebug("[S3UploadExecutor][onError] id: $id, exception: $errorResponse")
        if (isCancelled) {
            onCancelled()
            return
        }
        // Host-resolution failures report 1233 with no retry. Other errors refetch the token once,
        // and a second error reports 1236.
        if (errorResponse.message?.lowercase(Locale.getDefault())
                ?.contains("unable to resolve host") == true
        ) {
            handleFailureResponse(1233, null)
        } else {
            Logger.logDebug("[S3UploadExecutor][onError] isError: $isError")
            if (isError) {
                handleFailureResponse(1236, null)
            } else {
                isError = true
                retryTokenOnBackground()
            }
        }
    }

    override fun onProgressChanged(id: Int, current: Long, total: Long) {
        // There is no return here, so each progress event after cancel calls onCancelled again,
        // and the callback can receive 1100 more than once.
        if (isCancelled) {
            onCancelled()
        }
    }

    override fun onStateChanged(id: Int, state: TransferState) {
        Logger.logDebug("[S3UploadExecutor][onStateChanged] id: $id, state: $state")
        if (isCancelled) {
            onCancelled()
            return
        }

        // Only three states are handled and all others are ignored. Success is reported with code
        // -1.
        if (state == TransferState.COMPLETED) {
            callback?.onS3OperationComplete(true, -1, "", fileDetail)
        } else if (state == TransferState.CANCELED) {
            // A CANCELED state is reported as 1236, the same code as a repeated transfer error.
            transferUtility?.cancel(id)
            handleFailureResponse(1236, null)
        } else if (state == TransferState.WAITING_FOR_NETWORK) {
            // Waiting for network cancels the transfer and reports 1233, the same code as a
            // host-resolution failure.
            transferUtility?.cancel(id)
            handleFailureResponse(1233, null)
        }
    }

    override fun onTokenFetch(isSuccessFull: Boolean, awsToken: CognitoToken, errorCode: Int) {

        Logger.logDebug("[S3UploadExecutor][onTokenFetch] isSuccessFull: $isSuccessFull, errorCode: $errorCode")

        if (isCancelled) {
            onCancelled()
            return
        }

        if (isSuccessFull) {
            // Every successful fetch builds a fresh session from the token plus per-device
            // preferences, and then starts the upload.
            customReplicationSession = CognitoSessionConfig()
            customReplicationSession?.developerProviderName = appSharedPreferences?.getDeveloperProviderName(deviceId)
            customReplicationSession?.deviceId = deviceId
            customReplicationSession?.identityId = awsToken.getIdentityId()
            customReplicationSession?.identityPoolId = appSharedPreferences?.getIdentityPoolId(deviceId)
            customReplicationSession?.regionName = appSharedPreferences?.getRegionName(deviceId)
            customReplicationSession?.region = Regions.fromName(appSharedPreferences?.getRegionName(deviceId))
            customReplicationSession?.tempBucketName = appSharedPreferences?.getTempBucketName(deviceId)
            customReplicationSession?.token = awsToken.getToken()
            startUpload()
        } else {
            // An errorCode of 0 becomes 1238; for example, a failed fetch with code 0 reports
            // 1238, and one with code 500 reports 500.
            handleFailureResponse(
                if (errorCode == 0)
                    1238 else errorCode, null
            )
        }
    }

    fun startExecutor(fileDetail: FileDetail?, deviceDetails: DeviceDetails, callback: S3UploadCallback?) {
        // Clearing the flag gives a reused instance a new retry. isCancelled is not cleared here.
        isError = false
        this.fileDetail = fileDetail
        this.deviceId = deviceDetails.deviceId
        this.appId = deviceDetails.appId
        this.environmentId = deviceDetails.environmentId
        this.callback = callback
        awsTokenHelper?.fetchToken(
            deviceId, false
        ) { isSuccessFull, awsToken, errorCode ->
            this.onTokenFetch(isSuccessFull, awsToken, errorCode)
        }
    }
}
