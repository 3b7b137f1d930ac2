/*
 * Uploads the file named in WorkFlowInboxParams to S3 and reports one result per outcome through
 * WorkFlowS3UploadCallback. initialize stores the request state, makes a fresh asset id, clears
 * hasRetried and asks for a token; a successful token fetch fills a CognitoSessionConfig from
 * preferences and calls startUpload, which builds the object key and attaches a transfer listener.
 * Failures from the token fetch, the listener or the upload setup all end in
 * handleFailureResponse. Some failures first trigger one forced token refetch, which reruns
 * startUpload. initialize must run before anything else because the lateinit fields are set only
 * there.
 */
package net.quaritor.snap.module.workflow.inbox

import app.aws.CognitoToken
import app.sync.CognitoSessionConfig
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.google.inject.Inject
import callbacks.TokenFetchCallback
import preferences.AppSharedPreferences
import java.io.File
import java.io.IOException
import java.util.Locale
import callbacks.WorkFlowS3UploadCallback
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTokenHelper
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTransferUtilsProvider
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.SnapUtils
import params.WorkFlowInboxParams

/**
 * Executor which uploads a signature file to s3
 */
class WorkFlowSignatureActionExecutor @Inject constructor(
    private val awsTokenHelper: AwsTokenHelper,
    private val appSharedPreferences: AppSharedPreferences,
    private val awsUtils: AwsTransferUtilsProvider
) {

    /**
     * Rebuilt on every successful token fetch and read by startUpload, so a retry uploads with the
     * newly fetched token.
     */
    private lateinit var customReplicationSession: CognitoSessionConfig
    private lateinit var deviceId: String
    private var assetVersion: Int = 0
    lateinit var environmentId: String
    private lateinit var transferUtility: TransferUtility
    /**
     * Allows at most one forced token refetch per initialize call; a second failure on a retrying
     * path is reported instead.
     */
    private var hasRetried: Boolean = false
    /**
     * Last segment of the S3 key, and passed back with every result, success or failure.
     */
    private lateinit var assetId: String
    private lateinit var workFlowInboxParams: WorkFlowInboxParams
    private lateinit var workFlowS3UploadCallback: WorkFlowS3UploadCallback

    /**
     * With tenant id 42, asset version 3 and asset id abc, startUpload builds the key
     * app_assets/tenant_42/app_3/approval_assets/abc.
     */
    private val assetPathPrefix = "app_assets/tenant_"
    private val assetPathSeparator = "/app_"
    private val assetFolder = "approval_assets"

    /**
     * This is used to fetch the token and create the session used for the upload
     * @param forceFetch flag if force to fetch token
     */
    private fun fetchAwsToken(forceFetch: Boolean) {
        // forceFetch is false on the first attempt from initialize and true on every retry.
        awsTokenHelper.fetchToken(deviceId, forceFetch, object : TokenFetchCallback {
            override fun onTokenFetch(success: Boolean, awsToken: CognitoToken, errorCode: Int) {
                if (success) {
                    customReplicationSession = CognitoSessionConfig()
                    customReplicationSession.developerProviderName = appSharedPreferences.getDeveloperProviderName(deviceId)
                    customReplicationSession.deviceId = deviceId
                    customReplicationSession.identityId = awsToken.identityId
                    customReplicationSession.identityPoolId = appSharedPreferences.getIdentityPoolId(deviceId)
                    customReplicationSession.regionName = appSharedPreferences.getRegionName(deviceId)
                    customReplicationSession.region = Regions.fromName(appSharedPreferences.getRegionName(deviceId))
                    customReplicationSession.tempBucketName = appSharedPreferences.getTempBucketName(deviceId)
                    customReplicationSession.token = awsToken.token
                    // Called only after every session field is set, because startUpload reads the
                    // session immediately.
                    startUpload()
                } else {
                    // A failed fetch that reports error code 0 is passed on as 1238, so this path
                    // never reports 0.
                    if (errorCode == 0) {
                        handleFailureResponse(1238, "")
                    } else {
                        handleFailureResponse(errorCode, "")
                    }
                }
            }
        })
    }

    /**
     * Used to handle upload entity onError callback
     * @param exception It contains exception which caused the error
     */
    private fun handleUploadError(exception: Exception?) {
        when {
            // Host-resolution failures are reported as 1233 at once, without a retry and without
            // changing hasRetried.
            exception?.message?.lowercase(Locale.getDefault())?.contains("unable to resolve host") == true ->
                handleFailureResponse(1233, "")
            else -> {
                Logger.logDebug("[WorkFlowSignatureActionExecutor][onError] isError: $hasRetried msg : ${exception?.message}")
                when {
                    // If a retry has already happened this reports 1236. Otherwise the refetch
                    // leads to startUpload, which starts a new upload under the same key.
                    hasRetried -> handleFailureResponse(1236, "")
                    else -> {
                        hasRetried = true
                        fetchAwsToken(true)
                    }
                }
            }
        }
    }

    /**
     * Delegate the exception handling or retries
     * @param exception It contains exception which caused the error
     */
    private fun handleStartUploadCatchExceptions(exception: Exception) {
        // Handles only exceptions thrown synchronously inside startUpload; errors raised later
        // during the transfer arrive through the listener's onError.
        Logger.logError("[WorkFlowSignatureActionExecutor][handleStartUploadCatchExceptions] Error while uploading assets: $exception")
        when {
            // A message containing "token" forces one refetch per initialize call and sets
            // hasRetried.
            exception.message?.lowercase(Locale.getDefault())?.contains("token") == true -> when {
                hasRetried -> handleFailureResponse(1235, "")
                else -> {
                    hasRetried = true
                    fetchAwsToken(true)
                }
            }
            // The token check runs before this one, so a message containing "token" leads to a
            // retry even when the cause is an IOException.
            exception.cause is IOException -> handleFailureResponse(1233, "")
            exception.message?.lowercase(Locale.ROOT)?.contains("unable to resolve host") == true ->
                handleFailureResponse(1233, "")
            else -> {
                // Any other exception also gets one forced refetch, then 1235 after that.
                when {
                    hasRetried -> handleFailureResponse(1235, "")
                    else -> {
                        hasRetried = true
                        fetchAwsToken(true)
                    }
                }
            }
        }
    }

    /**
     * Used to start the upload process and handle upload state change and errors
     */
    private fun startUpload() {
        val assetFile: File
        try {
            assetFile = File(workFlowInboxParams.filePath)
            // A missing file reports 1237 with no retry.
            if (assetFile.exists()) {
                // A new transfer utility is taken from the current session on each call, so a
                // retry does not reuse the old credentials.
                transferUtility = awsUtils.getTransferUtility(customReplicationSession)
                val tenantId = appSharedPreferences.getTenantId(deviceId)
                val uploadObserver = transferUtility.upload("$assetPathPrefix$tenantId$assetPathSeparator$assetVersion/$assetFolder/$assetId", assetFile)
                uploadObserver.setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                        Logger.logDebug("[WorkFlowSignatureActionExecutor][onStateChanged] id: $id, state: $state")
                        // Only these three states act; every other state is just logged.
                        when (state) {
                            // Success reports error code -1 with an empty message.
                            TransferState.COMPLETED -> workFlowS3UploadCallback.onS3UploadResult(true, -1, "", assetId)
                            TransferState.CANCELED -> {
                                transferUtility.cancel(id)
                                handleFailureResponse(1236, "")
                            }
                            // A transfer waiting for network is cancelled, not left to resume, and
                            // is reported as 1233.
                            TransferState.WAITING_FOR_NETWORK -> {
                                transferUtility.cancel(id)
                                handleFailureResponse(1233, "")
                            }
                            else -> {}
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    }

                    override fun onError(id: Int, exception: Exception?) {
                        handleUploadError(exception)
                    }
                })
            } else {
                handleFailureResponse(1237, "")
            }
        } catch (e: Exception) {
            handleStartUploadCatchExceptions(e)
        }
    }

    /**
     * Public, but it needs initialize to have run first, since the callback and assetId are
     * lateinit. Every caller in this class passes an empty message.
     */
    fun handleFailureResponse(errorCode: Int, errorMessage: String) {
        Logger.logDebug("[WorkFlowSignatureActionExecutor][handleFailureResponse] errorCode: $errorCode")
        workFlowS3UploadCallback.onS3UploadResult(false, errorCode, errorMessage, assetId)
    }

    /**
     * Entry point to start upload process
     * @param workFlowInboxParams It contains asset details
     * @param workFlowS3UploadCallback callback which receives the upload result
     */
    fun initialize(workFlowInboxParams: WorkFlowInboxParams, workFlowS3UploadCallback: WorkFlowS3UploadCallback) {
        this.workFlowInboxParams = workFlowInboxParams
        deviceId = workFlowInboxParams.deviceId
        assetVersion = workFlowInboxParams.assetVersion
        environmentId = workFlowInboxParams.environmentId
        this.workFlowS3UploadCallback = workFlowS3UploadCallback
        // A new id for each initialize call, so retries within one call reuse the same key but
        // separate calls upload to different keys.
        assetId = SnapUtils.randomUuid()
        // Cleared here so every initialize call gets its own single retry.
        hasRetried = false
        fetchAwsToken(false)
    }
}
